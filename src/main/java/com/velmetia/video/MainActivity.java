package com.velmetia.video;

import android.os.Bundle;

import com.velmetia.video.base.ReactNativeActivity;
import com.velmetia.video.business.privacy.PrivacyManager;
import com.velmetia.video.net.GlobalConfigRequest;
import com.velmetia.video.net.response.GlobalResult;

/**
 * The launcher: the React Native host, which asks for consent when the server's privacy version is
 * newer than the one agreed to.
 */
public class MainActivity extends ReactNativeActivity {

    /**
     * Whether the floating debug service runs; the service sets it.
     */
    public static boolean isStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalConfigRequest.getConfig(new GlobalConfigRequest.ConfigCallback() {
            @Override
            public void onGlobalConfig(GlobalResult config) {
                // The answer can come after the activity began finishing, and then no dialog
                // shows. A null config prompts nothing, and only a strictly newer version prompts.
                if (config != null && !isFinishing()
                        && config.privacyVersion > PrivacyManager.getPrivacyVersion(MainActivity.this)) {
                    showPrivacyDialog(config.privacyVersion);
                }
            }
        });
    }

    private void showPrivacyDialog(int version) {
        PrivacyManager.showPrivacyDialog(this, version, new PrivacyManager.PrivacyCallback() {
            @Override
            public void onAgree(int version) {
                // The version saved is the one shown, so nothing is asked again until the server
                // raises it.
                PrivacyManager.savePrivacyVersion(MainActivity.this, version);
            }

            @Override
            public void onExit() {
                // Declining consent closes the launcher.
                finish();
            }
        });
    }
}
