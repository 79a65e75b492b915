/*
 * Runs a teenager-mode password screen that sets, confirms, verifies, changes and re-enters a
 * password, all within one activity whose texts and buttons are rewritten for each state. The
 * launching intent gives the starting state. The input view reports each entry through
 * onInputFinish, which stores it and, when entry ends, calls nextAction. nextAction either moves
 * to another state locally or sends the password to the server through TeenagerModeManager, and
 * the callbacks then choose the next state or close the screen. The fields mStatus,
 * mPreviousStatus, mPassword and mConfirmed are shared by these methods, and the confirm step
 * relies on mPreviousStatus to know whether it finishes a first setup or a reset.
 */
package com.velmetia.video.business.teenager.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.velmetia.video.MainApplication;
import com.velmetia.video.R;
import com.velmetia.video.base.VelmeTiaBaseActivity;
import com.velmetia.video.business.teenager.TeenagerModeManager;
import com.velmetia.video.business.teenager.net.TeenagerVerifyModel;
import com.velmetia.video.business.teenager.view.PasswordInputView;
import com.velmetia.video.jump.JumpUtils;
import com.velmetia.video.jump.RouterExtraKey;
import com.velmetia.video.modules.VelmeTiaTeenagerModeEvent;
import com.velmetia.video.utils.StatusBarUtils;
import com.velmetia.video.utils.toast.MfwToast;
import com.calterio.muskmelon.callback.SimpleCallBack;
import com.calterio.muskmelon.exception.ApiException;
import com.calterio.video.utils.NetWorkUtil;

/**
 * Acts as the click listener for the back, next, forget and change buttons, and as the input
 * callback of the password view.
 */
