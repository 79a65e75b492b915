/*
 * Teenager mode settings screen. onCreate reads the enable state once to set the subtitle and the
 * main button text, and shows the change-password button only when the mode is on. initData
 * decides whether a password exists: it is taken as set when the mode is on, and otherwise read
 * from the cached preference and then corrected from the server. The main button opens the
 * password screen with action 2 or 0 depending on that value and finishes this screen; the change
 * button passes 3 and keeps it open.
 */
package com.velmetia.video.business.teenager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velmetia.video.R;
import com.velmetia.video.base.VelmeTiaBaseActivity;
import com.velmetia.video.business.teenager.TeenagerModeManager;
import com.velmetia.video.business.teenager.net.TeenagerInfoModel;
import com.velmetia.video.event.VelmeTiaClickAgent;
import com.velmetia.video.jump.JumpUtils;
import com.velmetia.video.jump.RouterExtraKey;
import com.velmetia.video.utils.StatusBarUtils;
import com.calterio.muskmelon.callback.SimpleCallBack;
import com.calterio.muskmelon.exception.ApiException;

import java.util.HashMap;
import java.util.Map;

public class TeenagerModeActivity extends VelmeTiaBaseActivity implements View.OnClickListener, RouterExtraKey.TeenagerKey {

    /**
     * Selects the action code passed to the password screen when the main button is tapped.
     */
    private boolean mHasPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager_mode);
        StatusBarUtils.setFakeStatusBarHeight(findViewById(R.id.fakeStatusBar));
        setupClick(R.id.backBtn, this);

        boolean isOpen = TeenagerModeManager.getInstance().isEnable();
        TextView subtitle = setupClick(R.id.subtitle, this);
        TextView modeBtn = setupClick(R.id.modeBtn, this);
        TextView changeBtn = setupClick(R.id.changeBtn, this);
        subtitle.setText(isOpen ? R.string.current_mode_open : R.string.current_mode_close);
        modeBtn.setText(isOpen ? R.string.teenager_mode_close : R.string.teenager_mode_open);
        changeBtn.setVisibility(isOpen ? View.VISIBLE : View.GONE);

        initData(isOpen);
    }

    private void initData(boolean isOpen) {
        // With the mode on, no server query is made and a password is taken as already set.
        if (isOpen) {
            mHasPassword = true;
        } else {
            mHasPassword = TeenagerModeManager.getInstance().readHasPassword();
            // Until this answer arrives, the cached value decides the button's action; on error
            // the cached value stays in use.
            TeenagerModeManager.requestModeInfo(new SimpleCallBack<TeenagerInfoModel>() {
                @Override
                public void onError(ApiException e) {

                }

                @Override
                public void onSuccess(TeenagerInfoModel data) {
                    // The answer may arrive after the screen has closed, and is then ignored.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    // A null response counts as no password. The preference is written only when
                    // the server's value differs from the cached one.
                    boolean hasPassword = (data != null && data.hasPassword);
                    if (mHasPassword != hasPassword) {
                        mHasPassword = hasPassword;
                        TeenagerModeManager.getInstance().saveHasPassword(hasPassword);
                    }
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sends a page-view event each time the screen resumes, not only when it is first created.
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("pn", "青少年模式设置页");
        VelmeTiaClickAgent.sendEvent("page", eventMap);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backBtn) {
            onBackPressed();
        } else if (id == R.id.modeBtn) {
            int action = mHasPassword ? 2 : 0;
            JumpUtils.jumpTeenagerPassword(this, action);
            finish();
        } else if (id == R.id.changeBtn) {
            JumpUtils.jumpTeenagerPassword(this, 3);
        }

    }
}
