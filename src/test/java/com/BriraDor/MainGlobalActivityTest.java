package com.BriraDor;

import android.app.DownloadManager;
import android.content.Intent;
import android.webkit.WebView;

import com.ixnorix.mybookiesportsbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainGlobalActivityTest {
    private static final String MAIN_URL = "http://localhost/";

    @Test
    public void everyFlavourStartsOnMainUrl() {
        for (Class<? extends MainGlobalActivity> flavour : List.of(com.ixnorix.mybookiesportsbook.MainActivity.class,
                com.melvorix.xbetsportsbook.MainActivity.class, com.melvorix.xbetsportsbook.mybookiesportsbook.MainActivity.class,
                com.calnevik.love2playcasino.MainActivity.class, com.jalrera.defaultapp.MainActivity.class)) {
            WebView webView = Robolectric.buildActivity(flavour).setup().get().findViewById(R.id.webview);
            ShadowWebView shadow = shadowOf(webView);
            assertEquals(MAIN_URL, shadow.getLastLoadedUrl());
            assertTrue(webView.getSettings().getUserAgentString().endsWith(" IxnoRixApp:1.0"));
            assertTrue(webView.getSettings().getJavaScriptEnabled() && webView.getSettings().getDomStorageEnabled());
            assertTrue(shadow.getJavascriptInterface("Android") instanceof WebAppInterface);
            assertTrue(shadow.getWebChromeClient() instanceof CustomWebChromeClient);
            assertTrue(shadow.getWebViewClient() instanceof CustomWebViewClient);
        }
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }
}
