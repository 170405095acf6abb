/*
 * Hosts one WebView that loads a fixed start page, with JavaScript on and a progress bar over it.
 * Back presses step back through the WebView history first, and exit only on a second quick press.
 * Links that are not http or https go to other apps. Finished pages on a gateway path are reopened
 * in an outside app, and then the start page is reloaded.
 */
package ir.selrivel.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    WebView webView;
    /**
     * Static, so it is shared by every instance. It starts at 0, so the first back press at the
     * start of history only shows the toast.
     */
    private static long back_pressed;
    private static final int TIME_DELAY = 2000;

    ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        progressbar = findViewById(R.id.progressbar);
        webView = findViewById(R.id.web_view);

        webView.setWebViewClient(new HelpClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar hides at 80 percent rather than at 100, so it can vanish before the page
                // has fully loaded.
                if (progress >= 80) {

                    progressbar.setVisibility(View.INVISIBLE);
                }
                super.onProgressChanged(view, progress);
            }
        });
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(true);

        webView.loadUrl("https://app.islandtrips.example");
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Example: presses at 5000 and 6500 ms give 5000 + 2000 > 6500, so the activity exits.
            // A press at 8000 ms instead only shows the toast again.
            if (back_pressed + TIME_DELAY > System.currentTimeMillis())
                super.onBackPressed();
            else
                Toast.makeText(getBaseContext(), "جهت خروج مجددا بازگشت را بزنید", Toast.LENGTH_SHORT).show();
            back_pressed = System.currentTimeMillis();
        }
    }

    private class HelpClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the URL. If no app can handle it, the
            // URL is dropped silently.
            if (!URLUtil.isNetworkUrl(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            }
            // In-app navigation shows the bar again; onProgressChanged hides it later.
            view.loadUrl(url);
            progressbar.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Gateway pages are opened outside the app, then the start page is reloaded
            if (url != null && url.contains("/gateway/")) {
                String gatewayUrl = url.replace("app.islandtrips", "islandtrips");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gatewayUrl));
                startActivity(browserIntent);

                // Handler() binds to the calling thread's looper, which is the main thread here.
                new Handler().postDelayed(() -> {
                    webView.loadUrl("https://app.islandtrips.example");
                }, 3000);
            }
        }
    }
}
