/*
 * Shows a web page in a fragment under a toolbar. The activity sets the title from its intent and
 * adds WebFragment, which builds the SDK WebView, reads the url from that same intent and passes
 * activity results on to WebFileChooserClient.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.util.WebFileChooserClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * A web page ("intent_key_url") under a toolbar with its title ("intent_key_title").
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_webview);
        ((Toolbar) findViewById(R.id.mcommon_toolbar)).setTitle(getIntent().getStringExtra("intent_key_title"));
        // After a recreate the fragment manager restores the fragment it already holds, so adding
        // another here would stack a second page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.mcommon_web_container, new WebFragment()).commit();
        }
    }

    public static class WebFragment extends Fragment {

        private WebFileChooserClient chooserClient;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            WebView webView = new WebView(getActivity());
            // Scripts and geolocation are switched on for the loaded page.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setGeolocationEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            // Built here, once the activity's layout exists, because it is given the activity's
            // toolbar; the same instance receives results in onActivityResult.
            chooserClient = new WebFileChooserClient(this, (Toolbar) getActivity().findViewById(R.id.mcommon_toolbar));
            webView.setWebChromeClient(chooserClient);
            webView.loadUrl(getActivity().getIntent().getStringExtra("intent_key_url"));
            return webView;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every result that reaches this fragment goes to the chooser client, which was built
            // with this fragment.
            chooserClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}