public class TeenagerPasswordActivity extends VelmeTiaBaseActivity implements View.OnClickListener, PasswordInputView.CodeInputCallback,
        RouterExtraKey.TeenagerKey {

    /**
     * Intent extra that carries the starting state; onCreate falls back to STATUS_SET_UP when it
     * is absent.
     */
    private static final String INTENT_STATUS = "intent_status";
    // 首次设置
    private static final int STATUS_SET_UP = 0;
    // 第二次确认
    private static final int STATUS_REPEAT = 1;
    // 输入密码-开/关
    private static final int STATUS_SWITCH = 2;
    // 修改密码
    private static final int STATUS_MODIFY = 3;
    // 设置新密码
    private static final int STATUS_RESET = 4;
    // 限时警告
    private static final int STATUS_DURATION_LIMIT = 5;

    /** 当前视图状态 */
    private int mStatus = -1;
    /**
     * State that came before STATUS_REPEAT, either SET_UP or RESET; goBackStatus returns to it,
     * and modifyPassword uses it to choose between the setup and modify requests.
     */
    private int mPreviousStatus = -1;
    /** 已输入的密码（确认步骤中保留第一次输入） */
    private String mPassword;
    /**
     * Result of comparing the second entry with mPassword; it is only written while in
     * STATUS_REPEAT and only read by nextAction in that state.
     */
    private boolean mConfirmed;

    private View mBackBtn;
    private View mBtnLayout;
    private View mBtnDivider;
    private TextView mTitleView;
    private TextView mMsgView;
    private PasswordInputView mPasswordView;
    private View mForgetBtn;
    private View mChangeBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager_password);
        // 状态栏高度
        StatusBarUtils.setFakeStatusBarHeight(findViewById(R.id.fakeStatusBar));
        setupClick(R.id.nextBtn, this);
        mBackBtn = setupClick(R.id.backBtn, this);
        mForgetBtn = setupClick(R.id.forgetBtn, this);
        mChangeBtn = setupClick(R.id.changeBtn, this);
        mPasswordView = findViewById(R.id.passwordEdit);
        mPasswordView.setInputCallback(this);
        mBtnLayout = findViewById(R.id.bottomLayout);
        mBtnDivider = findViewById(R.id.bottomDivider);
        mTitleView = findViewById(R.id.title);
        mMsgView = findViewById(R.id.message);
        // 初始化参数
        mStatus = getIntent().getIntExtra(INTENT_STATUS, STATUS_SET_UP);
        // Uses the non-restoring path, so the field starts empty whatever the starting state is.
        switchStatus(mStatus);
    }

    /**
     * Read anew on each call, so labels and the open/close choice follow the manager's current
     * state rather than the state at launch.
     */
    private boolean isModeOpen() {
        return TeenagerModeManager.getInstance().isEnable();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.nextBtn:
                // 点击下一步
                nextAction();
                break;
            case R.id.forgetBtn:
                // 输入密码页-忘记密码
                JumpUtils.jumpTeenagerForget(this);
                break;
            // Starts the same activity in STATUS_MODIFY rather than changing the state of this
            // instance.
            case R.id.changeBtn:
                // 输入密码页-修改密码
                JumpUtils.jumpTeenagerPassword(this, STATUS_MODIFY);
                break;
        }
    }

    /**
     * While confirming, the first entry stays in mPassword and the new entry is only compared with
     * it; in every other state the entry replaces mPassword. When ended is true the step is
     * submitted at once, the same as pressing next.
     */
    @Override
    public void onInputFinish(String password, boolean ended) {
        if (mStatus == STATUS_REPEAT) {
            mConfirmed = TextUtils.equals(mPassword, password);
        } else {
            mPassword = password;
        }
        // 输入完成后点击按钮
        if (ended) {
            nextAction();
        }
    }

    private void switchStatus(int status) {
        switchStatus(status, false);
    }

    /**
     * Sets mStatus before touching any view. With restore true the field is refilled from
     * mPassword, which is used when backing out of confirmation so the first entry is kept; with
     * false the field is emptied.
     */
    private void switchStatus(int status, boolean restore) {
        mStatus = status;
        switch (status) {
            case STATUS_SET_UP: // 提示创建密码
                mBackBtn.setVisibility(View.VISIBLE);
                mTitleView.setText(R.string.teenager_setup_password);
                mMsgView.setText(R.string.teenager_setup_password_first);
                mBtnLayout.setVisibility(View.GONE);
                break;
            case STATUS_REPEAT: // 请再次输入密码
                mBackBtn.setVisibility(View.VISIBLE);
                mTitleView.setText(R.string.teenager_confirm_password);
                mMsgView.setText(R.string.teenager_confirm_password_msg);
                mBtnLayout.setVisibility(View.GONE);
                break;
            case STATUS_SWITCH: // 输入密码页
                mBackBtn.setVisibility(View.VISIBLE);
                mTitleView.setText(R.string.teenager_input_password);
                // With the mode on, the message asks for the password to close it and the change
                // button and its divider are hidden; with it off, the message asks to open it and
                // both are shown.
                mMsgView.setText(isModeOpen() ? R.string.teenager_input_password_close : R.string.teenager_input_password_open);
                mBtnLayout.setVisibility(View.VISIBLE);
                mForgetBtn.setVisibility(View.VISIBLE);
                mChangeBtn.setVisibility(isModeOpen() ? View.GONE : View.VISIBLE);
                mBtnDivider.setVisibility(isModeOpen() ? View.GONE : View.VISIBLE);
                break;
            case STATUS_MODIFY: // 修改密码验证页
                mBackBtn.setVisibility(View.VISIBLE);
                mTitleView.setText(R.string.teenager_change_password);
                mMsgView.setText(R.string.teenager_change_password_msg);
                mBtnLayout.setVisibility(View.VISIBLE);
                mForgetBtn.setVisibility(View.VISIBLE);
                mChangeBtn.setVisibility(View.GONE);
                mBtnDivider.setVisibility(View.GONE);
                break;
            case STATUS_RESET: // 重置密码页
                mBackBtn.setVisibility(View.VISIBLE);
                mTitleView.setText(R.string.teenager_setup_password);
                mMsgView.setText(R.string.teenager_setup_password_new);
                mBtnLayout.setVisibility(View.GONE);
                break;
            case STATUS_DURATION_LIMIT: // 限时警告验证
                // Back is hidden but keeps its space, and goBackStatus also ignores back presses
                // in this state, so the system back key cannot leave it either.
                mBackBtn.setVisibility(View.INVISIBLE);
                mTitleView.setText(R.string.teenager_verify_password);
                mMsgView.setText(R.string.teenager_verify_invalid);
                mBtnLayout.setVisibility(View.VISIBLE);
                mForgetBtn.setVisibility(View.VISIBLE);
                mChangeBtn.setVisibility(View.GONE);
                mBtnDivider.setVisibility(View.GONE);
                // When a duration limit is active, the generic message is replaced by a timeout
                // message that carries the manager's limit time.
                if (TeenagerModeManager.getInstance().isDurationLimit()) {
                    mMsgView.setText(getString(R.string.teenager_verify_timeout, TeenagerModeManager.getInstance().getLimitTime()));
                }
                break;
        }
        if (!restore) {
            mPasswordView.clear();
        } else {
            mPasswordView.setPassword(mPassword);
        }
    }

    /**
     * Dispatches on mStatus. Setup and reset only check the entry locally, remember where they
     * came from and move to confirmation. Confirmation submits through modifyPassword. Switch,
     * modify and duration-limit verify the entry against the server.
     */
    private void nextAction() {
        hideInputMethod();
        switch (mStatus) {
            case STATUS_SET_UP:
                if (!checkPassword(mPassword)) {
                    break;
                }
                mPreviousStatus = mStatus;
                switchStatus(STATUS_REPEAT);
                break;
            case STATUS_REPEAT:
                // Example: setup with "1234" moves to REPEAT; typing "1243" leaves mConfirmed
                // false and the mismatch branch runs; typing "1234" again sets it true, and
                // modifyPassword(STATUS_SET_UP) follows.
                if (mConfirmed) {
                    modifyPassword(mPreviousStatus);
                } else {
                    // On a mismatch mPassword keeps the first entry, so only the confirmation is
                    // retyped; mConfirmed is recomputed on the next entry.
                    mTitleView.setText(R.string.teenager_input_password_again);
                    mMsgView.setText(R.string.teenager_input_password_again_msg);
                    mPasswordView.clear();
                }
                break;
            case STATUS_SWITCH:
            case STATUS_MODIFY:
                verifyPassword(mStatus);
                break;
            case STATUS_RESET:
                if (checkPassword(mPassword)) {
                    mPreviousStatus = mStatus;
                    switchStatus(STATUS_REPEAT);
                }
                break;
            case STATUS_DURATION_LIMIT:
                verifyPassword(mStatus);
                break;
        }
    }

    /**
     * Runs at the start of every nextAction; any exception from the input manager is ignored, so a
     * failure here never stops the step.
     */
    public void hideInputMethod() {
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null && manager.isActive()) {
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Rejects only null or empty input, with a toast; no length or content check is made here.
     */
    private boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            MfwToast.show(getString(R.string.teenager_check_password));
            return false;
        }
        return true;
    }

    /**
     * 验证密码
     */
    private void verifyPassword(int status) {
        if (!checkPassword(mPassword)) {
            return;
        }

        if (!NetWorkUtil.netWorkIsAvaliable()) {
            MfwToast.show("网络异常，请检查网络后重试");
            return;
        }

        // The loading overlay appears only after the local and network checks pass, and both
        // callbacks dismiss it.
        showLoadingBlockAnimation();
        TeenagerModeManager.requestVerifyPassword(mPassword, new SimpleCallBack<TeenagerVerifyModel>() {
            @Override
            public void onSuccess(TeenagerVerifyModel teenagerVerifyModel) {
                dismissLoadingAnimation();
                if (teenagerVerifyModel == null) {
                    MfwToast.show("验证失败");
                    return;
                }

                // The modify sign is stored whether or not the password was correct; a later reset
                // reads it back in modifyPassword and sends it with the new password.
                TeenagerModeManager.getInstance().saveModifySign(teenagerVerifyModel.modifySign);
                if (teenagerVerifyModel.isCorrect) {
                    MfwToast.show("验证成功");
                    // MODIFY goes to RESET via switchStatus, which clears the field and with it
                    // mPassword, so the new password must be typed.
                    if (status == STATUS_MODIFY) {
                        // 修改密码
                        switchStatus(STATUS_RESET);
                    } else if (status == STATUS_DURATION_LIMIT) {
                        // 时长模式
                        if (!TeenagerModeManager.getInstance().checkValidTime()) {
                            TeenagerModeManager.getInstance().setTimeLock(false);
                        }
                        if (!TeenagerModeManager.getInstance().checkInTime()) {
                            TeenagerModeManager.getInstance().setDurationLock(false);
                        }
                        VelmeTiaTeenagerModeEvent.sendDisappearEvent(MainApplication.getReactContext());
                        finish();
                    } else {
                        // 开启或关闭青少年模式
                        if (isModeOpen()) {
                            TeenagerModeManager.getInstance().closeMode();
                        } else {
                            TeenagerModeManager.getInstance().openMode();
                        }
                        finish();
                    }
                } else {
                    // Both the field and mPassword are emptied, so pressing next cannot resubmit
                    // the wrong entry.
                    MfwToast.show("密码错误，请重新输入");
                    mPasswordView.clear();
                    mPassword = null;
                }
            }

            @Override
            public void onError(ApiException e) {
                dismissLoadingAnimation();
                MfwToast.show("验证失败，请稍后重试");
            }
        });
    }

    /**
     * The status passed in is mPreviousStatus. SET_UP sends a first password; RESET sends the new
     * password with the stored modify sign; any other value sends nothing.
     */
    private void modifyPassword(int status) {
        if (!checkPassword(mPassword)) {
            return;
        }

        if (!NetWorkUtil.netWorkIsAvaliable()) {
            MfwToast.show("网络异常，请检查网络后重试");
            return;
        }

        if (status == STATUS_SET_UP) {
            // 设置密码
            showLoadingBlockAnimation();
            TeenagerModeManager.requestSetupPassword(mPassword, new SimpleCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    dismissLoadingAnimation();
                    MfwToast.show("密码设置成功");
                    // The settings screen reads this flag before the server's answer arrives.
                    TeenagerModeManager.getInstance().saveHasPassword(true);
                    // After a first setup the user stays here and enters the new password in
                    // STATUS_SWITCH to turn the mode on or off.
                    switchStatus(STATUS_SWITCH);
                }

                @Override
                public void onError(ApiException e) {
                    dismissLoadingAnimation();
                    MfwToast.show("密码设置失败，请稍后重试");
                    // On failure the screen closes instead of returning to the setup step; the
                    // reset request below does the same.
                    finish();
                }
            });
        } else if (status == STATUS_RESET) {
            // 重置密码
            String modifySign = TeenagerModeManager.getInstance().readModifySign();
            showLoadingBlockAnimation();
            TeenagerModeManager.requestModifyPassword(mPassword, modifySign, new SimpleCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    dismissLoadingAnimation();
                    MfwToast.show("密码修改成功");
                    finish();
                }

                @Override
                public void onError(ApiException e) {
                    dismissLoadingAnimation();
                    MfwToast.show("密码修改失败");
                    finish();
                }
            });
        }
    }

    /**
     * Back first tries to step back within the activity and falls through to the default only when
     * goBackStatus declines.
     */
    @Override
    public void onBackPressed() {
        if (!goBackStatus()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when the press is handled. From confirmation it returns to the previous step
     * with the first entry restored; in the duration-limit state it takes the press without doing
     * anything.
     */
    private boolean goBackStatus() {
        boolean goback = false;
        if (mStatus == STATUS_REPEAT) {
            switchStatus(mPreviousStatus, true);
            goback = true;
        } else if (mStatus == STATUS_DURATION_LIMIT) {
            goback = true;
        }
        return goback;
    }

    /**
     * If the activity is destroyed while still in the duration-limit state, the disappear event is
     * sent here as well.
     */
    @Override
    protected void onDestroy() {
        if (mStatus == STATUS_DURATION_LIMIT) {
            VelmeTiaTeenagerModeEvent.sendDisappearEvent(MainApplication.getReactContext());
        }
        super.onDestroy();
    }
}
