/*
 * Opens CityChooseActivity the way the app does: through the JS call selectCountryCode on a
 * started MainActivity, or from LoginActivity's area-code row. It checks the picker's title,
 * search, letter index, pinned group header, recreation and the result it returns. openPicker
 * starts MainActivity once per test, keeps the JS reply of the latest call and passes the started
 * intent to showPicker. showPicker builds the picker, records its controller for teardown and
 * waits until the list has rows. Picks and cancels are checked on the activity's result code and
 * extras and on the JS reply.
 */
package com.velmetia.video.business.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.JSHost;
import com.velmetia.video.MainActivity;
import com.velmetia.video.MainApplication;
import com.velmetia.video.R;
import com.velmetia.video.Wait;
import com.velmetia.video.business.login.LoginActivity;
import com.velmetia.video.view.PinnedExpandableListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The picker's screen as the running app opens it: from JS (VelmeTiaLoginHelper.selectCountryCode)
 * and from the login screen's area code.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCodePickerScreenTest {

    /**
     * Built by the first openPicker, or by the login test, and reused by later opens in the same
     * test.
     */
    private ActivityController<MainActivity> app;
    /**
     * Every picker built by showPicker, in opening order, so teardown can destroy each one.
     */
    private final List<ActivityController<CityChooseActivity>> pickers = new ArrayList<>();
    /** JS's promise of the last selectCountryCode. */
    private JSHost.Reply reply;

    /**
     * Pauses, stops and destroys each picker so none outlives its test; the main activity is not
     * torn down here.
     */
    @After
    public void closeScreens() {
        for (ActivityController<CityChooseActivity> picker : pickers) {
            picker.pause().stop().destroy();
        }
    }

    @Test
    public void searchAndPickReturnsTheCountryAndBackCancels() {
        CityChooseActivity picker = openPicker();
        assertEquals("选择国家或地区", text(picker, R.id.top_bar_center_TV));
        assertEquals("搜索国家/地区或拼音", ((EditText) picker.findViewById(R.id.search_bar_edit)).getHint().toString());
        PinnedExpandableListView list = picker.findViewById(R.id.expand_able_list_view);
        // Before any search, the list's first visible row is the 热门 group header.
        assertEquals("热门", ((TextView) list.getChildAt(0)).getText().toString());

        type(picker, "japan");
        // Search results arrive asynchronously, so the row is polled for rather than read at once.
        View row = waitFor(() -> searchRow(picker, "日本"));
        row.performClick();
        // The JS reply completes on the main looper after the click; waiting for it also lets the
        // picker's finish land.
        Wait.until(reply::isDone);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("日本", result.getStringExtra("intent_country_name"));
        assertEquals("81", result.getStringExtra("intent_country_code"));
        Map<String, Object> picked = reply.getMap();
        assertEquals("81", picked.get("code"));
        // Code 81 is not China's, so the reply marks the pick as another country.
        assertEquals(true, picked.get("isOtherCountry"));

        // Opened again, the picker waits (the last pick is not replayed); back cancels it.
        CityChooseActivity again = openPicker();
        // With no new pick, the second picker stays open; a finish here would mean the earlier
        // pick was replayed.
        assertFalse(again.isFinishing());
        // Back is sent as a full key press, down then up, as a device sends it.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The reply awaited here comes from the second openPicker, which replaced the first one.
        Wait.until(reply::isDone);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals("cancel", reply.getErrorCode());
        assertEquals("取消选择城市", reply.getErrorMessage());
    }

    @Test
    public void letterIndexJumpsToItsGroupUnderAPinnedHeader() throws Exception {
        CityChooseActivity picker = openPicker();
        PinnedExpandableListView list = picker.findViewById(R.id.expand_able_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View letters = picker.findViewById(R.id.letterList);
        // The touch position below treats the index as count equal slots, one for each group.
        int count = adapter.getGroupCount();
        // Each letter's row is taller than the 12 px gap between letters: the letters have a size
        // (LetterListView derives it from CommonGlobal.ScreenHeight, which the app's start sets).
        assertTrue(letters.getHeight() > count * 12);
        int r = 0;
        // A linear scan for the index of the R group; the list must contain one.
        while (!"R".equals(adapter.getGroup(r))) {
            r++;
        }

        // Aims at the middle of R's slot. For example, a 500 px index with 25 groups and R at 17
        // gives y = 500 * 17.5 / 25 = 350.
        float y = letters.getHeight() * (r + 0.5f) / count;
        long now = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The indicator shows the letter as soon as the finger goes down, before any scroll.
        assertEquals("R", text(picker, R.id.textIndicator));
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        final int group = r;
        // The jump scrolls asynchronously, so the test waits until R's group is the first visible
        // one.
        Wait.until(() -> firstVisibleGroup(list) == group);
        assertEquals("R", ((TextView) list.getChildAt(0)).getText().toString());

        // Scrolled past the group's own header row, the pinned header still names the group.
        list.scrollListBy(30);
        // A child position of 0 or more means the first visible row is a country row, so R's own
        // header row has scrolled off.
        Wait.until(() -> PinnedExpandableListView.getPackedPositionChild(
                list.getExpandableListPosition(list.getFirstVisiblePosition())) >= 0);
        assertEquals(group, firstVisibleGroup(list));
        // pinnedHeader reads the list's private fields: the drawn header must be visible and still
        // read R.
        assertEquals("R", pinnedHeader(list));
        // Without a header view nothing is pinned, and the list still draws.
        View header = pinnedHeaderView(list);
        // With no header view the list must lay out and draw without one; the old header is put
        // back so the pick below runs as usual.
        list.setPinnedHeaderView(null);
        Wait.settle();
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        list.setPinnedHeaderView(header);

        // A row of the list is a pick too.
        View japan = null;
        // Only rows the list has laid out are searched, so after the jump to R, 日本 must be among
        // them for the click below.
        for (int i = 0; i < list.getChildCount() && japan == null; i++) {
            View child = list.getChildAt(i);
            TextView name = child.findViewById(R.id.view_phone_code_name);
            if (name != null && "日本".contentEquals(name.getText())) {
                japan = child;
            }
        }
        japan.performClick();
        Wait.until(reply::isDone);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // A pick from a list row returns the same extras as a pick from a search row.
        assertEquals("81", shadowOf(picker).getResultIntent().getStringExtra("intent_country_code"));
    }

    @Test
    public void theListComesBackWithItsRowsWhenTheScreenIsRecreated() {
        openPicker();
        ActivityController<CityChooseActivity> picker = pickers.get(0);

        // recreate destroys the activity and builds a new one in the same controller, so get below
        // returns the new instance.
        picker.recreate();

        CityChooseActivity again = picker.get();
        // The new list fills asynchronously, and its first row must again be the 热门 header.
        Wait.until(() -> ((PinnedExpandableListView) again.findViewById(R.id.expand_able_list_view)).getChildCount() > 0);
        PinnedExpandableListView list = again.findViewById(R.id.expand_able_list_view);
        assertEquals("热门", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void searchShowsNoMatchTextAndClearingReturnsToTheList() {
        CityChooseActivity picker = openPicker();
        PinnedExpandableListView list = picker.findViewById(R.id.expand_able_list_view);

        type(picker, "xyzzy");
        // While a query is shown, the title changes and the back arrow is hidden.
        assertEquals("查找城市", text(picker, R.id.top_bar_center_TV));
        assertEquals(View.GONE, picker.findViewById(R.id.back_btn).getVisibility());
        View empty = waitFor(() -> searchRow(picker, "没有搜索内容"));
        RecyclerView results = picker.findViewById(R.id.recycler_view);
        // With no match, the results hold one row, the no-match text, and the grouped list is
        // hidden.
        assertEquals(1, results.getAdapter().getItemCount());
        assertFalse(list.isShown());
        empty.performClick();
        // An already true condition makes Wait.until idle the main looper once, so any work the
        // click posted runs before the check.
        Wait.until(() -> true);
        // The no-match row is not a pick, so the picker stays open.
        assertFalse(picker.isFinishing());

        // An empty query brings back the list, its title and the back arrow.
        type(picker, "");
        assertEquals("选择国家或地区", text(picker, R.id.top_bar_center_TV));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.back_btn).getVisibility());
        assertTrue(list.isShown());
        assertFalse(results.isShown());

        // The back arrow, set again when the list returns, cancels.
        picker.findViewById(R.id.back_btn).performClick();
        Wait.until(reply::isDone);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals("cancel", reply.getErrorCode());
    }

    @Test
    public void theLoginScreensAreaCodeTakesThePick() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        // Calling appCheckLogin from JS makes MainActivity start LoginActivity, whose intent is
        // taken as the next started activity.
        JSHost.of(MainApplication.getReactContext()).call("VelmeTiaLoginHelper", "appCheckLogin");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(app.get()).getNextStartedActivity()).setup().get();
        TextView areaCode = login.findViewById(R.id.tvAreaCode);
        assertEquals("+86", areaCode.getText().toString());

        login.findViewById(R.id.llAreaCode).performClick();
        // The area-code row starts the picker for a result; the same intent opens the picker and
        // later returns its result.
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        CityChooseActivity picker = showPicker(open);
        type(picker, "japan");
        waitFor(() -> searchRow(picker, "日本")).performClick();
        // On this path the picker has already finished when the click returns, with no wait.
        assertTrue(picker.isFinishing());
        // The result is handed back by hand because the login screen and the picker are separate
        // controllers; the area code then reads +81.
        shadowOf(login).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+81", areaCode.getText().toString());
    }

    /** Starts the app once, then opens the picker from JS (selectCountryCode) and waits for the list. */
    private CityChooseActivity openPicker() {
        // MainActivity is built once per test; later calls reuse it and only make a new JS call.
        if (app == null) {
            app = Robolectric.buildActivity(MainActivity.class).setup();
        }
        // Each call replaces reply, so checks after a second open see only the second call's
        // outcome.
        reply = JSHost.of(MainApplication.getReactContext()).call("VelmeTiaLoginHelper", "selectCountryCode");
        Intent intent = shadowOf(app.get()).getNextStartedActivity();
        return showPicker(intent);
    }

    private CityChooseActivity showPicker(Intent intent) {
        // setup runs create, start and resume, so the picker is on screen when this returns.
        ActivityController<CityChooseActivity> picker = Robolectric.buildActivity(CityChooseActivity.class, intent).setup();
        pickers.add(picker);
        CityChooseActivity activity = picker.get();
        // Rows fill asynchronously, and the list view may not exist yet, so both are checked.
        Wait.until(() -> {
            PinnedExpandableListView list = activity.findViewById(R.id.expand_able_list_view);
            return list != null && list.getChildCount() > 0;
        });
        return activity;
    }

    private static View waitFor(Supplier<View> find) {
        // A one-slot array carries the found view out of the lambda, which cannot assign a local.
        View[] found = new View[1];
        Wait.until(() -> (found[0] = find.get()) != null);
        return found[0];
    }

    private static void type(CityChooseActivity picker, String text) {
        ((EditText) picker.findViewById(R.id.search_bar_edit)).setText(text);
    }

    /** The shown search row with this name, or null. */
    private static View searchRow(CityChooseActivity picker, String name) {
        RecyclerView results = picker.findViewById(R.id.recycler_view);
        // Before the results view exists there is nothing to find, and the caller's wait keeps
        // polling.
        if (results == null) {
            return null;
        }
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            // Each result row, the no-match row included, must hold a name text view.
            if (name.contentEquals(((TextView) row.findViewById(R.id.name)).getText())) {
                return row;
            }
        }
        return null;
    }

    private static int firstVisibleGroup(PinnedExpandableListView list) {
        // Turns the flat position of the first visible row into its group, whether that row is a
        // header or a country.
        return PinnedExpandableListView.getPackedPositionGroup(
                list.getExpandableListPosition(list.getFirstVisiblePosition()));
    }

    /** The header the list draws over its top rows (a view of its own, not one of its rows). */
    private static String pinnedHeader(PinnedExpandableListView list) throws Exception {
        java.lang.reflect.Field visible = PinnedExpandableListView.class.getDeclaredField("mHeaderVisible");
        visible.setAccessible(true);
        // Fails the test when the list has not marked its header visible, before its text is read.
        assertTrue((Boolean) visible.get(list));
        return ((TextView) pinnedHeaderView(list)).getText().toString();
    }

    private static View pinnedHeaderView(PinnedExpandableListView list) throws Exception {
        java.lang.reflect.Field header = PinnedExpandableListView.class.getDeclaredField("mHeaderView");
        header.setAccessible(true);
        return (View) header.get(list);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
