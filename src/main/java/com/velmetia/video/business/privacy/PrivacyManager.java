/*
 * Shows the privacy consent dialog and stores and reads a privacy version number in shared
 * preferences. showPrivacyDialog builds its message with getPrivacyHtmlText, which parses an HTML
 * body and turns its links into in-app clickable spans. It then appends a bold footer with two
 * more hand-placed links. Every link opens WebViewActivity with a page title, and the dialog's
 * buttons forward the outcome to a PrivacyCallback.
 */
package com.velmetia.video.business.privacy;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.velmetia.video.business.web.WebViewActivity;
import com.velmetia.video.utils.sp.PrefUtil;
import com.velmetia.video.view.CustomDialog;

/**
 * 隐私协议操作方法
 */
public class PrivacyManager {

    /** 保存指定版本 */
    public static void savePrivacyVersion(Context context, int version){
        // Stored under the "velmetia_video" preference file with key "privacy_version".
        PrefUtil.setIntPref(context, "velmetia_video", "privacy_version", version);
    }
    /** 获取保存的隐私版本 */
    public static int getPrivacyVersion(Context context){
        // Returns -1 when no version has been saved yet.
        return PrefUtil.getIntPref(context, "velmetia_video", "privacy_version", -1);
    }

    /**
     * The dialog can't be cancelled, so it closes only through its two buttons. It doesn't save
     * the version itself; onAgree just receives it. With a null callback both buttons skip the
     * callback.
     */
    public static void showPrivacyDialog(Context context, int version, PrivacyCallback callback){
        new CustomDialog.Builder(context)
                .setCancelable(false)
                .setMessageLinked(true)
                .setTitle("温馨提示")
                .setMessage(getPrivacyHtmlText(context), 14)
                .setNegativeButton("不同意并退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null){
                            callback.onExit();
                        }
                    }
                })
                .setPositiveButton("我同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null){
                            callback.onAgree(version);
                        }
                    }
                })
                .show();
    }

    private static CharSequence getPrivacyHtmlText(Context context){
        // Legacy-mode parsing turns each anchor into a URLSpan and the font and b tags into color
        // and bold spans.
        Spanned htmlText =  Html.fromHtml("感谢您信任并使用星云的产品和服务。我们将通过<a href=\""+PrivacyConstant.URL_PRIVACY+"\">《隐私政策》</a>帮助您了解我们收集、使用、存储和共享个人信息的情况，请您仔细阅读并充分理解<a href=\""+PrivacyConstant.URL_PRIVACY+"\">《隐私政策》</a>的所有条款。<br>" +
                "1、为了给您提供更好的服务，我们可能会申请获取您的设备信息权限、存储权限、其他权限：<br>" +
                "<font color='#000000'><b>【设备信息权限】</b></font>：用于关联您的星云账号，为您提供账号相关的安全服务；<br>" +
                "<font color='#000000'><b>【存储权限】</b></font>：用于正常启动星云APP；<br>" +
                "<font color='#000000'><b>【其他权限】</b></font>：本地网络权限，用于提供视频资源展示以及请求网络服务等功能；<br>" +
                "2、我们收集和使用您个人信息的方式；<br>" +
                "3、明确告知您账户注销的渠道；<br>" +
                "4、您的个人信息存储期限及超期处理方式；<br>" +
                "5、我们会采取业内先进的安全措施保护您的信息安全。<br>" +
                "您点击<font color='#000000'><b>【同意】</b></font>，即表示您已阅读并同意上述协议条款，星云将尽全力保障您的合法权益并继续为您提供优质的产品和服务；如您点击<font color='#000000'><b>【不同意】</b></font>，将可能导致无法继续使用我们的产品和服务。", Html.FROM_HTML_MODE_LEGACY);
        // A mutable copy is needed to swap spans in place.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(htmlText);

        // Only URL spans touching the first 164 characters are collected; both anchors sit in the
        // opening sentence, well inside that range.
        final URLSpan[] urlSpans = spannableStringBuilder.getSpans(0,164, URLSpan.class);
        final int numOfSpans = (urlSpans != null) ? urlSpans.length : 0;
        for (int i = 0; i < numOfSpans; ++i) {
            final URLSpan urlSpan = urlSpans[i];
            final int spanStart = spannableStringBuilder.getSpanStart(urlSpan);
            final int spanEnd = spannableStringBuilder.getSpanEnd(urlSpan);
            final String url = urlSpan.getURL();
            // The URLSpan is removed and a ClickableSpan is set over the same start and end, so a
            // tap opens the page in WebViewActivity instead of using the URLSpan's default
            // handling.
            spannableStringBuilder.removeSpan(urlSpan);
            spannableStringBuilder.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link is blue and has no underline, on top of the default clickable
                    // styling from super.
                    ds.setColor(Color.parseColor("#4d97ff"));
                    ds.setUnderlineText(false);
                }
                @Override
                public void onClick(View widget) {
                    WebViewActivity.open(context, "隐私政策", url);
                }
            }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        // The link positions below are fixed character offsets, so editing this footer text means
        // recomputing them.
        SpannableStringBuilder builder = new SpannableStringBuilder("您可通过阅读完整版《星云视频服务协议》及《隐私政策》了解详尽条款内容。");
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end take the black color too.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")),0,builder.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //"《星云视频服务协议》"被点击的位置
        builder.setSpan(new ClickableSpan() {

            // Covers indices 9 to 18: the nine characters before the opening bracket put it at 9,
            // and the bracketed service-agreement title is ten characters long.
            @Override
            public void onClick(View widget) {

                WebViewActivity.open(context, "星云视频服务协议", PrivacyConstant.ILoginServiceAgreement.VELMETIA_VIDEO_SERVICE_AGREEMENT);
            }

            @Override
            public void updateDrawState(TextPaint ds) {

                ds.setColor(Color.parseColor("#4d97ff"));
                ds.setUnderlineText(false);
            }
        },9,19,Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        //"《隐私政策》"被点击的位置
        builder.setSpan(new ClickableSpan() {

            // Covers indices 20 to 25: the connecting character sits at 19, and the bracketed
            // privacy title takes the next six.
            @Override
            public void updateDrawState(TextPaint ds) {

                ds.setColor(Color.parseColor("#4d97ff"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

                WebViewActivity.open(context, "隐私政策", PrivacyConstant.URL_PRIVACY);
            }
        },20,26,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The newline keeps the footer on its own line; the returned object is the body builder
        // with the footer appended.
        return spannableStringBuilder.append("\n").append(builder);
    }

    /**
     * onAgree receives the version passed to showPrivacyDialog; onExit is called for the decline
     * button.
     */
    public interface PrivacyCallback{
        void onAgree(int version);
        void onExit();
    }

}
