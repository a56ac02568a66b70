/*
 * Displays a bundled FAQ page in a WebView that serves as the fragment's whole view. onCreateView
 * creates the WebView and sets the activity title. onViewCreated, which runs after it, configures
 * the scrollbars and loads one of two asset pages chosen by DisplayState's lightTheme flag.
 */
package us.syvitro.marine.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import us.syvitro.ellipse.R;
import us.syvitro.util.DisplayState;

public final class FaqFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        getActivity().setTitle(R.string.faq);
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The scrollbars overlay the content outside the padding and stay visible instead of
        // fading.
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        if (!DisplayState.getInstance().lightTheme) {
            webView.loadUrl("file:///android_asset/Faq.html");
        } else {
            webView.loadUrl("file:///android_asset/Faq_dark.html");
        }
    }

}
