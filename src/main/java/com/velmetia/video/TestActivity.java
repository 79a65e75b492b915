/*
 * Debug screen that shows the teenager-mode manager's enabled, time-lock, duration-lock,
 * usage-time and limit values, and offers buttons for login, logout, clearing app data, switching
 * the server domain and setting the usage limit. The state labels are read once in onCreate. Four
 * buttons share this activity's onClick switch, while the environment button has its own listener.
 * The limit dialog writes new minutes to the manager and then rewrites durationTitle and limitMsg,
 * so those fields must already be bound by onCreate before it runs.
 */
package com.velmetia.video;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velmetia.video.business.login.interfaces.ILoginActionObserver;
import com.velmetia.video.business.teenager.TeenagerModeManager;
import com.velmetia.video.jump.JumpUtils;
import com.velmetia.video.net.common.LogoutDefaultHandle;
import com.velmetia.video.utils.StatusBarUtils;
import com.velmetia.video.utils.toast.MfwToast;
import com.velmetia.video.view.CustomDialog;
import com.calterio.muskmelon.fenyubiz.domain.DomainHelper;
import com.calterio.muskmelon.fenyubiz.login.UniLogin;

import java.io.IOException;

public class TestActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shows the limit in minutes; written in onCreate and again after a valid entry in the limit
     * dialog.
     */
    TextView limitMsg;

    TextView switchEnvView;

    TextView openView;
    TextView timeMsg;
    /**
     * Kept as a field so the limit dialog can rewrite the minutes shown in its title.
     */
    TextView durationTitle;
    TextView durationMsg;
    TextView usingMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        StatusBarUtils.setFakeStatusBarHeight(findViewById(R.id.fakeStatusBar));

        setupClick(R.id.loginBtn);
        setupClick(R.id.logoutBtn);
        setupClick(R.id.clearBtn);
        setupClick(R.id.limitBtn);

        switchEnvView = findViewById(R.id.switchEnvBtn);
        // Shows the stored domain's description once; each tap replaces it with whatever
        // updateCurrentDomain returns, so a tap both changes the environment and reports the new
        // one.
        switchEnvView.setText("当前环境：" + DomainHelper.getCurrentDomainDesc(DomainHelper.getCurrentDomain(this)));
        switchEnvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchEnvView.setText("当前环境：" + DomainHelper.updateCurrentDomain(TestActivity.this));
            }
        });

        boolean open = TeenagerModeManager.getInstance().isEnable();
        openView = findViewById(R.id.openModeMsg);
        // These labels are snapshots taken here; only durationTitle and limitMsg are refreshed
        // later.
        openView.setText(open ? "已开启" : "已关闭");

        boolean timeLock = TeenagerModeManager.getInstance().isTimeLocked();
        timeMsg = findViewById(R.id.timeLockMsg);
        timeMsg.setText(timeLock? "未解锁" : "已解锁");

        boolean durationLock = TeenagerModeManager.getInstance().isDurationLocked();
        durationTitle = findViewById(R.id.durationLockTitle);
        int limitedMinutes = TeenagerModeManager.getInstance().getLimitTime();
        // Uses the same limitedMinutes as limitMsg, so a limit of 30 shows "（30分钟）" in the title
        // and "30分钟" below.
        durationTitle.setText(String.format("是否解锁时长限制（%d分钟）", limitedMinutes));
        durationMsg = findViewById(R.id.durationLockMsg);
        durationMsg.setText(durationLock? "未解锁" : "已解锁");

        usingMsg = findViewById(R.id.usingMsg);
        String usingTime = TeenagerModeManager.getInstance().formatUsingTime();
        // An empty formatted usage time is shown as "0" instead of a blank label.
        usingMsg.setText(TextUtils.isEmpty(usingTime)? "0" : usingTime);

        limitMsg = findViewById(R.id.limitMsg);
        limitMsg.setText(limitedMinutes + "分钟");
    }

    /**
     * Registers this activity as the listener only when the id exists in the layout; returns the
     * view, which may be null, though the callers here ignore it.
     */
    private View setupClick(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the four ids registered in onCreate lead anywhere; any other id matches no case and
        // does nothing.
        switch (v.getId()) {
            case R.id.loginBtn:
                doLogin();
                break;
            case R.id.logoutBtn:
                doLogout();
                break;
            case R.id.clearBtn:
                clearAppData();
                break;
            case R.id.limitBtn:
                showLimitConfig();
                break;
        }
    }

    private void doLogin() {
        // The observer only toasts on success or cancel; no label on this screen changes after
        // login.
        JumpUtils.login(this, new ILoginActionObserver() {
            @Override
            public void onSuccess() {
                MfwToast.show("成功");
            }

            @Override
            public void onCancel() {
                MfwToast.show("取消");
            }
        });
    }

    private void doLogout() {
        UniLogin.logout(new LogoutDefaultHandle(this));
    }

    private void clearAppData() {
        new CustomDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否清除APP数据？")
                .setMessageGravity(Gravity.CENTER)
                .setNegativeButton("取消", null)
                .setPositiveButton("清除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs a shell command in a separate process to clear this package's data.
                        // If the process can't be started, the IOException is only printed and the
                        // user sees nothing.
                        String cmd = "pm clear " + getPackageName();
                        try {
                            Runtime.getRuntime().exec(cmd);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    private void showLimitConfig() {
        // Built in code and handed to the dialog through setView; it is final so the
        // positive-button listener can read it.
        final EditText editText = new EditText(this);
        editText.setBackgroundResource(R.drawable.bg_password_edit);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setImeOptions(EditorInfo.IME_ACTION_GO);
        // Asks for a number-only keyboard, but the text is still checked after the dialog is
        // confirmed.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTextColor(Color.BLACK);
        editText.setGravity(Gravity.CENTER);
        editText.setHint("请输入限制分钟数");
        new CustomDialog.Builder(this)
                .setTitle("配置限制时长")
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        // Checks run in order: empty text, then parse failure, then values of zero
                        // or less. For example, "0" parses but gets the at-least-one-minute toast,
                        // while "45" passes all three.
                        if (TextUtils.isEmpty(text)) {
                            MfwToast.show("请输入限制分钟数");
                            return;
                        }
                        int minutes;
                        try {
                            minutes = Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                            // Too many digits for a number of minutes.
                            MfwToast.show("请输入限制分钟数");
                            return;
                        }
                        if (minutes <= 0) {
                            MfwToast.show("请至少输入1分钟");
                            return;
                        }
                        // The manager is updated before the labels, so the screen only shows a
                        // value that has been saved.
                        TeenagerModeManager.getInstance().setLimitTime(minutes);
                        durationTitle.setText(String.format("是否解锁时长限制（%d分钟）", minutes));
                        limitMsg.setText(minutes + "分钟");
                    }
                }).show();
    }
}
