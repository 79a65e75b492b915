/*
 * ImageView that shows APNG content through ApngLoader and ties playback to the view's lifecycle.
 * XML attributes give an aspect ratio, whether width or height drives it, an auto-play flag, a
 * source name and a scheme type number. When auto-play is set, the named source starts loading
 * during construction. Each show and setApngUri method wraps a path in a scheme URI and hands it
 * to ApngLoader.loadImage, and the playback controls call ApngLoader's static helpers with this
 * view. Becoming visible restarts a stopped animation, and detaching from the window stops it.
 */
package com.calterio.newapng;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ApngView extends ImageView {
    private String apngUrlName;
    private boolean isAutoPlay;
    private Context context;
    private Paint paint;
    /**
     * -1 means no ratio, and onMeasure then falls back to normal ImageView sizing.
     */
    private float ratio = -1f;
    private boolean baseWidth;
    private int schemeType;

    public ApngView(Context context) {
        super(context);
        init(context, null);
    }

    public ApngView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ApngView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Without attrs the fields keep Java defaults, so isAutoPlay is false and nothing loads; with
     * attrs, autoPlay defaults to true.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.image);
            ratio = a.getFloat(R.styleable.image_ratio, -1);
            baseWidth = a.getBoolean(R.styleable.image_baseWidth, true);
            isAutoPlay = a.getBoolean(R.styleable.image_autoPlay, true);
            apngUrlName = a.getString(R.styleable.image_name);
            // Default type 1 is turned into a Scheme by Scheme.getSchemeType when showApng runs.
            schemeType = a.getInt(R.styleable.image_schemeType, 1);
            a.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(getResources().getColor(R.color.c_7fc55d));
        if (isAutoPlay)
            showApng();
    }

    /**
     * 若没有设置图片，或者需要左右拉伸，可设置该比例。
     */
    public void setRatio(float ratio) {
        // A value of -1 is ignored, so this method cannot turn off a ratio once one is set.
        if (ratio != -1) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the drawable's bounds equal to the whole view after each resize.
        if (getDrawable() != null)
            getDrawable().setBounds(new Rect(0, 0, w, h));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a ratio, the spec sizes are used whatever their mode.
        if (ratio == -1)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // For example, width 300 with ratio 1.5 gives height 200; with baseWidth false, height
            // 200 gives width round(200 × 1.5) = 300.
            if (baseWidth)
                setMeasuredDimension(width, Math.round(width / ratio));
            else setMeasuredDimension(Math.round(height * ratio), height);
        }
    }

    public void showApng(ApngImageLoadListener imageLoadListener, int playCounts) {
        // With no source name it returns before loading, so the listener is never called.
        if (TextUtils.isEmpty(this.apngUrlName))
            return;
        // The stored scheme number picks the Scheme that wraps the name.
        String realScheme = ApngImageHelper.Scheme.getSchemeType(schemeType).wrap(this.apngUrlName);
        ApngLoader.loadImage(realScheme, this, imageLoadListener, playCounts);
    }

    public void showApng(int playCounts) {
        showApng(null, playCounts);
    }

    public void showApng() {
        showApng(null, -1);
    }

    /**
     * Uses playCounts -1 and no listener, so the drawable keeps its own count.
     */
    public void showApngFromNet(String networkUrl) {
        String realScheme = ApngImageHelper.Scheme.NETWORK.wrap(networkUrl);
        ApngLoader.loadImage(realScheme, this, null);
    }

    public void showApngFromNet(String networkUrl, int playCounts) {
        String realScheme = ApngImageHelper.Scheme.NETWORK.wrap(networkUrl);
        ApngLoader.loadImage(realScheme, this, null, playCounts);
    }

    public void showApngFromFile(String fileName) {
        showApngFromFile(fileName, -1);
    }

    public void showApngFromFile(String fileName, int playCounts) {
        if (TextUtils.isEmpty(fileName))
            return;
        String realScheme = ApngImageHelper.Scheme.FILE.wrap(fileName);
        ApngLoader.loadImage(realScheme, this, null, playCounts);
    }

    public void showApngFromAssets(String assetsFileName) {
        showApngFromAssets(assetsFileName, -1);
    }

    public void showApngFromAssets(String assetsFileName, int playCounts) {
        if (TextUtils.isEmpty(assetsFileName))
            return;
        String realScheme = ApngImageHelper.Scheme.ASSETS.wrap(assetsFileName);
        ApngLoader.loadImage(realScheme, this, null, playCounts);
    }

    public void setApngUri(ApngImageHelper.Scheme scheme, String realUri, ApngImageLoadListener listener) {
        setApngUri(scheme, realUri, listener, -1);
    }

    public void setApngUri(ApngImageHelper.Scheme scheme, String realUri, ApngImageLoadListener listener, int playCounts) {
        // A null scheme throws, but an empty URI returns quietly and loads nothing.
        if (scheme == null)
            throw new Resources.NotFoundException("Not fount Apng Scheme Type, Please Check it !");
        if (TextUtils.isEmpty(realUri))
            return;
        String realScheme = scheme.wrap(realUri);
        ApngLoader.loadImage(realScheme, this, listener, playCounts);
    }

    /**
     * Only acts when the view holds a running ApngDrawable.
     */
    public void stopApngView() {
        ApngLoader.stopApngView(this);
    }


    public boolean isApngViewRunning() {
        return ApngLoader.isApngRunning(this);
    }

    /**
     * restart ApngView , tip: when you scroll ListView to showing ApngView,you can call this method
     */
    public void restartApngView() {
        ApngLoader.restart(this);
    }

    /**
     * The listener is attached only if a stopped animation is actually restarted.
     */
    public void restartApngView(ApngPlayListener mListener) {
        ApngLoader.restart(this, mListener);
    }

    public void setApngViewAlpha(int alpha) {
        ApngLoader.setApngViewAlpha(this, alpha);
    }


    public void setApngViewColorFilter(ColorFilter colorFilter) {
        ApngLoader.setApngViewColorFilter(this, colorFilter);
    }

    public String getApngUrlName() {
        return apngUrlName;
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    public int getSchemeType() {
        return schemeType;
    }

    public Bitmap getApngViewFrameBitmap(int index) {
        return ApngLoader.getApngViewFrameBitmap(this, index);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown is true only when this view and all its ancestors are visible and it is attached
        // to a window; the restart does nothing when no ApngDrawable is set.
        if (isShown() && !isApngViewRunning()) {
            restartApngView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animation before the view detaches, so it does not keep running while off
        // screen; becoming visible again restarts it.
        stopApngView();
        super.onDetachedFromWindow();
    }
}
