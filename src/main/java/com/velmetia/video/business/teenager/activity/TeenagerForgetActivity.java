/*
 * Screen that fetches a password-recovery code from the server on tap and shows it in place of the
 * prompt text. requestForgetPwdCode shows a blocking loading animation and starts the request. It
 * keeps the returned Disposable so that onDestroy can cancel a call still pending. The callback
 * sets isForgetCodeValid, which stops repeat fetches once a code is on screen.
 */
package com.velmetia.video.business.teenager.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velmetia.video.R;
import com.velmetia.video.base.VelmeTiaBaseActivity;
import com.velmetia.video.business.teenager.net.ForgetPwdRequest;
import com.velmetia.video.utils.StatusBarUtils;
import com.calterio.muskmelon.callback.SimpleCallBack;
import com.calterio.muskmelon.exception.ApiException;

import io.reactivex.disposables.Disposable;

public class TeenagerForgetActivity extends VelmeTiaBaseActivity implements View.OnClickListener {

    /**
     * Becomes true once a non-empty code is displayed, after which further taps return early;
     * errors and empty answers leave it false so the user can retry.
     */
    private boolean isForgetCodeValid = false;
    private Disposable forgetPwdInfoDisposable;
    private TextView forgetPwdInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager_forget);
        StatusBarUtils.setFakeStatusBarHeight(findViewById(R.id.fakeStatusBar));
        setupClick(R.id.backBtn, this);

        forgetPwdInfo = findViewById(R.id.forgetPwdInfo);
        forgetPwdInfo.setText("点击获取");
        forgetPwdInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestForgetPwdCode();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            onBackPressed();
        }
    }


    private void requestForgetPwdCode() {
        if (isForgetCodeValid) {
            return;
        }
        forgetPwdInfo.setText("获取中...");

        showLoadingBlockAnimation();
        ForgetPwdRequest pwdRequest = new ForgetPwdRequest();
        // The Disposable is kept so that onDestroy can cancel the request if the screen closes
        // before it answers.
        forgetPwdInfoDisposable = pwdRequest.fetchForgetPwdCode(new SimpleCallBack<ForgetPwdRequest.ForgetPwdInfo>() {
            @Override
            public void onError(ApiException e) {
                isForgetCodeValid = false;
                dismissLoadingAnimation();
                if (forgetPwdInfo != null) {
                    forgetPwdInfo.setText("重新获取");
                }
            }

            @Override
            public void onSuccess(ForgetPwdRequest.ForgetPwdInfo data) {
                dismissLoadingAnimation();
                doFetchCodeSuccess(data);
            }
        });
    }

    private void doFetchCodeSuccess(ForgetPwdRequest.ForgetPwdInfo data) {
        // Without the label there is nothing to show the code in, so the fetch counts as not
        // valid.
        if (forgetPwdInfo == null) {
            isForgetCodeValid = false;
            return;
        }
        // A missing response or an empty code is handled like a failure: the label offers a retry
        // and taps stay enabled.
        if (data == null || TextUtils.isEmpty(data.getCode())) {
            isForgetCodeValid = false;
            forgetPwdInfo.setText("重新获取");
            return;
        }
        isForgetCodeValid = true;
        forgetPwdInfo.setText(data.getCode());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (forgetPwdInfoDisposable != null && !forgetPwdInfoDisposable.isDisposed()) {
            forgetPwdInfoDisposable.dispose();
        }
    }


}
