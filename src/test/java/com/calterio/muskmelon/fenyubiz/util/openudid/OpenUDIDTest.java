/*
 * Checks how OpenUDID settles the id it keeps in the openudid entry of its shared preferences and
 * in a static field. A stored value equal to the given MAC-like string is replaced by a newly made
 * one. An id made when the Android id is not usable survives a simulated restart. Escaped colons
 * in a stored id come back as colons. Each test calls syncContext, then reads
 * getOpenUDIDInContext, and newProcess clears the static field so the next sync must go to the
 * preferences again.
 */
package com.calterio.muskmelon.fenyubiz.util.openudid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class OpenUDIDTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("velmetia_openudid_prefs", 0);

    /** A new process starts with no id in memory. */
    private static void newProcess() throws ReflectiveOperationException {
        // Reflection sets the private static _openUdid to null, so the next syncContext finds no
        // id in memory.
        Field cached = OpenUDID.class.getDeclaredField("_openUdid");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /** A null open_udid would make the request signature throw. */
    @Test
    public void aStoredPlaceholderMacIsReplacedByAGeneratedId() {
        prefs.edit().putString("openudid", "02:00:00:00:00:00").commit();

        OpenUDID.syncContext(context, new OpenUDIDExtraGenerator(), true);

        String stored = prefs.getString("openudid", null);
        assertNotNull(OpenUDID.getOpenUDIDInContext());
        assertFalse("02:00:00:00:00:00".equals(stored));
        // After the sync, the preferences and the id in memory must hold the same new value.
        assertEquals(stored, OpenUDID.getOpenUDIDInContext());
    }

    @Test
    public void anIdGeneratedWithoutAUsableAndroidIdIsTheSameOnTheNextLaunch() throws Exception {
        // The test name calls this Android id not usable; the id made in its place must still
        // persist.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "000000000000abcd");
        newProcess();
        OpenUDID.syncContext(context, new OpenUDIDExtraGenerator(), false);
        String first = OpenUDID.getOpenUDIDInContext();

        // The second sync starts with nothing in memory, so it can only find the first id in the
        // preferences.
        newProcess();
        OpenUDID.syncContext(context, new OpenUDIDExtraGenerator(), false);

        assertNotNull(first);
        assertEquals(first, OpenUDID.getOpenUDIDInContext());
    }

    @Test
    public void escapedColonsInTheStoredIdAreRestored() {
        prefs.edit().putString("openudid", "a1\\x3ab2\\x3ac3").commit();

        OpenUDID.syncContext(context, new OpenUDIDExtraGenerator(), true);

        assertEquals("a1:b2:c3", OpenUDID.getOpenUDIDInContext());
    }
}
