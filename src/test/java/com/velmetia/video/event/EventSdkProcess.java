package com.velmetia.video.event;

import android.os.Handler;

import com.velmetia.video.base.VelmeTiaBaseActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The event SDK keeps its state in statics, made once per process. Robolectric runs every test's app
 * in one JVM, so before an app starts this puts that state back as a new process has it: the old
 * sender thread and cache executor stop, the buffer, cache index, launch id, listeners and the base
 * activity's "started" flag are cleared.
 */
public final class EventSdkProcess {

    private EventSdkProcess() {
    }

    public static void startAfresh() {
        // A null owner reads the static field.
        VelmeTiaEventSender sender = (VelmeTiaEventSender) get(VelmeTiaEventSender.class, null, "mInstance");
        if (sender != null) {
            ((Handler) get(VelmeTiaEventSender.class, sender, "mSender")).getLooper().quit();
            set(VelmeTiaEventSender.class, "mInstance", null);
        }
        ((List<?>) get(VelmeTiaEventSender.class, null, "mEventsCache")).clear();
        ExecutorService pool = (ExecutorService) get(VelmeTiaDataCache.class, null, "pool");
        if (pool != null) {
            // shutdownNow also tries to stop running tasks, so an old cache write does not land in
            // the next app's cache.
            pool.shutdownNow();
        }
        set(VelmeTiaDataCache.class, "pool", null);
        set(VelmeTiaDataCache.class, "cacheDir", null);
        set(VelmeTiaDataCache.class, "cacheFileArray", null);
        set(VelmeTiaDataCache.class, "startIndex", 0);
        set(VelmeTiaDataCache.class, "writeCount", 0);
        set(VelmeTiaClickAgent.class, "hasInit", false);
        set(VelmeTiaClickAgent.class, "QuitApp", false);
        set(VelmeTiaClickAgent.class, "LaunchGuid", null);
        set(VelmeTiaClickAgent.class, "appFrontBackListener", null);
        set(VelmeTiaEventSDK.class, "mContext", null);
        set(VelmeTiaBaseActivity.class, "hasInit", false);
        // The manager's singleton itself is kept, so only its listener list is emptied.
        AppFrontBackManager.getInstance().getLeaveAppListeners().clear();
    }

    /**
     * A missing or renamed field fails the test with an AssertionError.
     */
    private static Object get(Class<?> cls, Object owner, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets static fields only: the owner is always null.
     */
    private static void set(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
