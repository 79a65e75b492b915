/*
 * Shows a small overlay button for as long as the service lives. onCreate adds a square TextView
 * to the window manager and raises MainActivity.isStart, and onDestroy removes the view and lowers
 * the flag. Tapping the button opens TestActivity in a new task. The service cannot be bound.
 */
package com.velmetia.video;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The floating debug service that the login screen's hidden gesture starts (DebugUtil): a small
 * overlay button that opens the debug panel (TestActivity). MainActivity.isStart tells whether it
 * runs.
 */
public class FloatingService extends Service {

    private WindowManager windowManager;
    private TextView floatView;

    @Override
    public void onCreate() {
        super.onCreate();
        MainActivity.isStart = true;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatView = new TextView(this);
        floatView.setText("调试");
        floatView.setTextColor(Color.WHITE);
        floatView.setBackgroundColor(Color.parseColor("#408fff"));
        floatView.setGravity(Gravity.CENTER);
        // 48 dp converted to pixels, used for both sides of the square.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatingService.this, TestActivity.class);
                // A service has no activity task to join, so starting an activity from it needs a
                // new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Not focusable, so key input keeps going to the window below. The overlay window type
        // needs the draw-over-other-apps permission.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(floatView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager.removeView(floatView);
        MainActivity.isStart = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
