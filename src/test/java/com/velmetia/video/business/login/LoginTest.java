/*
 * Drives the phone-and-SMS login end to end under Robolectric. JS calls the login helper, the test
 * plays the user on the login activity the app starts, and the test server behind TestApp.api()
 * supplies the SMS code and records each request for the assertions. The tests share the app's
 * static state and the LoginScreens helpers. resetRx runs after every test so that the virtual
 * clock the resend test installs does not carry over.
 */
package com.velmetia.video.business.login;

import static com.velmetia.video.business.login.LoginScreens.MOBILE;
import static com.velmetia.video.business.login.LoginScreens.PHONE;
import static com.velmetia.video.business.login.LoginScreens.call;
import static com.velmetia.video.business.login.LoginScreens.codePanelShown;
import static com.velmetia.video.business.login.LoginScreens.js;
import static com.velmetia.video.TestApp.latestToast;
import static com.velmetia.video.business.login.LoginScreens.loginScreen;
import static com.velmetia.video.TestApp.startApp;
import static com.velmetia.video.business.login.LoginScreens.submitPhone;
import static com.velmetia.video.business.login.LoginScreens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.bridge.JSHost;
import com.velmetia.video.MainActivity;
import com.velmetia.video.R;
import com.velmetia.video.TestApp;
import com.velmetia.video.Wait;
import com.velmetia.video.business.login.interfaces.ILoginActionObserver;
import com.velmetia.video.utils.LoginObserverManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** J2 and J3: login by phone and SMS code from RN's appCheckLogin, and the screen's rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void resetRx() {
        // Removes the computation-scheduler handler that resendWaitsSixtySecondsThenSendsAgain
        // installs. RxJavaPlugins is static, so without this reset later tests' timers would run
        // only when a TestScheduler nobody advances is moved forward.
        RxJavaPlugins.reset();
    }

    @Test
    public void appCheckLoginLogsInThroughTheScreensAndRemembersTheNumber() {
        MainActivity main = startApp();
        // Checked before logging in, so the later true answer can only come from this login and
        // not from state left over from app start.
        assertEquals(false, call("hasLoggedIn"));

        // Runs appCheckLogin, submits the number with the protocol ticked, and types the code the
        // server recorded for MOBILE. It then waits until JS gets its reply.
        JSHost.Reply reply = LoginScreens.logIn(main);

        assertTrue(reply.isResolved());
        Map<String, Object> user = reply.getMap();
        assertEquals("10001", user.get("uid"));
        assertEquals("用户0000", user.get("uname"));
        // One login must produce exactly one UserDidLogin event on the JS side.
        assertEquals(1, js().events("VelmeTiaLogin_UserDidLogin").size());
        assertEquals(true, call("hasLoggedIn"));
        assertEquals("10001", call("getUid"));
        // The session is stored under isUniLogin in login_account_prefs, the same flag
        // aStoredAccountThatCannotBeReadStartsLoggedOut plants.
        assertTrue(main.getSharedPreferences("login_account_prefs", 0).getBoolean("isUniLogin", false));
        // The server receives the number with its prefix, "86:" plus PHONE, as the mobile
        // parameter of the first /account/item request.
        assertEquals(MOBILE, TestApp.api().requests("/account/item").get(0).param("mobile"));

        // A logged-in user is answered at once; after a local logout the screen opens again,
        // filled with the number last logged in with.
        assertTrue(js().call("VelmeTiaLoginHelper", "appCheckLogin").isResolved());
        // This call is not waited on; the hasLoggedIn call that follows is what observes the local
        // logout.
        js().call("VelmeTiaLoginHelper", "unregister");
        assertEquals(false, call("hasLoggedIn"));
        // With no session, appCheckLogin opens the login screen again instead of answering at
        // once.
        js().call("VelmeTiaLoginHelper", "appCheckLogin");
        LoginActivity again = loginScreen(main);
        assertEquals(PHONE, ((EditText) again.findViewById(R.id.etAccount)).getText().toString());
        assertEquals("+86", ((TextView) again.findViewById(R.id.tvAreaCode)).getText().toString());
        assertTrue(again.findViewById(R.id.submitLayout).isEnabled());
    }

    @Test
    public void aStoredAccountThatCannotBeReadStartsLoggedOut() {
        // Stores a truncated JSON object with the logged-in flag set, so the stored user cannot be
        // parsed.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_account_prefs", 0).edit()
                .putBoolean("isUniLogin", true).putString("uniUserInfo", "{\"uid\":").commit();

        // The next start reads it.
        RuntimeEnvironment.getApplication().onCreate();
        startApp();

        // Startup must survive the unreadable record and report that no one is logged in.
        assertEquals(false, call("hasLoggedIn"));
    }

    @Test
    public void aLoginObserverMayUnregisterItselfOrRegisterAnotherInItsCallback() {
        // The manager is a singleton, so observers outlive the test unless they remove themselves.
        // Every observer added here does remove itself before the test ends.
        LoginObserverManager manager = LoginObserverManager.getInstance();
        List<String> heard = new ArrayList<>();
        // next is never added directly; first's success callback registers it.
        ILoginActionObserver next = observer(heard, "next", null);
        manager.addLoginObserver(observer(heard, "first", next));
        manager.addLoginObserver(observer(heard, "second", null));

        // During this dispatch, first removes itself and adds next. second is still told of the
        // success, while next, added mid-dispatch, is not.
        manager.onLoginSuccess();
        // The condition is already true, so these calls only let Wait run the main looper between
        // the two events.
        Wait.until(() -> true);
        // first and second removed themselves on success, so the cancel reaches only next, which
        // then removes itself.
        manager.onLoginCancel();
        Wait.until(() -> true);

        assertEquals(Arrays.asList("first", "second", "next cancel"), heard);
    }

    /** Unregisters itself when told, and registers then one more if given. */
    private static ILoginActionObserver observer(List<String> heard, String name, ILoginActionObserver then) {
        return new ILoginActionObserver() {
            @Override
            public void onSuccess() {
                // Changing the manager's list from inside its own callback is exactly the case the
                // test checks.
                LoginObserverManager.getInstance().removeLoginObserver(this);
                LoginObserverManager.getInstance().addLoginObserver(then);
                heard.add(name);
            }

            @Override
            public void onCancel() {
                LoginObserverManager.getInstance().removeLoginObserver(this);
                heard.add(name + " cancel");
            }
        };
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndDoesNotLogIn() {
        MainActivity main = startApp();
        JSHost.Reply reply = js().call("VelmeTiaLoginHelper", "appCheckLogin");
        LoginActivity login = loginScreen(main);
        submitPhone(login, true);
        Wait.until(() -> codePanelShown(login));
        String sent = TestApp.api().lastSmsCode(MOBILE);
        // Raises only the first digit by one, wrapping 9 to 0, so the code is certain to be wrong:
        // 482913 becomes 582913, and 904711 becomes 004711.
        String wrong = (char) ('0' + (sent.charAt(0) - '0' + 1) % 10) + sent.substring(1);

        typeCode(login, wrong);
        // The server's error text shown as a toast signals that the check has finished.
        Wait.until(() -> "验证码错误".equals(latestToast()));

        // The JS promise stays pending after a wrong code, so the user can retry on the same
        // screen and appCheckLogin still gets only one answer.
        assertFalse(reply.isDone());
        assertFalse(login.isFinishing());
        assertEquals(false, call("hasLoggedIn"));
        assertTrue(codePanelShown(login));
        // Every code box is emptied, ready for a fresh attempt.
        ViewGroup boxes = login.findViewById(R.id.inputCodeView);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            assertEquals("", ((EditText) boxes.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void submittingWithoutTheProtocolTickedAsksForConsentFirst() {
        MainActivity main = startApp();
        js().call("VelmeTiaLoginHelper", "appCheckLogin");
        LoginActivity login = loginScreen(main);
        CheckBox agree = login.findViewById(R.id.btnProtocolAgree);

        // Without the tick, the consent dialog must come before any SMS request is sent.
        submitPhone(login, false);
        Dialog dialog = LoginScreens.latestDialog();
        assertEquals("同意隐私条款", ((TextView) dialog.findViewById(R.id.titleView)).getText().toString());
        // Declining closes the dialog and changes nothing: the box stays unticked, no
        // /account/verifycode request is sent, and the code panel stays hidden.
        dialog.findViewById(R.id.negativeBtn).performClick();
        Wait.settle();
        assertFalse(dialog.isShowing());
        assertFalse(agree.isChecked());
        assertTrue(TestApp.api().requests("/account/verifycode").isEmpty());
        assertFalse(codePanelShown(login));

        // The number is already typed, so tapping submit alone brings the dialog back.
        login.findViewById(R.id.submitLayout).performClick();
        dialog = LoginScreens.latestDialog();
        assertEquals("我同意", ((TextView) dialog.findViewById(R.id.positiveBtn)).getText().toString());
        // Accepting ticks the box and continues the same submission, giving exactly one code
        // request.
        dialog.findViewById(R.id.positiveBtn).performClick();
        assertTrue(agree.isChecked());
        Wait.until(() -> codePanelShown(login));
        assertEquals(1, TestApp.api().requests("/account/verifycode").size());
        assertNotNull(TestApp.api().lastSmsCode(MOBILE));
    }

    @Test
    public void resendWaitsSixtySecondsThenSendsAgain() {
        TestScheduler clock = new TestScheduler();
        // Installed before startApp, so every computation scheduler the app asks for is this
        // virtual clock, and the countdown moves only when the test moves it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        MainActivity main = startApp();
        js().call("VelmeTiaLoginHelper", "appCheckLogin");
        LoginActivity login = loginScreen(main);
        TextView resend = login.findViewById(R.id.tvResend);
        submitPhone(login, true);
        Wait.until(() -> codePanelShown(login));

        // Runs the work due at virtual time zero, which shows the starting count of 60 without
        // letting any second pass.
        clock.triggerActions();
        Wait.settle();
        assertEquals("重新发送(60)", resend.getText().toString());
        assertFalse(resend.isEnabled());
        // After 59 of the 60 seconds the label reads 1 and stays disabled. The 60th second brings
        // back the plain label and enables the button.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        Wait.settle();
        assertEquals("重新发送(1)", resend.getText().toString());
        assertFalse(resend.isEnabled());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        Wait.settle();
        assertEquals("重新发送", resend.getText().toString());
        assertTrue(resend.isEnabled());

        resend.performClick();
        // The tap itself does not restart the count. The countdown comes back only after the
        // second /account/verifycode request, and the button is disabled meanwhile.
        assertEquals("重新发送", resend.getText().toString());
        Wait.until(() -> TestApp.api().requests("/account/verifycode").size() == 2 && !resend.isEnabled());
        // The restarted countdown's first tick is due at the current virtual time, so this shows
        // 60 again.
        clock.triggerActions();
        Wait.settle();
        assertEquals("重新发送(60)", resend.getText().toString());
    }
}
