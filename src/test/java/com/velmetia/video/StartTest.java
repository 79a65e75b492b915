/*
 * Drives the launcher through its first and second start. start builds MainActivity and waits
 * until it has asked the API for the global config; privacyDialog waits until a dialog is showing.
 * The tests agree to, refuse or bypass the consent dialog. They check the stored privacy version,
 * whether the activity finishes, and that two config requests carry different oauth_nonce values.
 */
package com.velmetia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.velmetia.video.business.privacy.PrivacyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import apiserver.ApiRequest;

/** J1: the launcher hosts React Native and asks for consent when the privacy version is newer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static MainActivity start() {
        // The count is taken first because requests pile up across launches within one test; only
        // a count above it shows this launch has asked.
        int asked = TestApp.api().requests("/config/get_global_config").size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> TestApp.api().requests("/config/get_global_config").size() > asked);
        // Runs the looper another half second, so callbacks that follow the config answer have
        // landed before the test looks.
        Wait.settle();
        return activity;
    }

    static Dialog privacyDialog() {
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void asksForConsentOnceAndRemembersTheAgreedVersion() {
        MainActivity activity = start();
        assertTrue(MainApplication.getReactContext() != null);
        Dialog dialog = privacyDialog();
        assertEquals("温馨提示", ((TextView) dialog.findViewById(R.id.titleView)).getText().toString());
        dialog.findViewById(R.id.positiveBtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, PrivacyManager.getPrivacyVersion(activity));

        // With the recorded dialogs cleared, a null latest dialog after the second start proves no
        // consent dialog was shown.
        ShadowDialog.reset();
        start();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Each request signs with a nonce of its own.
        List<ApiRequest> configs = TestApp.api().requests("/config/get_global_config");
        // Entries 0 and 1 are the config requests of the first and second launch, in the order the
        // server recorded them.
        assertNotEquals(configs.get(0).param("oauth_nonce"), configs.get(1).param("oauth_nonce"));
    }

    @Test
    public void backAndTheScriptsExitCloseTheApp() {
        MainActivity pressed = start();
        pressed.onBackPressed();
        assertTrue(pressed.isFinishing());

        // The script asks to exit through React Native's default back handler.
        MainActivity exited = start();
        exited.invokeDefaultOnBackPressed();
        assertTrue(exited.isFinishing());
    }

    @Test
    public void refusingClosesTheApp() {
        MainActivity activity = start();
        privacyDialog().findViewById(R.id.negativeBtn).performClick();
        assertTrue(activity.isFinishing());
        // Refusing records -1, where agreeing recorded 1 in the consent test.
        assertEquals(-1, PrivacyManager.getPrivacyVersion(activity));
    }
}
