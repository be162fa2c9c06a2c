/*
 * Shows a bundled asset text file in a WebView, picked by the "url" extra, with text size set from
 * screen density. Both exits, the custom back button and the system back key, return RESULT_OK.
 * They add a "loaded" extra only if no load error was reported. The WebViewClient sets the two
 * flags that those exits read.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class GardatixWebViewActivity extends AppCompatActivity {

    protected static final String TAG = GardatixWebViewActivity.class.getSimpleName();
    WebSettings settings;
    /**
     * Set to true by onPageFinished; sent back as the "loaded" extra.
     */
    Boolean finishedLoading = false;
    /**
     * Set to true once any load error is reported; from then on the "loaded" extra is left out of
     * the result.
     */
    Boolean error = false;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gardatix_web_view);

        webView = (WebView) findViewById(R.id.GardatixWebView);
        settings = webView.getSettings();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                finishedLoading = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                error = true;
            }
        });

        Bundle b = getIntent().getExtras();
        String url = null;
        if (b != null)
            url = b.getString("url");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 120, 160 and 240 are Android's low, medium and high density values. Any other density
        // keeps the WebView's default text size.
        switch (metrics.densityDpi) {
            case 120:
                settings.setTextSize(WebSettings.TextSize.NORMAL);
                break;
            case 160:
                settings.setTextSize(WebSettings.TextSize.LARGER);

                break;
            case 240:
                settings.setTextSize(WebSettings.TextSize.LARGEST);

                break;
        }

        webView.loadUrl("file:///android_asset/" + url + ".txt");

        setupActionBar();
    }

    void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.activity_login_action_bar, null);

            // The reused action bar layout has its logo text replaced with the BACK label.
            TextView logoImage = (TextView) v.findViewById(R.id.logo_image);
            logoImage.setText(R.string.BACK);

            final ImageButton backBtn = (ImageButton) v.findViewById(R.id.login_back_button);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideOutTransition();
                    Intent intent = new Intent();
                    // On error the extra is omitted entirely, so the caller finds no "loaded" key
                    // rather than false.
                    if (!error) {
                        intent.putExtra("loaded", finishedLoading);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            actionBar.setCustomView(v);
        }
    }

    /**
     * Only the action bar back button calls this before finishing; the system back path does not.
     */
    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // Builds the same result as the action bar button but skips the transition.
        // super.onBackPressed is not called, so finish here is the only way out.
        Intent intent = new Intent();
        if (!error) {
            intent.putExtra("loaded", finishedLoading);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
