package com.velmetia.video.business.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.velmetia.video.MainActivity;
import com.velmetia.video.R;
import com.velmetia.video.business.privacy.PrivacyConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.velmetia.video.Wait;

/** J8: a link of the privacy dialog opens the in-app web page with its title. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void privacyLinkOpensTheWebPageWithItsTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The privacy dialog comes up after start, not within setup, so the test waits for it.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        // The first clickable span of the dialog message is the privacy link.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.messageView);
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);

        // The link only starts an intent, so the page activity is built from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        TextView title = web.findViewById(R.id.titleView);
        // The title passed in the intent shows before the page reports its own.
        assertEquals("隐私政策", title.getText().toString());
        WebView webView = web.findViewById(R.id.webView);
        // The page must load exactly the privacy constant.
        assertEquals(PrivacyConstant.URL_PRIVACY, shadowOf(webView).getLastLoadedUrl());
        // An HTTPS page may not pull in plain HTTP scripts or frames.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // The page's own title replaces the one passed in, an empty one does not.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "");
        assertEquals("隐私政策", title.getText().toString());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Privacy");
        assertEquals("Privacy", title.getText().toString());
    }
}
