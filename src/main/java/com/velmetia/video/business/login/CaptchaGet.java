/*
 * Requests a phone verification code and reports its start, success or failure to an
 * OnCaptchaGetCallback. The network callbacks post a CaptchaEventModel into a LiveData that this
 * object observes with the owner's lifecycle. onChanged then unwraps the event and calls the
 * listener on the main thread, and only while the owner is active.
 */
package com.velmetia.video.business.login;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.velmetia.video.business.login.interfaces.OnCaptchaGetCallback;
import com.calterio.muskmelon.callback.SimpleCallBack;
import com.calterio.muskmelon.exception.ApiException;
import com.calterio.muskmelon.fenyubiz.login.request.VerifyCodeRequest;
import com.calterio.video.utils.StringUtils;

/**
 * 验证码获取
 */
public class CaptchaGet implements Observer<CaptchaGet.CaptchaEventModel> {
    /**
     * Carries request results from the network callback to onChanged; postValue lets that callback
     * run on any thread.
     */
    private MutableLiveData<CaptchaEventModel> mLiveData = new MutableLiveData<>();
    private String mCountryAreaCode;
    private String phoneNumber;
    private String mPhone;
    private Context context;

    private OnCaptchaGetCallback listener;

    /**
     * LiveData.observe has to run on the main thread, and the observation ends when the owner is
     * destroyed.
     */
    public CaptchaGet(LifecycleOwner owner, OnCaptchaGetCallback listener) {
        mLiveData.observe(owner, this);
        if (owner instanceof FragmentActivity) {
            context = (FragmentActivity) owner;
        } else if (owner instanceof Fragment) {
            context = ((Fragment) owner).getActivity();
        } else {
            context = null;
        }
        this.listener = listener;
    }

    public void getVerifyCode(String areaCode, String phone) {
        // The number built from the area code and the phone is what gets sent; the two raw parts
        // are kept beside it.
        phoneNumber = StringUtils.getRealPhone(areaCode, phone);
        mCountryAreaCode = areaCode;
        mPhone = phone;
        new VerifyCodeRequest(phoneNumber).getVerifyCode(new SimpleCallBack<Object>() {
            @Override
            public void onError(ApiException e) {
                mLiveData.postValue(new CaptchaEventModel(CaptchaEventModel.CAPTCHA_ERROR, e));
            }

            @Override
            public void onSuccess(Object object) {
                mLiveData.postValue(new CaptchaEventModel(CaptchaEventModel.CAPTCHA_SUCCESS,object));
            }
        });
        // When called on the main thread, this start notice reaches the listener before any
        // result, because postValue defers delivery to a later main-loop turn.
        if (listener != null) {
            listener.onCaptchaGetStart();
        }
    }

    @Override
    public void onChanged(CaptchaEventModel captchaEventModel) {
        if (captchaEventModel == null) {
            return;
        }
        // Posting null clears the stored event so a later re-subscription doesn't replay it; the
        // check above then skips that null.
        mLiveData.postValue(null);
        switch (captchaEventModel.eventStatus) {
            case CaptchaEventModel.CAPTCHA_SUCCESS:
                // A success whose payload isn't a Boolean is dropped silently, as is an error
                // without an ApiException.
                if (listener != null && captchaEventModel.object instanceof Boolean) {
                    listener.onCaptchaGetSuccess((Boolean) captchaEventModel.object);
                }
                break;
            case CaptchaEventModel.CAPTCHA_ERROR:
                if (listener != null && captchaEventModel.object instanceof ApiException) {
                    listener.onCaptchaGetError((ApiException) captchaEventModel.object);
                }
                break;
            default:
                break;
        }
    }

    static class CaptchaEventModel {
        private static final int CAPTCHA_SUCCESS = 1;
        /**
         * Shifting 1 left once gives 2, which keeps the two status codes distinct.
         */
        private static final int CAPTCHA_ERROR = CAPTCHA_SUCCESS << 1;

        int eventStatus;
        Object object;

        CaptchaEventModel(int status, Object object) {
            this.eventStatus = status;
            this.object = object;
        }
    }
}
