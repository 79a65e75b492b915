/*
 * Tests the hidden debug panel end to end. Timed taps on the login screen's divider start
 * FloatingService, or ask for overlay permission first; the service's overlay button then opens
 * TestActivity. The panel's buttons drive login, logout, data clearing, the teenager-mode time
 * limit and the API domain. The login screen is reached the way the app's JS reaches it, through
 * appCheckLogin. Taps are sent as MotionEvents while the shadow clock moves on, so the gap between
 * taps is under the test's control. Started services and activities are only recorded, so the
 * tests read them from the shadow queues and build them by hand.
 */
package com.velmetia.video.debug;

import static com.velmetia.video.TestApp.latestToast;
import static com.velmetia.video.TestApp.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calterio.muskmelon.fenyubiz.domain.DomainBase;
import com.calterio.muskmelon.fenyubiz.domain.DomainHelper;
import com.calterio.muskmelon.fenyubiz.global.CommonGlobal;
import com.facebook.react.bridge.JSHost;
import com.velmetia.video.FloatingService;
import com.velmetia.video.MainActivity;
import com.velmetia.video.MainApplication;
import com.velmetia.video.R;
import com.velmetia.video.TestActivity;
import com.velmetia.video.TestApp;
import com.velmetia.video.Wait;
import com.velmetia.video.business.login.LoginActivity;
import com.velmetia.video.business.teenager.TeenagerModeManager;
import com.velmetia.video.utils.DebugUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J10: the debug panel, opened by ten quick taps on the login screen's divider. */
@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {

    private Application app;

    @Before
    public void newProcess() {
        // Process-wide flags a new process starts without: the gesture has not fired, no service.
        DebugUtil.isStartFloatService = false;
        MainActivity.isStart = false;
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tapsOnTheDividerOpenThePanelThroughTheFloatingButtonAndANewLimitIsStored() {
        LoginActivity login = loginScreen(startApp());
        // Overlay permission is granted, so the gesture starts the service directly.
        ShadowSettings.setCanDrawOverlays(true);
        // Some teenager-mode state for the panel to show: mode on, time lock lifted, 2m5s used.
        TeenagerModeManager teenager = TeenagerModeManager.getInstance();
        teenager.openMode();
        teenager.setTimeLock(false);
        teenager.onVideoStart();
        // The clock moves 125 s during the session, which the panel shows as 2 minutes 5 seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(125));
        teenager.onVideoTimer();
        teenager.onVideoStop();

        // Nine taps 100 ms apart start nothing; the tenth completes the gesture.
        tapDivider(login, 9, 100);
        assertNull(shadowOf(app).getNextStartedService());
        tapDivider(login, 1, 100);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the service is built and created from the
        // recorded intent.
        ServiceController<FloatingService> service = Robolectric.buildService(FloatingService.class, started).create();
        // Creating the service sets MainActivity.isStart, and destroying it clears the flag again.
        assertTrue(MainActivity.isStart);
        List<View> overlay = overlayViews(service.get());
        // Exactly one application-overlay window exists, and it is the floating button.
        assertEquals(1, overlay.size());
        assertEquals("调试", ((TextView) overlay.get(0)).getText().toString());

        overlay.get(0).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), opened.getComponent().getClassName());
        // The service opens the panel with NEW_TASK, which Android requires when an activity is
        // started from a context that is not an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        TestActivity panel = Robolectric.buildActivity(TestActivity.class, opened).setup().get();

        // The panel mirrors the teenager state set above; 40 minutes is the default limit, as the
        // refused-limit test also shows.
        assertEquals("已开启", text(panel, R.id.openModeMsg));
        assertEquals("已解锁", text(panel, R.id.timeLockMsg));
        assertEquals("未解锁", text(panel, R.id.durationLockMsg));
        assertEquals("是否解锁时长限制（40分钟）", text(panel, R.id.durationLockTitle));
        assertEquals("40分钟", text(panel, R.id.limitMsg));
        assertEquals("2分钟5秒", text(panel, R.id.usingMsg));

        // Entering 30 updates the manager and both labels that show the limit.
        enterLimit(panel, "30");
        assertEquals(30, TeenagerModeManager.getInstance().getLimitTime());
        assertEquals("是否解锁时长限制（30分钟）", text(panel, R.id.durationLockTitle));
        assertEquals("30分钟", text(panel, R.id.limitMsg));

        // Destroying the service also removes its overlay window.
        service.destroy();
        assertFalse(MainActivity.isStart);
        assertTrue(overlayViews(service.get()).isEmpty());
    }

    @Test
    public void thePanelsButtonsLogInLogOutAndAskBeforeClearingTheData() {
        startApp();
        TestActivity panel = Robolectric.buildActivity(TestActivity.class).setup().get();

        // The panel's login button opens the normal login screen, and a full SMS login follows.
        panel.findViewById(R.id.loginBtn).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Wait.until(() -> login.findViewById(R.id.etAccount) != null);
        ((EditText) login.findViewById(R.id.etAccount)).setText("13800000000");
        login.findViewById(R.id.btnProtocolAgree).performClick();
        login.findViewById(R.id.submitLayout).performClick();
        Wait.until(() -> login.findViewById(R.id.inputCodeLayout).getVisibility() == View.VISIBLE);
        // The API stores the last SMS code under the country code and number joined by a colon.
        String code = TestApp.api().lastSmsCode("86:13800000000");
        ViewGroup boxes = login.findViewById(R.id.inputCodeView);
        // Each box gets one character of the code; nothing else is pressed before the success
        // toast is awaited.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        Wait.until(() -> "成功".equals(latestToast()));
        assertTrue(CommonGlobal.isLogin());

        panel.findViewById(R.id.logoutBtn).performClick();
        Wait.until(() -> !CommonGlobal.isLogin());
        // Logout sends exactly one request to the logout endpoint.
        assertEquals(1, TestApp.api().requests("/account/logout").size());

        panel.findViewById(R.id.clearBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("是否清除APP数据？", ((TextView) confirm.findViewById(R.id.messageView)).getText().toString());
        // Under Robolectric "pm clear" cannot run: the panel only logs that, as on a device
        // without the command.
        confirm.findViewById(R.id.positiveBtn).performClick();
        // Confirming closes the dialog even though the clear itself cannot run.
        assertFalse(confirm.isShowing());
    }

    @Test
    public void anEmptyOrZeroLimitIsRefused() {
        startApp();
        TestActivity panel = Robolectric.buildActivity(TestActivity.class).setup().get();

        // An empty entry and a zero are each refused with their own toast, and the limit stays at
        // 40.
        enterLimit(panel, "");
        assertEquals("请输入限制分钟数", latestToast());
        enterLimit(panel, "0");
        assertEquals("请至少输入1分钟", latestToast());

        assertEquals(40, TeenagerModeManager.getInstance().getLimitTime());
        assertEquals("40分钟", text(panel, R.id.limitMsg));
    }

    @Test
    public void theEnvironmentButtonSwitchesTheApiDomainAndSaysWhichItIs() {
        startApp();
        TestActivity panel = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The tests' API stand-in is not the production domain.
        assertEquals("当前环境：测试环境", text(panel, R.id.switchEnvBtn));

        // Each press switches between the two domains and relabels the button; two presses bring
        // back the debug mock domain.
        panel.findViewById(R.id.switchEnvBtn).performClick();
        assertEquals("当前环境：正式环境", text(panel, R.id.switchEnvBtn));
        assertEquals(DomainBase.DEFAULT_ONLINE_DOMAIN_API, DomainHelper.getCurrentDomain(panel));

        panel.findViewById(R.id.switchEnvBtn).performClick();
        assertEquals("当前环境：测试环境", text(panel, R.id.switchEnvBtn));
        assertEquals(DomainBase.DEFAULT_DEBUG_MOCK_DOMAIN_API, DomainHelper.getCurrentDomain(panel));
    }

    @Test
    public void withoutOverlayPermissionTheTapsAskForItAndTheServiceStartsOnReturn() {
        LoginActivity login = loginScreen(startApp());
        ShadowSettings.setCanDrawOverlays(false);

        // Ten taps 100 ms apart complete the gesture, but without permission it opens the settings
        // page instead of starting the service.
        tapDivider(login, 10, 100);

        assertNull(shadowOf(app).getNextStartedService());
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // The settings page opens for this app's package, with request code 0.
        assertEquals("package:" + app.getPackageName(), asked.intent.getDataString());
        assertEquals(0, asked.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        // Coming back from settings with permission now granted starts the service.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, null);

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(FloatingService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void tapsMoreThanHalfASecondApartStartNothing() {
        LoginActivity login = loginScreen(startApp());
        ShadowSettings.setCanDrawOverlays(true);

        // Twelve taps 600 ms apart: each gap is over half a second, so no run of taps ever
        // completes the gesture.
        tapDivider(login, 12, 600);

        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The login screen as RN's appCheckLogin opens it from the launcher. */
    private static LoginActivity loginScreen(MainActivity main) {
        // Calls the JS-exposed login check; in this app state it starts LoginActivity from the
        // main activity.
        JSHost.of(MainApplication.getReactContext()).call("VelmeTiaLoginHelper", "appCheckLogin");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The divider appears only after the layout has loaded, so the lookup is polled.
        Wait.until(() -> login.findViewById(R.id.divisionView) != null);
        return login;
    }

    /** Touches the divider the given number of times, the clock moving on by gapMillis between. */
    private static void tapDivider(LoginActivity login, int times, long gapMillis) {
        View divider = login.findViewById(R.id.divisionView);
        for (int i = 0; i < times; i++) {
            // The clock moves before every tap, including the first, so each tap comes gapMillis
            // after the step before it.
            ShadowSystemClock.advanceBy(Duration.ofMillis(gapMillis));
            long now = SystemClock.uptimeMillis();
            // Down and up share one timestamp and sit at 0,0; each event is recycled after it is
            // dispatched.
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 0, 0);
            divider.dispatchTouchEvent(down);
            down.recycle();
            MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 0, 0);
            divider.dispatchTouchEvent(up);
            up.recycle();
        }
    }

    /** The windows shown over other apps (the activities' and dialogs' windows left out). */
    private static List<View> overlayViews(FloatingService service) {
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> overlay = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // Only TYPE_APPLICATION_OVERLAY windows are kept; activity and dialog windows use
            // other types.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlay.add(view);
            }
        }
        return overlay;
    }

    /** Taps 设置时长, types the minutes into the dialog and confirms. */
    private static void enterLimit(TestActivity panel, String minutes) {
        panel.findViewById(R.id.limitBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's text field is the first child of its custom panel.
        ViewGroup custom = dialog.findViewById(R.id.customPanel);
        ((EditText) custom.getChildAt(0)).setText(minutes);
        dialog.findViewById(R.id.positiveBtn).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
