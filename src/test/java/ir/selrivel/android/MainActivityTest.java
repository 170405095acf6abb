/*
 * Checks MainActivity under Robolectric: each test relaunches it from the package's launch intent,
 * then drives its web view's chrome and page clients, the main looper and back presses by hand and
 * checks what the shadows recorded, such as the last loaded URL, started intents, toasts, goBack
 * calls and finishing state.
 */
package ir.selrivel.android;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Start page expected on launch; link and gateway URLs are built on it.
     */
    private static final String START = "https://app.islandtrips.example";

    private Intent launcher;
    private MainActivity activity;
    private ShadowWebView web;

    /**
     * Runs before each test, so every test starts from a fresh activity taken through setup.
     */
    @Before
    public void launch() {
        launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        web = shadowOf(activity.webView);
    }

    @Test
    public void launcherShowsTheStartPageUnderAnActionBar() {
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals("Island Trips", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.progressbar.isShown());
        assertTrue(activity.webView.isShown());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertEquals(START, web.getLastLoadedUrl());
    }

    @Test
    public void progressBarHidesOnceThePageReaches80() {
        WebChromeClient chrome = web.getWebChromeClient();
        // 79 keeps the bar visible and 80 hides it, so the threshold is inclusive, and hiding
        // means INVISIBLE, not GONE.
        chrome.onProgressChanged(activity.webView, 79);
        assertEquals(View.VISIBLE, activity.progressbar.getVisibility());
        chrome.onProgressChanged(activity.webView, 80);
        assertEquals(View.INVISIBLE, activity.progressbar.getVisibility());
    }

    @Test
    public void linksLoadInTheWebViewAndShowTheProgressBar() {
        // Progress 100 hides the bar first, so a VISIBLE bar afterwards proves the link load
        // showed it again.
        web.getWebChromeClient().onProgressChanged(activity.webView, 100);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, START + "/tours"));
        assertEquals(START + "/tours", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.progressbar.getVisibility());
    }

    @Test
    public void gatewayPagesOpenInTheBrowserThenTheStartPageReloads() {
        // Makes later loads run the page client's callbacks, so loading the gateway URL reaches
        // onPageFinished.
        web.performSuccessfulPageLoadClientCallbacks();
        activity.webView.loadUrl(START + "/gateway/pay");
        ShadowLooper.idleMainLooper();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser gets the gateway path on the bare domain, not on the app subdomain that was
        // loaded.
        assertEquals("https://islandtrips.example/gateway/pay", browser.getDataString());
        // Nothing reloads at 2999 ms and one more millisecond does, pinning the delay at 3000 ms.
        ShadowLooper.idleMainLooper(2999, MILLISECONDS);
        assertEquals(START + "/gateway/pay", web.getLastLoadedUrl());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(START, web.getLastLoadedUrl());
    }

    @Test
    public void otherPagesOpenNothing() {
        WebViewClient client = web.getWebViewClient();
        client.onPageFinished(activity.webView, START + "/tours");
        client.onPageFinished(activity.webView, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backGoesBackInTheWebViewHistory() {
        // Two entries give the web view a page to go back to.
        web.pushEntryToHistory(START);
        web.pushEntryToHistory(START + "/tours");
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithoutHistoryLeavesOnlyOnASecondPressWithin2s() throws InterruptedException {
        activity.onBackPressed();
        assertEquals("جهت خروج مجددا بازگشت را بزنید", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2001); // the app reads the wall clock
        // The sleep let the 2 s window lapse, so this press only re-arms it; the next one, inside
        // the window, finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, web.getGoBackInvocations());
    }
}
