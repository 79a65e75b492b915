/*
 * Registers the app's own native modules and view managers with React Native: four bridge modules
 * and the video player view manager. Building the modules also stores the React context in
 * MainApplication.
 */
package com.velmetia.video;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velmetia.video.modules.FYVRCTAPPEvent;
import com.velmetia.video.modules.FYVRCTHttpRequest;
import com.velmetia.video.modules.FYVRCTLoginHelper;
import com.velmetia.video.modules.FYVRCTTeenagerManager;
import com.velmetia.video.modules.FYVRCTVideoPlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own React Native modules and views.
 */
public class CommonPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Stored before any module is constructed, so code that calls
        // MainApplication.getReactContext from a module already sees this context.
        MainApplication.setReactContext(reactContext);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new FYVRCTHttpRequest(reactContext));
        modules.add(new FYVRCTLoginHelper(reactContext));
        modules.add(new FYVRCTAPPEvent(reactContext));
        modules.add(new FYVRCTTeenagerManager(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new FYVRCTVideoPlayerManager(reactContext));
        return managers;
    }
}
