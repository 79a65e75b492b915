package com.velmetia.video;

import android.app.Application;

import com.calterio.base.MainSDK;
import com.calterio.video.utils.NetWorkUtil;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private static ReactContext sReactContext;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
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
        MainSDK.init(this);
        // The player's Wi-Fi check and network-change receiver read the network class kept here.
        NetWorkUtil.init(this);
    }
}
