/*
 * Sends the page's file-input requests to a system picker started from the host activity. It keeps
 * the page's callback so the activity can answer it when the result comes back.
 */
package com.BriraDor;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CustomWebChromeClient extends WebChromeClient {
    private Activity activity;
    /**
     * Public so the activity can reach it. It holds only the latest request, so a new chooser
     * replaces one that was never answered.
     */
    public ValueCallback<Uri[]> uploadMessage;


    public CustomWebChromeClient(Activity activity, String mainUrl, String appName, String packageName, String[] externalDomains) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // the picked files reach the page through MainGlobalActivity.onActivityResult
        uploadMessage = filePathCallback;
        activity.startActivityForResult(fileChooserParams.createIntent(), MainGlobalActivity.REQUEST_SELECT_FILE);
        // Returning true tells the WebView that this callback will be answered later.
        return true;
    }

}
