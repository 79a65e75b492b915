package com.velmetia.video;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calterio.base.MainSDK;
import com.calterio.muskmelon.Muskmelon;
import com.calterio.muskmelon.fenyubiz.DataInitial;
import com.calterio.muskmelon.fenyubiz.base.VelmeTiaBaseHeaders;
import com.calterio.muskmelon.fenyubiz.cookie.VelmeTiaCookieManager;
import com.calterio.muskmelon.fenyubiz.domain.DomainHelper;
import com.calterio.muskmelon.fenyubiz.net.interceptor.VelmeTiaHeaderInterceptor;
import com.calterio.muskmelon.fenyubiz.net.interceptor.VelmeTiaQueryParamsInterceptor;
import com.calterio.muskmelon.fenyubiz.net.interceptor.VelmeTiaSignInterceptor;
import com.calterio.muskmelon.fenyubiz.net.interceptor.VelmeTiaTokenInterceptor;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.calterio.video.utils.NetWorkUtil;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.shell.MainReactPackage;
import com.velmetia.video.business.teenager.TeenagerModeManager;
import com.velmetia.video.event.AppFrontBackManager;
import com.velmetia.video.event.VelmeTiaEventSDK;
import com.velmetia.video.net.common.TokenErrorDefaultHandle;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Static, so it lasts as long as the process. It stays null until CommonPackage creates the
     * modules.
     */
    private static ReactContext sReactContext;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected boolean getUseDeveloperSupport() {
            // Developer support is off, so the bundled JS is used, with no dev menu or packager.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // CommonPackage must stay in this list, since its createNativeModules sets the React
            // context.
            return Arrays.<ReactPackage>asList(new MainReactPackage(), new CommonPackage());
        }
    };

    /**
     * The context of the running React instance; {@link CommonPackage} sets it when the instance
     * creates its modules, before any instance listener hears of it.
     */
    public static ReactContext getReactContext() {
        return sReactContext;
    }

    static void setReactContext(ReactContext reactContext) {
        sReactContext = reactContext;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised before anything else; DPIUtil.dip2px(float) reads the density stored here.
        MainSDK.init(this);
        // The flag is true only for a debuggable build.
        DataInitial.init(this, versionName(), (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        Fresco.initialize(this);
        // The HTTP library: the API domain from the app's setting, the common headers and cookies,
        // then the common params, their signature, the token header and the token-error check, in that order.
        Muskmelon.init(this);
        Muskmelon.setBaseUrl(DomainHelper.getCurrentDomain(this));
        Muskmelon.addCommonHeaders(new VelmeTiaBaseHeaders());
        Muskmelon.setCookieStore(new VelmeTiaCookieManager(this));
        Muskmelon.addInterceptor(new VelmeTiaQueryParamsInterceptor());
        Muskmelon.addInterceptor(new VelmeTiaSignInterceptor());
        Muskmelon.addInterceptor(new VelmeTiaHeaderInterceptor());
        Muskmelon.addInterceptor(new VelmeTiaTokenInterceptor(new TokenErrorDefaultHandle(this)));
        // The player's Wi-Fi check and network-change receiver read the network class kept here.
        NetWorkUtil.init(this);
        // Teenager mode: its prefs (on/off, locks, limit, the day's usage) are read with this context.
        TeenagerModeManager.getInstance().init(this);
        // Analytics: the event SDK's cache and sender (the first activity starts it); the app's
        // leaving (last started activity stopped) and coming back are told to the front/back
        // listeners, where the SDK flushes its events.
        VelmeTiaEventSDK.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Counts started minus stopped activities. Lifecycle callbacks come on the main
            // thread, so the plain int needs no locking.
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the step from 0 to 1 reports front. Opening B over A counts 1, 2, then 1
                // when A stops, and reports nothing.
                if (started++ == 0) {
                    for (AppFrontBackManager.AppFrontBackListener listener : AppFrontBackManager.getInstance().getLeaveAppListeners()) {
                        listener.onAppFront();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Only the stop that brings the count back to 0 reports background.
                if (--started == 0) {
                    for (AppFrontBackManager.AppFrontBackListener listener : AppFrontBackManager.getInstance().getLeaveAppListeners()) {
                        listener.onAppBackground();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // DataInitial then gets an empty version name.
            return "";
        }
    }
}
