package com.calterio.muskmelon.fenyubiz.util.openudid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenUDIDTest {

    /** A null open_udid would make the request signature throw. */
    @Test
    public void aStoredPlaceholderMacIsReplacedByAGeneratedId() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("velmetia_openudid_prefs", 0);
        prefs.edit().putString("openudid", "02:00:00:00:00:00").commit();

        OpenUDID.syncContext(context, new OpenUDIDExtraGenerator(), true);

        String stored = prefs.getString("openudid", null);
        assertNotNull(OpenUDID.getOpenUDIDInContext());
        assertFalse("02:00:00:00:00:00".equals(stored));
        assertEquals(stored, OpenUDID.getOpenUDIDInContext());
    }
}
