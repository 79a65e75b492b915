package com.velmetia.video.business.privacy;

/**
 * 隐私协议相关常量
 */
public class PrivacyConstant {

    /** 隐私政策地址 */
    public static final String URL_PRIVACY = "https://www.video-app.example/#/private";

    /**
     * 登录协议常量定义
     */
    public interface ILoginServiceAgreement{
        /** 服务协议地址 */
        String VELMETIA_VIDEO_SERVICE_AGREEMENT = "https://www.video-app.example/#/agreement";
    }

}
