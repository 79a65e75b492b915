package com.velmetia.video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The floating debug service that the login screen's hidden gesture starts (DebugUtil). Its
 * overlay comes with the debug panel's issue; here it is only the service the intents name.
 */
public class FloatingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
