package com.velmetia.video;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.calterio.muskmelon.fenyubiz.login.UniLogin;
import com.velmetia.video.business.teenager.TeenagerModeManager;

import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import com.velmetia.video.event.EventSdkProcess;

/**
 * The app as the tests boot it: MainApplication, with its API setting (the DomainHelper domain)
 * pointed at an API stand-in started for each test, or at the one named by -Dvelmetia.api.
 */
public class TestApp extends MainApplication {

    private static ApiServer api;

    /** The launcher, with the privacy dialog agreed to. */
    public static MainActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Clicking the positive button agrees, so later screens start past the consent step.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        return main;
    }

    /** The latest toast's text (the app's own toasts carry their own layout). */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // The app's own toasts carry a custom view with messageTv. Other toasts fall back to the
        // shadow's plain text.
        TextView message = toast.getView() == null ? null : toast.getView().findViewById(R.id.messageTv);
        return message == null ? ShadowToast.getTextOfLatestToast() : message.getText().toString();
    }

    /** The stand-in this test's app talks to; null when -Dvelmetia.api names an outside one. */
    public static ApiServer api() {
        return api;
    }

    @Override
    public void onCreate() {
        String url = System.getProperty("velmetia.api");
        if (api != null) {
            api.stop();
            api = null;
        }
        if (url == null) {
            try {
                // Port 0 lets the system pick a free port; the URL below carries the port that was
                // chosen.
                api = ApiServer.start(0, 1);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            url = api.url();
        }
        // The API domain and the event log host (VelmeTiaEventSender) both point at the stand-in.
        getSharedPreferences("velmetia_switch_domain_name", Context.MODE_PRIVATE).edit()
                .putString("velmetia_switch_domain_key", url)
                .putString("velmetia_switch_event_domain_key", url).commit();
        // Every test's app runs in the same JVM: the event SDK's process-wide state starts afresh.
        EventSdkProcess.startAfresh();
        // A device gives every app a native library folder; Fresco's SoLoader reads it.
        getApplicationInfo().nativeLibraryDir = getDir("lib", Context.MODE_PRIVATE).getPath();
        // A device starts the app in a new process; here one JVM runs all tests, so what a new
        // process would not have is cleared: the React context and the login library's once-only
        // init (which would keep the last test's context and login), and the teenager-mode
        // manager (which would keep the last test's lock screen and watch time).
        setReactContext(null);
        try {
            Field context = UniLogin.class.getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, null);
            Field teenager = TeenagerModeManager.class.getDeclaredField("instance");
            teenager.setAccessible(true);
            teenager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Every reset above runs first, so the app's startup sees a clean state, as in a new
        // process.
        super.onCreate();
    }
}
