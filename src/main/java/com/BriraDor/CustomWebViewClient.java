/*
 * Decides what happens to link taps and load failures in the app's WebView, using the main URL,
 * app name, colours and external-domain list passed in at construction. Links that look like APKs
 * go to the system DownloadManager, links to an external domain open in another app, and logout or
 * login-error links clear cookies and return to the main URL. When a request fails, errors for
 * static resources, 404 URLs, ORB blocks and fraud-detection calls are dropped. Failures on the
 * main site or an engine host replace the page with a generated HTML error screen that goes back
 * to the main URL after five seconds.
 */
package com.BriraDor;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

public class CustomWebViewClient extends WebViewClient {
    /**
     * Set once in the constructor and never reassigned; color and backgroundColor are pasted
     * straight into the inline CSS built by CustomHeader.
     */
    private String mainUrl, appName, packageName, backgroundColor, color;
    /**
     * Matched as plain substrings of the whole URL, so an entry also matches when it appears in a
     * path or query; it must be non-null because the loop reads it on every navigation.
     */
    private String[] externalDomains;


    public CustomWebViewClient(String mainUrl, String appName, String packageName, String[] externalDomains, String color, String backgroundColor) {
        this.mainUrl = mainUrl;
        this.appName = appName;
        this.packageName = packageName;
        this.externalDomains = externalDomains;
        this.color = color;
        this.backgroundColor = backgroundColor;

    }

