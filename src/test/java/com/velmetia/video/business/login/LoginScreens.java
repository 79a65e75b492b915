package com.velmetia.video.business.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.react.bridge.JSHost;
import com.velmetia.video.MainActivity;
import com.velmetia.video.MainApplication;
import com.velmetia.video.R;
import com.velmetia.video.TestApp;
import com.velmetia.video.Wait;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The user's side of the login screens, for the tests: start the app, open the screen, type. */
final class LoginScreens {
    static final String PHONE = "13800000000";
    /**
     * The area code and number joined by a colon. The test server keys its requests and SMS codes
     * by this form, not by the bare PHONE.
     */
    static final String MOBILE = "86:" + PHONE;

    private LoginScreens() {
    }

    static JSHost js() {
        return JSHost.of(MainApplication.getReactContext());
    }

    /** The login screen that the app started from the launcher. */
    static LoginActivity loginScreen(MainActivity main) {
        // This takes the next recorded start off Robolectric's queue. Each call sees a different
        // start, and a second call with no new start fails at the next line.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start. Building the activity from the intent is what
        // creates and shows the screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Wait.until(() -> login.findViewById(R.id.etAccount) != null);
        return login;
    }

    /** Types the number and taps submit (ticking the protocol box first if asked). */
    static void submitPhone(LoginActivity login, boolean tickProtocol) {
        ((EditText) login.findViewById(R.id.etAccount)).setText(PHONE);
        if (tickProtocol) {
            login.findViewById(R.id.btnProtocolAgree).performClick();
        }
        login.findViewById(R.id.submitLayout).performClick();
    }

    static boolean codePanelShown(LoginActivity login) {
        return login.findViewById(R.id.inputCodeLayout).getVisibility() == View.VISIBLE;
    }

    /** Types the code into the six boxes, one digit each. */
    static void typeCode(LoginActivity login, String code) {
        ViewGroup boxes = login.findViewById(R.id.inputCodeView);
        // One box is written per character. A code with more characters than there are boxes
        // throws.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    /** appCheckLogin through the screens with the code the server sent; returns the JS reply. */
    static JSHost.Reply logIn(MainActivity main) {
        // The call comes first because appCheckLogin is what starts the login screen. Its reply
        // stays pending until the login ends.
        JSHost.Reply reply = js().call("VelmeTiaLoginHelper", "appCheckLogin");
        LoginActivity login = loginScreen(main);
        submitPhone(login, true);
        Wait.until(() -> codePanelShown(login));
        // The code is read only after the panel shows, that is, after the server has sent one for
        // MOBILE.
        typeCode(login, TestApp.api().lastSmsCode(MOBILE));
        Wait.until(reply::isDone);
        return reply;
    }

    static Object call(String method) {
        JSHost.Reply reply = js().call("VelmeTiaLoginHelper", method);
        // getValue is read only once the reply is done. Before that it holds no answer.
        Wait.until(reply::isDone);
        return reply.getValue();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
