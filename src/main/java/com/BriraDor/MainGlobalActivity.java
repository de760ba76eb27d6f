/*
 * Hosts the single WebView screen. It reads the URL, name, colours, user-agent suffix and external
 * domains from resources, attaches the custom view client, chrome client and a JavaScript bridge,
 * then loads the main URL plus any deep-link path. A receiver registered in onCreate and removed
 * in onDestroy opens finished downloads with the package-installer intent. File-chooser results
 * come back through onActivityResult to the chrome client's pending callback. The back key first
 * walks WebView history, then needs a second press within two seconds to leave.
 */
package com.BriraDor;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnorix.mybookiesportsbook.R;

public class MainGlobalActivity extends AppCompatActivity {
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code checked in onActivityResult; it must match the code the file chooser is started
     * with.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    private static String file_type = "*/*"; // all file types
    private DownloadManager downloadManager;
    /**
     * Time of the last back press with no history left; it starts at 0, so the first such press
     * always shows the toast.
     */
    private long pressedTime;

    private CustomWebView customWebView;
    private CustomWebChromeClient customWebChromeClient;

    private BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback when the broadcast carries no download id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId != -1) {
                // getUriForDownloadedFile gives null for a download that did not succeed, and then
                // nothing is launched.
                Uri downloadUri = downloadManager.getUriForDownloadedFile(downloadId);
                if (downloadUri != null) {
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    // The MIME type is always the APK type, so any completed download is handed to
                    // the installer.
                    installIntent.setDataAndType(downloadUri, "application/vnd.android.package-archive");
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installIntent);
                }
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // Registered before the first page loads so a download started from that page is caught;
        // onDestroy must unregister it.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        String userAgentHeader = getString(R.string.user_agent);
        String mainUrl = getString(R.string.main_url);
        String appName = getString(R.string.app_name);
        String appVersion = getString(R.string.app_version);
        String[] externalDomains = getResources().getStringArray(R.array.external_domains);
        String packageName = getPackageName();
        String backgroundColor = getString(R.string.background_color);
        String color = getString(R.string.color);



        // Must come before findViewById, which looks up the WebView in this layout.
        setContentView(R.layout.activity_main);

        customWebView = findViewById(R.id.webview);
        customWebView.setBackgroundColor(Color.TRANSPARENT);
        // The constructor takes color before backgroundColor, so the argument order here matches
        // it.
        customWebView.setWebViewClient(new CustomWebViewClient(mainUrl, appName, packageName, externalDomains, color, backgroundColor));
        customWebChromeClient = new CustomWebChromeClient(this, mainUrl, appName, packageName, externalDomains);
        customWebView.setWebChromeClient(customWebChromeClient);

        WebSettings webSettings = customWebView.getSettings();
        // Exposes a WebAppInterface to page JavaScript under the name "Android".
        customWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        String defaultUserAgent = webSettings.getUserAgentString();
        // Appends " <user_agent>:<app_version>" to the WebView's default user-agent string.
        webSettings.setUserAgentString(defaultUserAgent + " " + userAgentHeader+":"+appVersion);
        // DeepLink returns its path without a leading slash and nothing is inserted between the
        // two parts, so the deep-link path is joined directly onto mainUrl.
        customWebView.loadUrl(mainUrl +DeepLink());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

    }



    @Override
    protected void onDestroy() {
        unregisterReceiver(onComplete);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }



    private String DeepLink() {
        Intent intent = getIntent();
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return "";
        }
        Uri data = intent.getData();
        if (data != null) {
            String path = data.getPath();
            if (path != null && !path.isEmpty()) {
                // A bare "/" path becomes "".
                return path.substring(1); // remove the leading slash
            }
        }


        return "";
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseResult gives null when the chooser is cancelled, so the callback is answered either
        // way. Clearing the field afterwards allows the next chooser to open.
        if (requestCode == REQUEST_SELECT_FILE) {
            if (customWebChromeClient.uploadMessage == null)
                return;
            customWebChromeClient.uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            customWebChromeClient.uploadMessage = null;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onBackPressed() {
        if (customWebView.canGoBack()) {
            customWebView.goBack();
        } else {
            // With a press at t=10000, a press at 11500 exits because 12000 > 11500, while a press
            // at 12500 shows the toast again.
            if (pressedTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
                finish();
            } else {
                Toast.makeText(
                        getBaseContext(),
                        getString(
                                R.string.exit_message
                        ),
                        Toast.LENGTH_SHORT
                ).show();
            }
            // Updated on every press with no history left, so each toast starts a new two-second
            // window.
            pressedTime = System.currentTimeMillis();
        }
    }


}