    /**
     * The file is always fetched from mainUrl + "/app.apk", whatever the tapped URL is; the tapped
     * URL only supplies the saved file's name. Completion raises a notification and the
     * ACTION_DOWNLOAD_COMPLETE broadcast that MainGlobalActivity turns into an install prompt.
     */
    private void downloadApp(WebView view, String url) {
        // Handle the download process here
        Log.d("DownloadListener", "Downloading " + this.mainUrl +"/app.apk");

        // Create a request object to download the file
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(this.mainUrl +"/app.apk"));
        request.setTitle("App Download");
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);


        String filename = appName +"_" + url.substring(url.lastIndexOf('/') + 1);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);


        // Enqueue the download request
        DownloadManager downloadManager = (DownloadManager) view.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned download id is not kept; the transfer continues inside the system service
        // after this returns.
        downloadManager.enqueue(request);
    }

    /**
     * The WebResourceRequest overload below ends by calling super, and the default WebViewClient
     * implementation of that call forwards here, so these APK checks run after the external-domain
     * and logout checks on every API level.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {

        // A substring test, so "download-app" anywhere, even in the query, starts the download;
        // returning true stops the WebView from opening the link itself.
        if (url.contains("download-app")) {
            downloadApp(view, url);
            return true; // handled
        }
        if (url.contains(".apk")) {
            downloadApp(view, url);
            return true; // handled
        }

        // Returning false here lets the WebView load the URL normally.
        return super.shouldOverrideUrlLoading(view, url);
    }

    private String getQueryStringFromUrl(String url) {
        return Uri.parse(url).getQuery();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Check if the URL should be loaded externally of mainUrl
        for (String externalDomain : externalDomains) {
            // The first matching entry wins, and this check comes before logout handling, so a
            // logout link on an external domain opens in another app instead.
            if (url.contains(externalDomain)) {

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(i);
                return true; // handled
            }
        }


        if (url.contains("logout")) {
            // Cookies are cleared before reloading so the main page comes back signed out.
            clearCookies();
            view.loadUrl(mainUrl);
            return true; // handled
        }
        if (url.contains("login=error")) {
            clearCookies();
            view.loadUrl(mainUrl +"?"+ getQueryStringFromUrl(url));
            return true; // handled
        }



        // For all other URLs, let the webview handle the loading
        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Passing null as the callback means neither removal is waited on; session cookies are also
     * removed on API 22 and later.
     */
    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            cookieManager.removeSessionCookies(null);
        }
    }

    /**
     * Builds the start of an error page: a full-height centred body in the configured colours, the
     * app name, a round "!" icon and a script that sends the page to mainUrl after 5000 ms. The
     * body is left open so callers can append the URL, error code and message.
     */
    private String CustomHeader() {

        String icon = "<div style=\"font-size: 8rem; color: orange; margin: 1rem 0;\"><div style=\"width: 150px; height: 150px; border: 5px solid gray; border-radius: 50%; display: flex; justify-content: center; align-items: center;\">!</div></div><br>";
        return "<html><body style=\"background:" + this.backgroundColor + ";color:"+ color + ";display: flex; flex-direction: column; justify-content: center; align-items: center; height: 100vh; margin: 0; font-family: -apple-system, BlinkMacSystemFont, Segoe UI, Roboto, Helvetica Neue, Arial, Noto Sans, sans-serif, Apple Color Emoji, Segoe UI Emoji, Segoe UI Symbol, Noto Color Emoji;\"><br>" +
                "<h1>" + this.appName + "</h1><Br>" + icon + "<p></p>" +
                "<Br><script>setTimeout(function() { window.location.href = \"" + this.mainUrl + "\"; }, 5000);</script> ";
    }

    // base64, so that a '#' or '%' in the page is not read as part of a data: URL
    private void loadPage(WebView view, String html) {
        view.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * Returns null when the string is not a valid URI, for example one containing a space, so
     * callers must null-check the result.
     */
    private String getPathFromUrl(String urlString) {
        try {
            return new URI(urlString).getPath();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean isResource(int errorCode, String url) {
        String[] extensions = {".gif", ".jpg", ".png", ".cvs", ".jpeg", ".css", ".js", ".mp3", ".mp4", ".ico"};

        //ignore resource files such as scripts, styles, images and media
        String path = getPathFromUrl(url);
        for (String ext : extensions) {
            if (path !=  null &&  path.toLowerCase().endsWith(ext)) {
                return true;
            }
        }

        return false;


    }

    private boolean isFraudDetectionPage(int errorCode, String url) {
        if (url.contains("/api/fl/")) {
            return true;

        }
        return false;
    }

    private boolean is404Page(int errorCode, String url) {
        // Any "404" in the URL counts, including one inside an id or query value.
        if (url.contains("404")) {
            return true;

        }
        return false;
    }

    private boolean isEngine(String url) {
        if (url.contains("engine.")) {
            return true;
        }
        return false;
    }

    private boolean isHomePage(String url) {
        if (url.contains(this.mainUrl)) {
            return true;
        }
        return false;
    }

    /**
     * Chooses a message from substrings of the description, in the order shown, and falls back to
     * the raw description. The result is CustomHeader() + url + "[code]" + message; for example
     * "net::ERR_NAME_NOT_RESOLVED" takes the second branch.
     */
    private String customError(String url, int errorCode, String description){
        if (description.contains("INTERNET_DISCONNECTED")) {
            return CustomHeader() + url + "[" + errorCode + "]<p>It seems you do not have an Internet Connection.<br> Please reconnect and try accessing the app again.</p>";
        }
        if (description.contains("ERR_NAME_NOT_RESOLVED")) {
            return CustomHeader() + url + "[" + errorCode + "]<p>It seems you might have a internet issues.<Br> Please reconnect and try accessing the app again</p>";
        }
        if (description.contains("ERR_CONNECTION_REFUSED")) {
            return CustomHeader() + url + "[" + errorCode + "]<p>Unable to connect to server. <Br>Please check your internet connection</p>";
        }
        if (description.contains("ERR_FILE_NOT_FOUND")) {
            return CustomHeader() + url + "[" + errorCode + "]<p>Resource not available.<Br>Please try again later";
        }
        return CustomHeader() + url + "[" + errorCode + "]<p>" + description + "</p>";

    }

    /**
     * Handles the request-based error callback. The HTML is built first, then the filters below
     * return early, and only failures whose URL is on the main site or an engine host replace the
     * page. All other failures leave the page as it is.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        if (error != null) {

            String url = request.getUrl().toString();
            String description = error.toString();
            int errorCode = 0;

            // Below API 23 the code stays 0 and the description is error.toString(), so the
            // filters and the message only have that string to work from.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                errorCode = error.getErrorCode();
                description = error.getDescription().toString();

            }

            String newHtml = customError(url,errorCode, description);

            //ignore resource files such as scripts, styles, images and media
            if (isResource(errorCode, url)) return;

            // ignore ERR_BLOCKED_BY_ORB errors
            if (description.contains("ERR_BLOCKED_BY_ORB")) return;

            // ignore URLs containing 404

            if (is404Page(errorCode, url)) return;

            // ignore fraud detection requests
            if (isFraudDetectionPage(errorCode, url)) return;

            // These two checks are not exclusive, and a URL matching neither is left alone.
            if (isHomePage(url)) {
                loadPage(view, newHtml);
            }

            if (isEngine(url)) {
                loadPage(view, newHtml);
            }
        }

    }

    /**
     * Older single-URL error callback: only host-lookup, connect, timeout and bad-URL codes show a
     * generic offline page, and every other code is ignored.
     */
    @Override
    public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {

        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_BAD_URL) {
            loadPage(webview, CustomHeader() + " <p>Unable to connect to the internet.</p></body></html>");
        }
    }

    /**
     * Left empty, so HTTP error statuses such as 500 keep the server's own page.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

    }

}
