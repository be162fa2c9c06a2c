package com.gardatix.pinpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsActivityTest {

    /** Opens the document the terms screen asks for and comes back from it as the user would. */
    private void read(TermsAndConditionsActivity terms, String document) throws Exception {
        Intent opened = shadowOf(terms).getNextStartedActivity();
        assertEquals(document, opened.getStringExtra("url"));
        GardatixWebViewActivity web = Robolectric.buildActivity(GardatixWebViewActivity.class, opened).setup().get();
        WebView view = web.findViewById(R.id.GardatixWebView);
        assertEquals("file:///android_asset/" + document + ".txt", shadowOf(view).getLastLoadedUrl());
        web.getAssets().open(document + ".txt").close();
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        web.findViewById(R.id.login_back_button).performClick();
        shadowOf(terms).receiveResult(opened, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeIsBlockedUntilBothDocumentsWereOpenedAndBothBoxesTicked() throws Exception {
        TermsAndConditionsActivity terms = Robolectric.setupActivity(TermsAndConditionsActivity.class);
        CheckBox termsOfUse = terms.findViewById(R.id.terms_of_use_checkbox);
        CheckBox privacy = terms.findViewById(R.id.privacy_checkbox);

        termsOfUse.performClick();
        read(terms, "gardatix-apps-tou");
        assertFalse(termsOfUse.isChecked());
        termsOfUse.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(terms.mAgreeButton.isEnabled());

        terms.findViewById(R.id.privacy_text).performClick();
        read(terms, "internet-data-collection-privacy-statement");
        assertFalse(terms.mAgreeButton.isEnabled());
        privacy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(terms.mAgreeButton.isEnabled());

        terms.mAgreeButton.performClick();
        assertTrue(terms.getSharedPreferences("PinPoint_Preferences", 0).getBoolean("AgreedToTermsAndConditions", false));
        assertTrue(terms.isFinishing());
    }
}
