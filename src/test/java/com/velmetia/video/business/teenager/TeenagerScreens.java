package com.velmetia.video.business.teenager;

import static com.velmetia.video.TestApp.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.bridge.JSHost;
import com.velmetia.video.MainActivity;
import com.velmetia.video.MainApplication;
import com.velmetia.video.R;
import com.velmetia.video.TestApp;
import com.velmetia.video.Wait;
import com.velmetia.video.business.teenager.activity.TeenagerModeActivity;
import com.velmetia.video.business.teenager.activity.TeenagerPasswordActivity;

import org.robolectric.Robolectric;

/** The user's side of the teenager-mode screens, for the tests: start the app, open the screens, type. */
final class TeenagerScreens {

    private TeenagerScreens() {
    }

    static JSHost js() {
        return JSHost.of(MainApplication.getReactContext());
    }

    /** The activity of that class the app started last, created and shown. */
    static <T extends Activity> T started(Class<T> type) {
        // Reads the start from whatever activity the React context has current, not from
        // MainActivity, and takes it off the queue.
        Intent intent = shadowOf(MainApplication.getReactContext().getCurrentActivity()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** RN's openHomePage: the settings screen, once it has heard from the server. */
    static TeenagerModeActivity settings() {
        // Counted before the call, so the wait needs a request made after it.
        int asked = TestApp.api().requests("/teenager/info").size();
        js().call("VelmeTiaTeenagerModeManager", "openHomePage");
        TeenagerModeActivity settings = started(TeenagerModeActivity.class);
        // With the mode on, the screen is returned without waiting for a /teenager/info request.
        if (!TeenagerModeManager.getInstance().isEnable()) {
            Wait.until(() -> TestApp.api().requests("/teenager/info").size() > asked);
            // The request alone is not enough: settling lets its answer reach the screen.
            Wait.settle();
        }
        return settings;
    }

    /** Taps the settings screen's open/close button: the password screen it starts. */
    static TeenagerPasswordActivity tapModeButton(TeenagerModeActivity settings) {
        settings.findViewById(R.id.modeBtn).performClick();
        return started(TeenagerPasswordActivity.class);
    }

    /** Types the digits into the password boxes, one each. */
    static void type(Activity screen, String digits) {
        ViewGroup boxes = screen.findViewById(R.id.passwordEdit);
        // More digits than boxes throws.
        for (int i = 0; i < digits.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(digits.substring(i, i + 1));
        }
    }

    /** The digits the password boxes show. */
    static String typed(Activity screen) {
        ViewGroup boxes = screen.findViewById(R.id.passwordEdit);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < boxes.getChildCount(); i++) {
            // Empty boxes add nothing, so a cleared screen gives "".
            sb.append(((EditText) boxes.getChildAt(i)).getText());
        }
        return sb.toString();
    }

    static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title)).getText().toString();
    }

    static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.message)).getText().toString();
    }

    /** Types the digits and taps next; then runs the looper until the condition holds. */
    static void enter(Activity screen, String digits, java.util.function.BooleanSupplier until) {
        type(screen, digits);
        screen.findViewById(R.id.nextBtn).performClick();
        Wait.until(until);
    }

    /**
     * From the settings screen with the mode off and no password: sets one and confirms it; the
     * screen then asks for it to switch the mode on.
     */
    static TeenagerPasswordActivity setPassword(TeenagerModeActivity settings, String password) {
        TeenagerPasswordActivity screen = tapModeButton(settings);
        assertEquals("设置密码", title(screen));
        // The first entry leads to the confirm step, the second to the step that asks for it
        // again. Switching the mode on needs one more entry from the caller.
        enter(screen, password, () -> "确认密码".equals(title(screen)));
        enter(screen, password, () -> "输入密码".equals(title(screen)));
        return screen;
    }

    /** The app started, the settings screen opened from RN, a password set and entered: the mode is on. */
    static MainActivity startWithModeOn(String password) {
        MainActivity main = startApp();
        TeenagerPasswordActivity screen = setPassword(settings(), password);
        // This third entry switches the mode on and closes the screen.
        enter(screen, password, screen::isFinishing);
        assertTrue(TeenagerModeManager.getInstance().isEnable());
        return main;
    }

    /** RN's checkAllowWatchVideo, settled. */
    static Object checkAllowWatchVideo() {
        JSHost.Reply reply = js().call("VelmeTiaTeenagerModeManager", "checkAllowWatchVideo");
        // There is no wait: the reply must already be resolved when the call returns.
        assertTrue(reply.isResolved());
        return reply.getValue();
    }
}
