/*
 * Builds the intent that the launcher or a link would send, starts the chosen flavour, and reports
 * the URL loaded and the user agent that results.
 */
package com.BriraDor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ixnorix.mybookiesportsbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches a flavour activity as Android would, here in Robolectric, and prints what the
 * WebView loaded. Run it with mvn test -Dtest=Start [-Dactivity=class] [-Dlink=url].
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Without the property the default flavour runs. asSubclass fails if the named class is
        // not an Activity.
        Class<? extends Activity> activity = Class.forName(System.getProperty("activity",
                "com.ixnorix.mybookiesportsbook.MainActivity")).asSubclass(Activity.class);
        String link = System.getProperty("link", "");
        // An empty link gives a launcher start; otherwise the link arrives as a VIEW deep link.
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup() runs the lifecycle up to resumed, so the WebView has made its first load before
        // it is read.
        WebView webView = Robolectric.buildActivity(activity, intent).setup().get().findViewById(R.id.webview);
        System.out.println(activity.getName() + " loaded " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("user agent: " + webView.getSettings().getUserAgentString());
    }
}
