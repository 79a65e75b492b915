/*
 * Debug screen that inflates the activity_test layout and passes its fakeStatusBar view to
 * StatusBarUtils to set its height.
 */
package com.velmetia.video.debug;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velmetia.video.R;
import com.velmetia.video.utils.StatusBarUtils;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        StatusBarUtils.setFakeStatusBarHeight(findViewById(R.id.fakeStatusBar));
    }

}
