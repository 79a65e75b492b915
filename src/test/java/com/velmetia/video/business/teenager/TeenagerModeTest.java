/*
 * Exercises teenager mode as JS and the user see it: switching it on and off with a password,
 * changing and recovering that password, and the daily-limit and night locks that
 * checkAllowWatchVideo enforces. The TeenagerScreens helpers drive each activity the app starts,
 * and the test server keeps the passwords and records requests. Time is faked in two independent
 * ways: wallClock shifts the default time zone to choose the local hour the app reads, while play
 * advances Robolectric's SystemClock to add watch minutes. The original zone is restored after
 * every test.
 */
package com.velmetia.video.business.teenager;

import static com.velmetia.video.business.teenager.TeenagerScreens.checkAllowWatchVideo;
import static com.velmetia.video.business.teenager.TeenagerScreens.enter;
import static com.velmetia.video.business.teenager.TeenagerScreens.js;
import static com.velmetia.video.TestApp.latestToast;
import static com.velmetia.video.business.teenager.TeenagerScreens.message;
import static com.velmetia.video.business.teenager.TeenagerScreens.setPassword;
import static com.velmetia.video.business.teenager.TeenagerScreens.settings;
import static com.velmetia.video.TestApp.startApp;
import static com.velmetia.video.business.teenager.TeenagerScreens.startWithModeOn;
import static com.velmetia.video.business.teenager.TeenagerScreens.started;
import static com.velmetia.video.business.teenager.TeenagerScreens.tapModeButton;
import static com.velmetia.video.business.teenager.TeenagerScreens.title;
import static com.velmetia.video.business.teenager.TeenagerScreens.type;
import static com.velmetia.video.business.teenager.TeenagerScreens.typed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calterio.muskmelon.fenyubiz.global.CommonParamsGlobal;
import com.velmetia.video.MainActivity;
import com.velmetia.video.R;
import com.velmetia.video.TestApp;
import com.velmetia.video.Wait;
import com.velmetia.video.business.teenager.activity.TeenagerForgetActivity;
import com.velmetia.video.business.teenager.activity.TeenagerModeActivity;
import com.velmetia.video.business.teenager.activity.TeenagerPasswordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** J6: teenager mode from RN's openHomePage through the screens, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class TeenagerModeTest {

    /**
     * HOUR is 3,600,000 ms and DAY is 86,400,000 ms.
     */
    private static final long HOUR = 3_600_000L;
    private static final long DAY = 24 * HOUR;

    /**
     * Captured when the test instance is built, before any wallClock call, so restoreZone can put
     * the JVM-wide default back and the fake zone cannot leak into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /** Midnight (UTC) of day D, the day the clock tests start on. */
    private final long dayD = (System.currentTimeMillis() - 12 * HOUR) / DAY * DAY;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Sets the local time the app reads (Calendar, from System.currentTimeMillis) to hh:mm of day
     * D + days, through the default time zone's offset.
     */
    private void wallClock(int days, int hour, int minute) {
        // For example, wallClock(1, 5, 30) gives dayD + 86,400,000 + 18,000,000 + 1,800,000, which
        // is dayD + 106,200,000.
        long target = dayD + days * DAY + hour * HOUR + minute * 60_000L;
        // The offset is the gap from now to the target, so the local time now reads as the
        // target's UTC hour and minute. Because dayD lies 12 to 36 hours back, offsets here stay
        // within one day, far inside int range.
        TimeZone.setDefault(new SimpleTimeZone((int) (target - System.currentTimeMillis()), "test"));
    }

    /** The player's calls while it plays for that many minutes (the watch time runs on SystemClock). */
    private static void play(int minutes) {
        TeenagerModeManager manager = TeenagerModeManager.getInstance();
        manager.onVideoStart();
        // Watch time comes from SystemClock, which wallClock never touches, so the minutes watched
        // and the time of day are set separately.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
        manager.onVideoTimer();
        manager.onVideoStop();
    }

    @Test
    public void openHomePageSetsAPasswordAndSwitchesTheModeOn() {
        startApp();
        TeenagerModeActivity settings = settings();
        // Before any setup, the settings screen shows the mode as off.
        assertEquals("青少年模式未开启", ((TextView) settings.findViewById(R.id.subtitle)).getText().toString());

        TeenagerPasswordActivity screen = setPassword(settings, "1234");
        // By the time the password is set, the settings screen is already finishing.
        assertTrue(settings.isFinishing());
        // The server stores the new password under the device's OpenUuid.
        assertEquals("1234", TestApp.api().teenagerPassword(CommonParamsGlobal.OpenUuid));
        assertEquals("输入密码，开启青少年模式", message(screen));
        // Entering the new password once more is what switches the mode on; the screen closes on
        // success.
        enter(screen, "1234", screen::isFinishing);

        assertEquals(true, js().call("VelmeTiaTeenagerModeManager", "isEnable").getValue());
        assertEquals(1, js().events("VelmeTiaTeenagerModeDidEnable").size());
        // A fresh settings screen shows the on state, the close wording and the change-password
        // button.
        TeenagerModeActivity again = settings();
        assertEquals("青少年模式已开启", ((TextView) again.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("关闭青少年模式", ((TextView) again.findViewById(R.id.modeBtn)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.changeBtn).getVisibility());
    }

    @Test
    public void wrongOrIncompleteEntriesAreRefusedAndTheModeStaysOff() {
        startApp();
        TeenagerPasswordActivity screen = tapModeButton(settings());
        // The first entry of a new password moves the screen to the confirmation step.
        enter(screen, "1234", () -> "确认密码".equals(title(screen)));

        // A confirmation that differs asks again and saves nothing.
        enter(screen, "4321", () -> "两次输入的密码不一致".equals(title(screen)));
        // A mismatch also clears the boxes.
        assertEquals("", typed(screen));
        // A confirmation with a digit erased again is no confirmation.
        type(screen, "1234");
        // Box 3 is the fourth digit, counting from zero. With it empty, the confirmation counts as
        // a mismatch too.
        erase(screen, 3);
        screen.findViewById(R.id.nextBtn).performClick();
        Wait.settle();
        assertEquals("两次输入的密码不一致", title(screen));
        // Neither failed confirmation reached the server.
        assertTrue(TestApp.api().requests("/teenager/password/modify").isEmpty());
        // A matching confirmation saves the password, and the screen then asks for it to switch
        // the mode on.
        enter(screen, "1234", () -> "输入密码".equals(title(screen)));

        // A wrong password: the toast, the boxes cleared, the mode still off.
        enter(screen, "9999", () -> "密码错误，请重新输入".equals(latestToast()));
        assertEquals("", typed(screen));
        assertFalse(screen.isFinishing());
        assertFalse(TeenagerModeManager.getInstance().isEnable());
        // The right password with a digit erased is not sent.
        type(screen, "1234");
        erase(screen, 3);
        screen.findViewById(R.id.nextBtn).performClick();
        Wait.settle();
        assertEquals("请输入密码", latestToast());
        // The incomplete entry is refused locally, so the verify count stays at the single request
        // made for 9999.
        assertEquals(1, TestApp.api().requests("/teenager/password/verify").size());
        assertFalse(screen.isFinishing());
        assertEquals(false, js().call("VelmeTiaTeenagerModeManager", "isEnable").getValue());
        assertTrue(js().events("VelmeTiaTeenagerModeDidEnable").isEmpty());
    }

    @Test
    public void aChangedPasswordIsTheOneThatSwitchesTheModeOff() {
        // The change flow starts from an enabled mode protected by 1234.
        startWithModeOn("1234");
        TeenagerModeActivity settings = settings();
        settings.findViewById(R.id.changeBtn).performClick();
        TeenagerPasswordActivity change = started(TeenagerPasswordActivity.class);
        assertEquals("请输入原密码", message(change));
        enter(change, "1234", () -> "请设置新密码".equals(message(change)));
        enter(change, "5678", () -> "确认密码".equals(title(change)));
        enter(change, "5678", change::isFinishing);

        assertEquals("5678", TestApp.api().teenagerPassword(CommonParamsGlobal.OpenUuid));
        // Index 1 is the change request; index 0 was the original set. The change must carry a
        // modify_sign parameter.
        assertNotNull(TestApp.api().requests("/teenager/password/modify").get(1).param("modify_sign"));
        // After a change, the app returns to the settings screen, which stays open.
        assertFalse(settings.isFinishing());

        TeenagerPasswordActivity off = tapModeButton(settings);
        assertEquals("输入密码，关闭青少年模式", message(off));
        enter(off, "1234", () -> "密码错误，请重新输入".equals(latestToast()));
        // The old password no longer works, and the mode stays on.
        assertTrue(TeenagerModeManager.getInstance().isEnable());
        enter(off, "5678", off::isFinishing);
        assertEquals(false, js().call("VelmeTiaTeenagerModeManager", "isEnable").getValue());
        assertEquals(1, js().events("VelmeTiaTeenagerModeDidDisable").size());
    }

    @Test
    public void aPasswordTheServerKeepsIsAskedForAndForgetShowsItsRevokeKey() {
        MainActivity main = startApp();
        TeenagerPasswordActivity first = setPassword(settings(), "1234");
        first.onBackPressed();
        // Backing out of the enter step closes the screen.
        assertTrue(first.isFinishing());

        // Just set: the app keeps that there is one (the settings screen reads it before, or
        // without, the server's answer); forgotten by the app (its data cleared), the server's
        // answer tells the screen.
        assertTrue(main.getSharedPreferences("teenager_mode", 0).getBoolean("has_password", false));
        main.getSharedPreferences("teenager_mode", 0).edit().clear().commit();
        TeenagerPasswordActivity screen = tapModeButton(settings());
        // The enter title rather than the set title shows that the server's /teenager/info answer
        // decided the step.
        assertEquals("输入密码", title(screen));

        screen.findViewById(R.id.forgetBtn).performClick();
        TeenagerForgetActivity forget = started(TeenagerForgetActivity.class);
        TextView info = forget.findViewById(R.id.forgetPwdInfo);
        assertEquals("点击获取", info.getText().toString());
        info.performClick();
        // Waits until the server has a revoke key and the label shows that key.
        Wait.until(() -> TestApp.api().teenagerRevokeKey(CommonParamsGlobal.OpenUuid) != null
                && info.getText().toString().equals(TestApp.api().teenagerRevokeKey(CommonParamsGlobal.OpenUuid)));
        info.performClick();
        Wait.settle();
        // A second tap does not fetch again; there is one /teenager/password/forget request in
        // total.
        assertEquals(1, TestApp.api().requests("/teenager/password/forget").size());
    }

    @Test
    public void overTheDailyLimitTheLockScreenStaysUntilThePasswordIsEntered() {
        // 21:00 on day D: a time inside the usage day and outside the night window this test later
        // hits at 22:30.
        wallClock(0, 21, 0);
        MainActivity main = startWithModeOn("1234");
        assertEquals(true, checkAllowWatchVideo());
        play(39);
        assertEquals(true, checkAllowWatchVideo());
        assertNull(shadowOf(main).getNextStartedActivity());

        play(1);
        // 39 minutes is under the limit and starts nothing. The 40th minute reaches the limit, and
        // the check both answers false and starts the lock screen.
        assertEquals(false, checkAllowWatchVideo());
        TeenagerPasswordActivity lock = started(TeenagerPasswordActivity.class);
        assertEquals(1, js().events("VelmeTiaTeenagerModeVerifyPageWillAppear").size());
        assertEquals("今日使用时长已超过40分钟，输入密码后可继续使用", message(lock));
        // The lock screen hides its back button and ignores back presses, so it cannot be
        // dismissed without the password.
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.backBtn).getVisibility());
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        // Asked again while it shows: no second lock screen.
        assertEquals(false, checkAllowWatchVideo());
        assertNull(shadowOf(main).getNextStartedActivity());

        enter(lock, "1234", lock::isFinishing);
        assertFalse(js().events("VelmeTiaTeenagerModeVerifyPageDidDisappear").isEmpty());
        // After the unlock, watching is allowed for the rest of day D even though 40 minutes have
        // been used.
        assertEquals(true, checkAllowWatchVideo());

        // At night the night lock applies, with its own message.
        wallClock(0, 22, 30);
        // The daily-limit unlock does not cover the night window, which locks again.
        assertEquals(false, checkAllowWatchVideo());
        TeenagerPasswordActivity night = started(TeenagerPasswordActivity.class);
        assertEquals("当前为青少年模式禁用时段，输入密码后可继续使用", message(night));
        enter(night, "1234", night::isFinishing);
        assertEquals(true, checkAllowWatchVideo());
    }

    @Test
    public void theUsageDayRunsFromSixToSix() {
        wallClock(0, 21, 0);
        startWithModeOn("1234");
        // 30 minutes watched at 21:00 on day D.
        play(30);
        // 05:30 the next morning is still the night and still day D.
        wallClock(1, 5, 30);
        assertEquals(false, checkAllowWatchVideo());
        TeenagerPasswordActivity night = started(TeenagerPasswordActivity.class);
        enter(night, "1234", night::isFinishing);
        // Unlocking at 05:30 and watching 10 more minutes brings day D's total to 40.
        play(10);

        wallClock(1, 5, 45);
        assertEquals(false, checkAllowWatchVideo());
        TeenagerPasswordActivity lock = started(TeenagerPasswordActivity.class);
        // At 05:45 the lock shows the daily-limit message, so the minutes from 21:00 and from
        // 05:30 count toward the same usage day.
        assertEquals("今日使用时长已超过40分钟，输入密码后可继续使用", message(lock));

        wallClock(1, 6, 0);
        // At 06:00 a new usage day begins and the night window is over, so watching is allowed
        // again.
        assertEquals(true, checkAllowWatchVideo());
    }

    /** Erases the digit in one box, as backspace does. */
    private static void erase(TeenagerPasswordActivity screen, int box) {
        ((EditText) ((ViewGroup) screen.findViewById(R.id.passwordEdit)).getChildAt(box)).setText("");
    }
}
