/*
 * Robolectric tests that start each flavour activity and check its WebView setup. They drive the
 * WebView client and chrome client directly, through fake requests and errors, and assert what was
 * loaded, started or shown. start() rebuilds the activity and refreshes the shared fields, so
 * every helper works on the newest WebView. Error pages are read back through errorPage(), and
 * file picking goes through chooseFiles(), which installs a fake WebView provider before the
 * chooser runs.
 */
package com.BriraDor;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import com.ixnorix.mybookiesportsbook.MainActivity;
import com.ixnorix.mybookiesportsbook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainGlobalActivityTest {
    /**
     * The URL every flavour is expected to open in the test build. Deep links and redirects are
     * rebuilt on top of it.
     */
    private static final String MAIN_URL = "http://localhost/";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadow;
    private WebViewClient client;

    @Before
    public void startActivity() {
        start(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * setup() runs the lifecycle up to resumed, so the first page load has already happened. The
     * fields are overwritten so that later helpers use this activity and not an earlier one.
     */
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        shadow = shadowOf(webView);
        client = shadow.getWebViewClient();
    }

    // as the WebView hands them in
    private static WebResourceRequest request(String url) {
        // Every method of the proxy returns the parsed Uri, so the client may only call getUrl on
        // it. A call whose return type is not Uri-compatible would throw a ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    /**
     * The error code is always ERROR_HOST_LOOKUP, so the outcome depends only on the URL and the
     * description.
     */
    private void failLoad(String url, String description) {
        client.onReceivedError(webView, request(url), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return description;
            }
        });
    }

    // as the WebView shows it: data not in base64 is read as a data: URL, so it ends at a '#'
    private String errorPage() {
        ShadowWebView.LoadData page = shadow.getLastLoadData();
        if (page == null) return null;
        // Base64 data is decoded as UTF-8 bytes.
        if (page.encoding.equals("base64")) return new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        // Percent escapes are decoded after the cut. For example, "a%20b#x" becomes "a b". An
        // unescaped '#' in the page would drop everything after it, including the colour values
        // checked below.
        return Uri.decode(page.data.split("#", 2)[0]);
    }

    @Test
    public void everyFlavourStartsOnMainUrl() {
        // Every flavour must share the same startup: main URL, settings, interface and clients.
        for (Class<? extends MainGlobalActivity> flavour : List.of(MainActivity.class,
                com.melvorix.xbetsportsbook.MainActivity.class, com.melvorix.xbetsportsbook.mybookiesportsbook.MainActivity.class,
                com.calnevik.love2playcasino.MainActivity.class, com.jalrera.defaultapp.MainActivity.class)) {
            WebView webView = Robolectric.buildActivity(flavour).setup().get().findViewById(R.id.webview);
            ShadowWebView shadow = shadowOf(webView);
            assertEquals(MAIN_URL, shadow.getLastLoadedUrl());
            // The leading space shows that the app tag is appended to the default user agent
            // rather than replacing it.
            assertTrue(webView.getSettings().getUserAgentString().endsWith(" IxnoRixApp:1.0"));
            assertTrue(webView.getSettings().getJavaScriptEnabled() && webView.getSettings().getDomStorageEnabled());
            assertTrue(shadow.getJavascriptInterface("Android") instanceof WebAppInterface);
            assertTrue(shadow.getWebChromeClient() instanceof CustomWebChromeClient);
            assertTrue(shadow.getWebViewClient() instanceof CustomWebViewClient);
        }
        // The download-complete receiver must already be registered after startup;
        // appDownloadIsInstalledWhenComplete relies on it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void deepLinkOpensItsPathOnMainUrl() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/sports/live")));
        assertEquals(MAIN_URL + "sports/live", shadow.getLastLoadedUrl());
    }

    @Test
    public void deepLinkWithoutPathOrNotViewOpensMainUrl() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost")));
        assertEquals(MAIN_URL, shadow.getLastLoadedUrl());
        // An action other than VIEW is ignored even when it carries a path.
        start(new Intent(Intent.ACTION_SEND, Uri.parse("https://localhost/sports")));
        assertEquals(MAIN_URL, shadow.getLastLoadedUrl());
    }

    @Test
    public void externalLinksOpenOutsideTheApp() {
        for (String url : new String[]{"https://www.example.com/help", "https://example.org/terms"}) {
            // True means the WebView does not load the link. Instead a VIEW intent for the exact
            // URL is started.
            assertTrue(client.shouldOverrideUrlLoading(webView, request(url)));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        // The WebView still shows the start page after both external links.
        assertEquals(MAIN_URL, shadow.getLastLoadedUrl());
    }

    @Test
    public void logoutClearsCookiesAndLoadsMainUrl() {
        CookieManager.getInstance().setCookie(MAIN_URL, "session=1");
        // This moves the last loaded URL away from MAIN_URL; without it the assertion below would
        // pass even if logout loaded nothing.
        webView.loadUrl(MAIN_URL + "account");
        assertTrue(client.shouldOverrideUrlLoading(webView, request(MAIN_URL + "logout")));
        assertEquals(MAIN_URL, shadow.getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie(MAIN_URL));
    }

    @Test
    public void loginErrorClearsCookiesAndLoadsMainUrlWithItsQuery() {
        CookieManager.getInstance().setCookie(MAIN_URL, "session=1");
        // The path is dropped but the query is kept: "sign-in?login=error&reason=password" leads
        // to MAIN_URL + "?login=error&reason=password".
        assertTrue(client.shouldOverrideUrlLoading(webView, request(MAIN_URL + "sign-in?login=error&reason=password")));
        assertEquals(MAIN_URL + "?login=error&reason=password", shadow.getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie(MAIN_URL));
    }

    @Test
    public void appDownloadIsInstalledWhenComplete() {
        assertTrue(client.shouldOverrideUrlLoading(webView, request(MAIN_URL + "download-app")));
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        // The shadow gives the first request id 0, which the broadcast below refers to.
        DownloadManager.Request download = downloads.getRequest(0);
        assertEquals(Uri.parse(MAIN_URL + "/app.apk"), shadowOf(download).getUri());
        // The file name is the app name, an underscore, then the link's last path segment.
        assertEquals("IxnoRix Sportsbook_download-app", shadowOf(download).getDestination().getLastPathSegment());

        shadowOf(download).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the download successful and sending its id should start the package installer.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // The receiver runs on the main looper, so pending work must be run before the started
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // Any link ending in .apk is downloaded too, even from another host, and named after its
        // own last segment.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://cdn.localhost/files/app-1.2.apk")));
        assertEquals("IxnoRix Sportsbook_app-1.2.apk", shadowOf(downloads.getRequest(1)).getDestination().getLastPathSegment());
    }

    @Test
    public void otherLinksStayInTheWebView() {
        assertFalse(client.shouldOverrideUrlLoading(webView, request(MAIN_URL + "sports/live")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedMainPageShowsTheErrorPage() {
        // A connection failure under MAIN_URL should show the themed page with its message and a
        // 5000 ms redirect back to MAIN_URL.
        failLoad(MAIN_URL + "sports", "net::ERR_INTERNET_DISCONNECTED");
        String page = errorPage();
        assertTrue(page.contains("<h1>IxnoRix Sportsbook</h1>"));
        assertTrue(page.contains("background:#1A237E;color:#FFFFFF;"));
        assertTrue(page.contains("It seems you do not have an Internet Connection."));
        assertTrue(page.contains("setTimeout(function() { window.location.href = \"" + MAIN_URL + "\"; }, 5000)"));
    }

    @Test
    public void errorPageMessageFollowsTheDescription() {
        // Each description maps to a message. An unlisted one is shown verbatim inside a
        // paragraph.
        String[][] cases = {
                {"net::ERR_NAME_NOT_RESOLVED", "It seems you might have a internet issues."},
                {"net::ERR_CONNECTION_REFUSED", "Unable to connect to server."},
                {"net::ERR_FILE_NOT_FOUND", "Resource not available."},
                {"net::ERR_TOO_MANY_REDIRECTS", "<p>net::ERR_TOO_MANY_REDIRECTS</p>"}};
        for (String[] c : cases) {
            // Failures on this host still show the page, unlike the other.test host in the next
            // test.
            failLoad("https://engine.localhost/play", c[0]);
            assertTrue(c[0], errorPage().contains(c[1]));
        }
    }

    @Test
    public void ignoredFailuresLeaveThePageAlone() {
        // Each of these must load nothing: a script whose extension is upper-case, an image with a
        // query string, an ORB block even on MAIN_URL, the 404 and api/fl/check paths, and a
        // foreign host.
        failLoad(MAIN_URL + "static/app.JS", "net::ERR_FAILED");
        failLoad(MAIN_URL + "images/logo.png?v=2", "net::ERR_FAILED");
        failLoad(MAIN_URL, "net::ERR_BLOCKED_BY_ORB");
        failLoad(MAIN_URL + "page/404", "net::ERR_FAILED");
        failLoad(MAIN_URL + "api/fl/check", "net::ERR_FAILED");
        failLoad("https://other.test/page", "net::ERR_FAILED");
        assertNull(errorPage());
    }

    @Test
    public void olderErrorCallbackShowsNoInternetForConnectionErrors() {
        // ERROR_UNKNOWN through the older callback is ignored.
        client.onReceivedError(webView, WebViewClient.ERROR_UNKNOWN, "failed", MAIN_URL);
        assertNull(errorPage());
        for (int code : new int[]{WebViewClient.ERROR_HOST_LOOKUP, WebViewClient.ERROR_CONNECT,
                WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_BAD_URL}) {
            // Clearing the last load means each loop pass checks fresh output. Otherwise the first
            // error page would satisfy every later code.
            webView.loadData("", "text/html", "utf-8");
            client.onReceivedError(webView, code, "failed", MAIN_URL);
            assertTrue(errorPage().contains("Unable to connect to the internet."));
        }
    }

    @Test
    public void backGoesBackInHistory() {
        // When history exists, back is spent on one goBack and the activity stays open.
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithoutHistoryAsksThenCloses() {
        // The first press without history only shows a toast; the second press finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // The WebView's own parser of a chooser's result, which Robolectric's WebView lacks
    private static Uri[] parseChooserResult(int resultCode, Intent data) {
        // Any result other than OK gives the page null.
        if (resultCode != Activity.RESULT_OK) return null;
        // An OK result must carry ClipData; one with only setData would fail here.
        Uri[] files = new Uri[data.getClipData().getItemCount()];
        for (int i = 0; i < files.length; i++) files[i] = data.getClipData().getItemAt(i).getUri();
        return files;
    }

    private Uri[][] chooseFiles() {
        // Replaces WebViewFactory's provider with proxies: every provider method returns the fake
        // statics, and every statics method runs parseChooserResult on its first two arguments.
        // This lets FileChooserParams.parseResult work under Robolectric.
        ClassLoader loader = WebViewFactoryProvider.class.getClassLoader();
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> parseChooserResult((int) args[0], (Intent) args[1]));
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance",
                Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.class}, (proxy, method, args) -> statics));
        // Uri.EMPTY marks "callback never called", so a call with null can be told apart from no
        // call at all.
        Uri[][] picked = {{Uri.EMPTY}};
        ValueCallback<Uri[]> page = files -> picked[0] = files;
        // The chooser must claim the request by returning true and must start the picker for a
        // result.
        assertTrue(shadow.getWebChromeClient().onShowFileChooser(webView, page, new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        }));
        return picked;
    }

    @Test
    public void pickedFilesReachThePage() {
        Uri[][] picked = chooseFiles();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The request code is what lets onActivityResult route the result to the stored callback.
        assertEquals(MainGlobalActivity.REQUEST_SELECT_FILE, chooser.requestCode);
        Uri a = Uri.parse("content://files/a.jpg"), b = Uri.parse("content://files/b.pdf");
        Intent result = new Intent();
        // Two clip items should reach the page as a two-element array, in order.
        result.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(a)));
        result.getClipData().addItem(new ClipData.Item(b));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        assertArrayEquals(new Uri[]{a, b}, picked[0]);
    }

    @Test
    public void cancelledOrOtherResultsHandThePageNothing() {
        Uri[][] picked = chooseFiles();
        // A result under request code 1 must not touch the callback, so the sentinel stays in
        // place.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/a.jpg")));
        assertSame(Uri.EMPTY, picked[0][0]);
        // Cancelling the real chooser answers the page with null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }

    @Test
    public void rotationKeepsTheActivityAndPage() {
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Orientation and screen size both change, as they would on a real rotation.
        landscape.screenWidthDp = 800;
        landscape.screenHeightDp = 400;
        controller.configurationChange(landscape);
        // The same instance afterwards means the activity was not recreated, so the WebView and
        // its page survive.
        assertSame(activity, controller.get());
        assertSame(webView, activity.findViewById(R.id.webview));
    }
}
