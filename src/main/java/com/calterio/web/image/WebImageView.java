/*
 * Android image view that loads pictures through Fresco from web URLs, local files and resources,
 * and keeps styling that was set before its hierarchy existed. During construction the hierarchy
 * is inflated from Fresco's layout attributes, then this view's own styleable attributes, then
 * values that setters cached while mInitialised was false. Each load passes through isSameUrl,
 * which records the source string in mUrl and skips a repeat of it. The view then releases the old
 * controller and installs a new one built from an ImageRequest, registering itself as controller
 * listener and forwarding events to an optional external listener. Web images are built either on
 * the calling thread or, when the static async flag is set, on the computation scheduler through a
 * shared observable, with the controller installed on the main thread.
 */
package com.calterio.web.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchyInflater;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class WebImageView extends GenericDraweeView implements ControllerListener<ImageInfo> {
    public static final String TAG = WebImageView.class.getSimpleName();
    /**
     * Values of the defaultBitmapScaleType XML attribute, mapped to placeholder scale types in
     * setDefaultBitmapScaleType; any other value, including the attribute default 0, leaves the
     * placeholder scale type untouched.
     */
    public static final int D_FIT_XY = 1, D_CENTER = 2, D_CENTER_CROP = 3;
    public static final String RES_SCHEME = "res:///";
    /**
     * Static, so setAsyncRequest switches every instance between the synchronous and the
     * observable-based web path at once.
     */
    private static Boolean asyncRequest = Boolean.FALSE;
    /**
     * Corner radius in pixels; setRadius overwrites it from a dp value.
     */
    protected int mRadiusPx = 20;
    /**
     * Last source string recorded by isSameUrl or the web request methods; null means no following
     * request is skipped as a repeat.
     */
    private String mUrl;
    /**
     * False only while the superclass constructor runs; init sets it right afterwards, so setters
     * called earlier cache their value in the default fields below instead of touching a hierarchy
     * that is not built yet.
     */
    private boolean mInitialised = false;
    /**
     * This and the following default fields hold values given before the hierarchy is built;
     * initDefaultAttr applies each one that is set to the builder once and then resets it.
     */
    private RoundingParams defaultRoundingParams;
    private int defaultBitmapId = 0;
    private ColorFilter defaultActualColorFilter;
    private ControllerListener onControllerListener;
    private ImageView.ScaleType defaultActualScaleType;
    private ScalingUtils.ScaleType defaultActualScalingType;
    private ScalingUtils.ScaleType defaultPlaceHolderScaleType;
    /**
     * Fade duration from the fadeDuration attribute or from setFadeDuration before init; -1 means
     * none. getHttpImageBuilder also reads it and falls back to 300 ms when it is negative.
     */
    private int defaultDurationMs;
    /**
     * Becomes true for good once buildImageDecodeOptions sees rounding params, so every later
     * request decodes only the first frame.
     */
    private boolean forceGifToBitmap = false;
    /**
     * Created lazily by initImagePublishObservable and reused; each subscription rebuilds a
     * controller builder from imageUrlRequest.
     */
    private Observable<AbstractDraweeControllerBuilder> imagePublishObservable;
    /**
     * Subscription for the newest async request; disposing it before the next one keeps an older,
     * slower result from replacing a newer image.
     */
    private Disposable imageRequestDisposable = null;
    /**
     * Arguments of the latest async request, written on the main thread and read by
     * getHttpImageBuilder on the computation scheduler.
     */
    private ImageUrlRequest imageUrlRequest;
    /**
     * Passed to every controller builder, so a change affects only images requested afterwards.
     */
    private boolean autoPlayAnimations = true;

    public WebImageView(Context context) {
        super(context);
        init();
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebImageView(Context context,
                        AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public WebImageView(Context context,
                        AttributeSet attrs,
                        int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs after super(...) returns in each constructor, ending the period in which setters only
     * cache values.
     */
    private void init() {
        mInitialised = true;
    }

    public void setAutoPlayAnimations(boolean enable) {
        autoPlayAnimations = enable;
    }

    /**
     * Takes effect on the next web request of any instance; requests already issued keep the path
     * they took.
     */
    public static void setAsyncRequest(boolean async) {
        asyncRequest = async;
    }

    @Override
    protected void inflateHierarchy(Context context, AttributeSet attrs) {
        // The hierarchy is built in three layers, Fresco's XML attributes, then this view's custom
        // attributes, then values cached by setters, so a later layer overrides an earlier one for
        // the same setting.
        GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyInflater.inflateBuilder(context, attrs);
        initCustomAttr(context, attrs, builder);
        initDefaultAttr(builder);
        // for those methods which can't be inflated from layout.xml
        setAspectRatio(builder.getDesiredAspectRatio());
        setHierarchy(builder.build());
    }

	/* you can add image attrs in your custom WebImageView subclass if you like with extend this method */
    protected void initChildCustomAttr(Context context, AttributeSet attrs, GenericDraweeHierarchyBuilder builder) {

    }

    /**
     * Sentinels mark attributes absent from XML: -1 for ratio and fade duration, 0 for the
     * placeholder and its scale type, -2 for actualImageScaleType.
     */
    private void initCustomAttr(Context context, AttributeSet attrs, GenericDraweeHierarchyBuilder builder) {
        TypedArray customAttr = context.obtainStyledAttributes(attrs, R.styleable.image);
        float ratio = customAttr.getFloat(R.styleable.image_ratio, -1);
        // Falls back to the field, which holds an id cached by a setter before init, else 0.
        int defaultBitmapId = customAttr.getResourceId(R.styleable.image_defaultBitmap,
                this.defaultBitmapId);
        int defaultBitmapScaleType = customAttr.getInt(R.styleable.image_defaultBitmapScaleType,
                0);
        // Stored rather than applied; initDefaultAttr applies a non-negative value and then resets
        // it to -1.
        defaultDurationMs = customAttr.getInt(R.styleable.image_fadeDuration, -1);
        TypedArray presetAttr = context.obtainStyledAttributes(attrs,
                com.facebook.drawee.R.styleable.GenericDraweeHierarchy);
        int actualImageScaleType = presetAttr.getInt(
                com.facebook.drawee.R.styleable.GenericDraweeHierarchy_actualImageScaleType, -2);

		/* use default build args */
        setDefaultBitmapScaleType(builder, defaultBitmapScaleType);

        if (defaultBitmapId != 0) {
            builder.setPlaceholderImage(defaultBitmapId);
        }
        if (ratio != -1) {
            builder.setDesiredAspectRatio(ratio);
        }
        // The view's ImageView scale type is mapped onto the builder only when XML names no Fresco
        // scale type, so an explicit actualImageScaleType wins.
        if (actualImageScaleType == -2) {
            setScaleType(builder, getScaleType());
        }

        // Called after this class's attributes are applied, so a subclass can override them on the
        // same builder.
        initChildCustomAttr(context, attrs, builder);

        // Both arrays are recycled only after every read, as TypedArray requires.
        customAttr.recycle();
        presetAttr.recycle();
    }

    /**
     * Order matters where two fields target the same setting: defaultActualScaleType is mapped
     * first and defaultActualScalingType is applied after it, so the latter wins when both were
     * cached.
     */
    private void initDefaultAttr(GenericDraweeHierarchyBuilder builder) {
        if (defaultRoundingParams != null) {
            builder.setRoundingParams(defaultRoundingParams);
            defaultRoundingParams = null;
        }
        // A cached 0 disables fading; -1 means nothing was cached.
        if (defaultDurationMs > -1) {
            builder.setFadeDuration(defaultDurationMs);
            defaultDurationMs = -1;
        }
        if (defaultActualColorFilter != null) {
            builder.setActualImageColorFilter(defaultActualColorFilter);
            defaultActualColorFilter = null;
        }
        // Applied after initCustomAttr, so a placeholder cached by setDefaultBitmap or
        // setPlaceHolderImage replaces one from XML.
        if (defaultBitmapId > 0) {
            builder.setPlaceholderImage(defaultBitmapId);
            defaultBitmapId = 0;
        }
        if (defaultActualScaleType != null) {
            setScaleType(builder, defaultActualScaleType);
            defaultActualScaleType = null;
        }
        if (defaultActualScalingType != null) {
            builder.setActualImageScaleType(defaultActualScalingType);
            defaultActualScalingType = null;
        }
        if (defaultPlaceHolderScaleType != null) {
            builder.setPlaceholderImageScaleType(defaultPlaceHolderScaleType);
            defaultPlaceHolderScaleType = null;
        }
    }

    /**
     * -1 is treated as unset, matching the ratio attribute's default; any other value, including 0
     * or a negative one, goes to setAspectRatio.
     */
    public void setRatio(float ratio) {
        if (ratio != -1) {
            this.setAspectRatio(ratio);
        }
    }

    /**
     * If set {@code true}, animated images are decoded as static images (first frame only).
     * <br>
     * A hierarchy with rounding params always forces static images.
     */
    @SuppressWarnings("JavadocReference")
    public void setForceGifToBitmap(boolean forceGifToBitmap) {
        this.forceGifToBitmap = forceGifToBitmap;
    }

    /**
     * set the radius of round corner
     *
     * @param radius radius in dp
     */
    public void setRadius(int radius) {
        // Converts dp to pixels with truncation: 3 dp at density 1.5 gives 4.5, stored as 4.
        mRadiusPx = (int) (radius * getContext().getResources().getDisplayMetrics().density);
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(mRadiusPx);
        // Before init this is only cached, so the radius takes effect when the hierarchy is
        // inflated.
        setRoundingParams(roundingParams);
    }

    public void setRoundingParams(RoundingParams roundingParams) {
        if (!mInitialised) {
            defaultRoundingParams = roundingParams;
            return;
        }
        if (getHierarchy() != null) {
            getHierarchy().setRoundingParams(roundingParams);
        }
    }

    public RoundingParams getRoundingParams() {
        if (getHierarchy() != null) {
            return getHierarchy().getRoundingParams();
        }
        return null;
    }

    /**
     * After init only the live hierarchy changes; defaultDurationMs keeps its value.
     */
    public void setFadeDuration(int durationMs) {
        if (!mInitialised) {
            defaultDurationMs = durationMs;
            return;
        }
        if (getHierarchy() != null) {
            getHierarchy().setFadeDuration(durationMs);
        }
    }

    @SuppressWarnings(value = {"WeakerAccess", "unused"})
    public void change2GrayImage(boolean isGray) {
        if (isGray) {
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 turns the matrix into grayscale; passing false removes any color
            // filter, including one set directly through setActualImageColorFilter.
            cm.setSaturation(0);
            ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cm);
            setActualImageColorFilter(grayColorFilter);
        } else {
            setActualImageColorFilter(null);
        }
    }

    public void setActualImageColorFilter(ColorFilter colorFilter) {
        if (!mInitialised) {
            defaultActualColorFilter = colorFilter;
            return;
        }
        if (getHierarchy() != null) {
            getHierarchy().setActualImageColorFilter(colorFilter);
        }
    }

    public void setImageUrl(String url) {
        if (isHttpScheme(url)) {
            requestHttpImage(url);
        } else {
            setImagePath(url);
        }
    }

    /**
     * load web image and it's thumbnail
     *
     * @param url          web image url
     * @param thumbnailUrl web image's thumbnail url
     */
    @SuppressWarnings(value = "unused")
    public void setImageUrl(String url, String thumbnailUrl) {
        // Skips the scheme check, so url is always requested as a web image, with thumbnailUrl as
        // the low-resolution request.
        requestHttpImage(url, thumbnailUrl, null);
    }

    /**
     * valid scheme:http https and file
     * */
    public void setImageUrl(String url, Postprocessor processor) {
        if (isFileScheme(url)) {
            setImageFile(url, getWidth(), getHeight(), processor);
        } else {
            requestHttpImage(url, null, processor);
        }
    }

    /**
     * Records imageUrl in mUrl when it differs and returns true for a repeat, so two calls with
     * "a.jpg" in a row load once. null never counts as the same, since mUrl must be non-null to
     * match.
     */
    private boolean isSameUrl(String imageUrl) {
        boolean isSame = mUrl != null && mUrl.equals(imageUrl);
        if (!isSame) {
            mUrl = imageUrl;
        }
        return isSame;
    }

    @SuppressWarnings(value = {"BooleanMethodIsAlwaysInverted", "WeakerAccess"})
    private boolean isHttpScheme(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    @SuppressWarnings(value = {"BooleanMethodIsAlwaysInverted", "WeakerAccess"})
    private boolean isLocalScheme(String url) {
        return url != null && (isFileScheme(url)
                || isContentScheme(url)
                || isAssetScheme(url));
    }

    @SuppressWarnings(value = {"BooleanMethodIsAlwaysInverted", "WeakerAccess"})
    private boolean isFileScheme(String url) {
        // A bare absolute path such as "/sdcard/a.jpg" counts as a file too; requestLocalImage
        // turns it into a file URI.
        return url != null && (url.startsWith("file://") || url.startsWith("/"));
    }

    @SuppressWarnings(value = {"BooleanMethodIsAlwaysInverted"})
    private boolean isContentScheme(String url) {
        return url != null && url.startsWith("content://");
    }

    @SuppressWarnings(value = {"BooleanMethodIsAlwaysInverted"})
    private boolean isAssetScheme(String url) {
        return url != null && url.startsWith("asset://");
    }

    public void setImagePath(String filePath) {
        setImagePath(filePath, null);
    }

    public void setImagePath(String filePath, Postprocessor processor) {
        // Passes the view's width and height, which are 0 before layout; requestLocalImage then
        // requests no resizing.
        setImageFile(filePath, getWidth(), getHeight(), processor);
    }

    public void setImagePath(String filePath,
                             int destWidth,
                             int destHeight,
                             Postprocessor processor) {
        requestLocalImage(filePath, destWidth, destHeight, processor);
    }

    public void setImageFile(String filePath, int destWidth, int destHeight) {
        setImageFile(filePath, destWidth, destHeight, null);
    }

    /**
     * if destWidth &lt;=0 || destHeight &lt;=0, width and height will set to the view size
     */
    @SuppressWarnings(value = {"WeakerAccess"})
    public void setImageFile(String filePath,
                             int destWidth,
                             int destHeight,
                             Postprocessor processor) {
        requestLocalImage(filePath, destWidth, destHeight, processor);
    }

    /**
     * An empty or null path still builds a controller, with no image request; reset relies on this
     * by passing "".
     */
    private void requestLocalImage(String filePath,
                                   int destWidth,
                                   int destHeight,
                                   Postprocessor processor) {
        if (isSameUrl(filePath)) {
            return;
        }
        ImageRequest localRequest = null;
        if (!TextUtils.isEmpty(filePath)) {
            Uri localUri = Uri.parse(filePath);
            if (localUri.getScheme() == null) {
                localUri = Uri.fromFile(new File(filePath));
            }
            // The old controller is released before the new one is built, and is still handed to
            // setOldController so Fresco can reuse it.
            tryReleaseOldFetch();
            ImageRequestBuilder localRequestBuilder = ImageRequestBuilder.newBuilderWithSource(localUri);
            // Explicit size first, then the view size if laid out; with neither, no resizing.
            // Example: 0×0 requested on a 200×100 view resizes to 200×100.
            if (destWidth > 0 && destHeight > 0) {
                localRequestBuilder.setResizeOptions(new ResizeOptions(destWidth, destHeight));
            } else if (getWidth() > 0 && getHeight() > 0) {
                localRequestBuilder.setResizeOptions(new ResizeOptions(getWidth(), getHeight()));
            }
            localRequestBuilder.setImageDecodeOptions(buildImageDecodeOptions());
            // Local thumbnails may show first, and EXIF rotation is applied to the decoded image.
            localRequestBuilder.setLocalThumbnailPreviewsEnabled(true);
            localRequestBuilder.setAutoRotateEnabled(true);
            localRequestBuilder.setPostprocessor(processor);
            localRequest = localRequestBuilder.build();
        }
        // A controller is built only when Fresco has been initialised; otherwise the call has no
        // further effect.
        if (Fresco.getDraweeControllerBuilderSupplier() != null) {
            AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setImageRequest(localRequest).setOldController(getController());
            builder.setControllerListener(this).setAutoPlayAnimations(autoPlayAnimations);
            AbstractDraweeController draweeController = builder.build();
            // set DraweeController
            setController(draweeController);
        }
    }

    private void requestHttpImage(String imageUrl) {
        requestHttpImage(imageUrl, null, null);
    }

    private void requestHttpImage(String imageUrl,
                                  String thumbnailUrl,
                                  Postprocessor processor) {
        // A repeated URL returns before either path, so the async branch is not resubscribed for
        // it.
        if (isSameUrl(imageUrl)) {
            return;
        }
        if (asyncRequest) {
            requestHttpImageAsync(imageUrl, thumbnailUrl, processor);
        } else {
            requestHttpImageSync(imageUrl, thumbnailUrl, processor);
        }
    }

    private void requestHttpImageAsync(String imageUrl,
                                       String thumbnailUrl,
                                       Postprocessor processor) {
        // Captured before setController(null) so the builder delivered later can still reuse it.
        final DraweeController oldController = getController();
        mUrl = imageUrl;
        tryReleaseOldFetch();
        // Detaches the controller while the builder is prepared off the main thread.
        setController(null);
        if (imagePublishObservable == null) {
            initImagePublishObservable();
        }
        // Drops a pending result of an earlier request so it cannot install a controller for a
        // stale URL after this one.
        if (imageRequestDisposable != null) {
            imageRequestDisposable.dispose();
        }
        // Written before subscribe, which starts getHttpImageBuilder reading it.
        imageUrlRequest = new ImageUrlRequest(imageUrl, thumbnailUrl, processor);
        imageRequestDisposable = imagePublishObservable.subscribe(new Consumer<AbstractDraweeControllerBuilder>() {
            @Override
            public void accept(AbstractDraweeControllerBuilder builder) throws Exception {
                if (builder != null) {
                    builder.setOldController(oldController);
                    AbstractDraweeController draweeController = builder.build();
                    setController(draweeController);
                }
            }
        });
    }


    /**
     * Builds the same requests as the async path on the calling thread: resizing to the view size
     * only when laid out, and a thumbnail request with the decode options but no postprocessor or
     * resizing.
     */
    private void requestHttpImageSync(String imageUrl, String thumbnailUrl, Postprocessor processor) {
        mUrl = imageUrl;
        // release old bitmap resources
        tryReleaseOldFetch();
        // request http image
        ImageRequest httpRequest = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            // The URL is parsed as given: decoding it whole would change what its escaped
            // reserved characters mean.
            Uri httpUri = Uri.parse(imageUrl);
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(httpUri)
                    .setImageDecodeOptions(buildImageDecodeOptions())
                    .setPostprocessor(processor);
            if (getWidth() > 0 && getHeight() > 0) {
                requestBuilder.setResizeOptions(new ResizeOptions(getWidth(), getHeight()));
            }
            httpRequest = requestBuilder.build();
        }
        ImageRequest thumbnailRequest = null;
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            Uri thnUri = Uri.parse(thumbnailUrl);
            thumbnailRequest = ImageRequestBuilder.newBuilderWithSource(thnUri)
                    .setImageDecodeOptions(buildImageDecodeOptions()).build();
        }
        if (Fresco.getDraweeControllerBuilderSupplier() != null) {
            AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            // Unlike the async path, the current controller is passed here directly, since it is
            // still installed.
            builder.setLowResImageRequest(thumbnailRequest)
                    .setImageRequest(httpRequest)
                    .setRetainImageOnFailure(true)
                    .setOldController(getController())
                    .setControllerListener(this)
                    .setAutoPlayAnimations(autoPlayAnimations);

            AbstractDraweeController draweeController = builder.build();
            // set DraweeController
            setController(draweeController);
        }
    }

    /**
     * Runs on the computation scheduler and reads the latest imageUrlRequest. It reads getWidth
     * from that thread and posts its hierarchy change to the main thread.
     */
    private AbstractDraweeControllerBuilder getHttpImageBuilder() {
        // request http image
        ImageRequest httpRequest = null;
        // Both requests mirror requestHttpImageSync; what differs is the cache check that picks
        // the fade and that the old controller is left for the subscriber to set.
        ImageRequest thumbnailRequest = null;
        String httpImageCacheKey = null;
        if (!TextUtils.isEmpty(imageUrlRequest.origUrl)) {
            // The URL also serves as the disk cache key. The check below therefore uses the same
            // string as the request source.
            httpImageCacheKey = imageUrlRequest.origUrl;
            Uri httpUri = Uri.parse(httpImageCacheKey);
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(httpUri)
                    .setImageDecodeOptions(buildImageDecodeOptions())
                    .setPostprocessor(imageUrlRequest.processor);
            if (getWidth() > 0 && getHeight() > 0) {
                requestBuilder.setResizeOptions(new ResizeOptions(getWidth(), getHeight()));
            }
            httpRequest = requestBuilder.build();
        }
        if (!TextUtils.isEmpty(imageUrlRequest.thumbUrl)) {
            Uri thnUri = Uri.parse(imageUrlRequest.thumbUrl);
            thumbnailRequest = ImageRequestBuilder.newBuilderWithSource(thnUri)
                    .setImageDecodeOptions(buildImageDecodeOptions()).build();
        }
        // Either the buffered disk cache or the main file cache holding the key counts as cached.
        if (httpImageCacheKey != null) {
            CacheKey httpCacheKey = new SimpleCacheKey(httpImageCacheKey);
            boolean isCached = Fresco.getImagePipelineFactory()
                    .getMainBufferedDiskCache().containsSync(httpCacheKey)
                    || Fresco.getImagePipelineFactory()
                    .getMainFileCache().hasKey(httpCacheKey);
            // if has cached, no fade anim. The hierarchy is changed on the main thread, which
            // draws it.
            post(() -> {
                if (getHierarchy() != null) {
                    if (isCached) {
                        getHierarchy().setFadeDuration(0);
                    } else {
                        // Not cached: the duration in defaultDurationMs if non-negative, otherwise
                        // 300 ms; -1 gives 300.
                        if (defaultDurationMs >= 0) {
                            getHierarchy().setFadeDuration(defaultDurationMs);
                        } else {
                            getHierarchy().setFadeDuration(300);
                        }
                    }
                }
            });
        }
        // Returned without an old controller; the subscriber adds the one captured in
        // requestHttpImageAsync before building.
        if (Fresco.getDraweeControllerBuilderSupplier() != null) {
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            // set low quality image
            // low quality -----(fade)---> high quality
            builder.setLowResImageRequest(thumbnailRequest)
                    // set high quality image
                    .setImageRequest(httpRequest)
                    // If it is attempted to request low-res image and then
                    // high-res fails, whether the low-res should stay.
                    .setRetainImageOnFailure(true)
                    .setControllerListener(this)
                    .setAutoPlayAnimations(autoPlayAnimations);
            return builder;
        }
        return null;
    }

    /**
     * Cold observable: each subscribe runs getHttpImageBuilder anew on a computation thread, emits
     * one builder and completes, and the builder reaches the subscriber on the main thread, where
     * controllers are built and set.
     */
    private void initImagePublishObservable() {
        Observable<AbstractDraweeControllerBuilder> task = Observable.create(new ObservableOnSubscribe<AbstractDraweeControllerBuilder>() {
            @Override
            public void subscribe(ObservableEmitter<AbstractDraweeControllerBuilder> emitter) throws Exception {
                AbstractDraweeControllerBuilder builder = getHttpImageBuilder();
                emitter.onNext(builder);
                emitter.onComplete();
            }
        });
        imagePublishObservable = task.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    private void requestImageResource(int resourceId, Postprocessor processor) {
        tryReleaseOldFetch();
        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(resourceId)
                .setImageDecodeOptions(buildImageDecodeOptions())
                .setPostprocessor(processor)
                .build();
        if (Fresco.getDraweeControllerBuilderSupplier() != null) {
            Uri uri = Uri.parse(RES_SCHEME + resourceId);
            PipelineDraweeControllerBuilder builder =
                    Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setOldController(getController())
                            .setControllerListener(this)
                            .setAutoPlayAnimations(autoPlayAnimations);
            // Replaces the request that setUri derived from uri, so the decode options and
            // postprocessor built above are the ones used.
            builder.setImageRequest(request);
            setController(builder.build());
        }
    }

    @SuppressWarnings(value = {"unused"})
    private void tryReleaseOldFetch() {
        // Only an AbstractDraweeController is released; null and other controller types are left
        // alone.
        DraweeController oldController = getController();
        if (oldController instanceof AbstractDraweeController) {
            ((AbstractDraweeController) oldController).release();
        }
    }

    /**
     * Reads the current hierarchy on each request, so once rounding params are set a GIF loads as
     * its first frame only. Example: setRadius(8) then setImageUrl gives a static image, and later
     * requests stay static even if rounding is removed.
     */
    private ImageDecodeOptions buildImageDecodeOptions() {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        if (hierarchy != null) {
            if (hierarchy.getRoundingParams() != null) {
                forceGifToBitmap = true;
            }
        }
        return ImageDecodeOptions.newBuilder()
                .setFrom(ImageDecodeOptions.defaults())
                .setForceStaticImage(forceGifToBitmap)
                .build();
    }

    /**
     * Sets controller's state to its original state.
     * <p>
     * Everything about this image was cleared.
     * <p>
     * If you want reuse it, you have set images with {@link #setImageUrl(String)} again.
     */
    public void reset() {
        // Before init there is no hierarchy to reset.
        if (!mInitialised) {
            return;
        }
        if (getHierarchy() != null) {
            getHierarchy().reset();
        }
        // The empty string is not http, so it goes to requestLocalImage, which records "" in mUrl
        // and installs a controller with no request; a second reset in a row is skipped there by
        // isSameUrl.
        setImageUrl("");
    }

    public void setDefaultBitmap(int resId) {
        if (!mInitialised) {
            defaultBitmapId = resId;
            return;
        }
        // After init, 0 is ignored rather than clearing the placeholder; setPlaceHolderImage
        // clears it for non-positive ids instead.
        if (resId != 0) {
            if (getHierarchy() != null) {
                getHierarchy().setPlaceholderImage(resId);
            }
        }
    }

    @SuppressWarnings(value = {"WeakerAccess"})
    private void setDefaultBitmapScaleType(GenericDraweeHierarchyBuilder builder, int scaleType) {
        if (scaleType == D_FIT_XY) {
            builder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        } else if (scaleType == D_CENTER) {
            builder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER);
        } else if (scaleType == D_CENTER_CROP) {
            builder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        }
    }

    @SuppressWarnings(value = {"unused"})
    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // The ImageView value is kept too, so getScaleType reports it and initCustomAttr can map
        // it; MATRIX has no Fresco counterpart here and leaves the actual image scale type
        // unchanged.
        super.setScaleType(scaleType);
        if (scaleType == ImageView.ScaleType.CENTER) {
            setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        } else if (scaleType == ImageView.ScaleType.FIT_END) {
            setActualImageScaleType(ScalingUtils.ScaleType.FIT_END);
        } else if (scaleType == ImageView.ScaleType.FIT_START) {
            setActualImageScaleType(ScalingUtils.ScaleType.FIT_START);
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        }
        // center_inside
        else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * Same mapping as setScaleType(ImageView.ScaleType), but onto a builder, for use while the
     * hierarchy is being inflated.
     */
    private void setScaleType(GenericDraweeHierarchyBuilder builder, ImageView.ScaleType scaleType) {
        if (scaleType == ImageView.ScaleType.CENTER) {
            builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        } else if (scaleType == ImageView.ScaleType.FIT_END) {
            builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_END);
        } else if (scaleType == ImageView.ScaleType.FIT_START) {
            builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_START);
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        }
        // center_inside
        else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * Only one listener is kept; this view is the listener registered on each controller and
     * forwards every callback to it when one is set.
     */
    public void setOnControllerListener(ControllerListener onControllerListener) {
        this.onControllerListener = onControllerListener;
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scalingType) {
        if (!mInitialised) {
            defaultActualScalingType = scalingType;
            return;
        }
        if (getHierarchy() != null) {
            getHierarchy().setActualImageScaleType(scalingType);
        }
    }

    public void setPlaceHolderDrawable(Drawable drawable) {
        if (getHierarchy() != null) {
            getHierarchy().setPlaceholderImage(drawable);
        }
    }

    public void setPlaceHolderImage(int placeholderResId,
                                    ScalingUtils.ScaleType placeholderScaleType) {
        // Before init both values are cached; the id shares defaultBitmapId with setDefaultBitmap,
        // so the later of the two calls wins.
        if (!mInitialised) {
            defaultBitmapId = placeholderResId;
            defaultPlaceHolderScaleType = placeholderScaleType;
            return;
        }
        if (getHierarchy() != null) {
            // Non-positive ids remove the placeholder instead of setting one.
            if (placeholderResId > 0) {
                getHierarchy().setPlaceholderImage(placeholderResId, placeholderScaleType);
            } else {
                getHierarchy().setPlaceholderImage(null);
            }
        }
    }

    @Override
    public void setImageResource(int resourceId) {
        setImageResource(resourceId, null);
    }

    public void setImageResource(int resourceId, Postprocessor processor) {
        // Resource ids share isSameUrl with URLs: setImageResource(42) twice loads once, unless a
        // URL or another id came in between.
        if (isSameUrl(RES_SCHEME + resourceId)) {
            return;
        }
        requestImageResource(resourceId, processor);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Clearing mUrl keeps isSameUrl from skipping a later request for the URL that was shown
        // before this direct image.
        mUrl = null;
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageURI(Uri uri) {
        mUrl = null;
        super.setImageURI(uri);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        mUrl = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void onSubmit(String id, Object callerContext) {
        if (onControllerListener != null) {
            onControllerListener.onSubmit(id, callerContext);
        }
    }

    @Override
    public void onFinalImageSet(String id,
                                final ImageInfo imageInfo,
                                Animatable animatable) {
        if (onControllerListener != null) {
            onControllerListener.onFinalImageSet(id, imageInfo, animatable);
        }
    }

    @Override
    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
        if (onControllerListener != null) {
            onControllerListener.onIntermediateImageSet(id, imageInfo);
        }
    }

    @Override
    public void onIntermediateImageFailed(String id, Throwable throwable) {
        if (onControllerListener != null) {
            onControllerListener.onIntermediateImageFailed(id, throwable);
        }
    }

    /**
     * Failures of the full request arrive here; failures of the thumbnail request go to
     * onIntermediateImageFailed.
     */
    @Override
    public void onFailure(String id, Throwable throwable) {
        if (onControllerListener != null) {
            onControllerListener.onFailure(id, throwable);
        }
    }

    @Override
    public void onRelease(String id) {
        if (onControllerListener != null) {
            onControllerListener.onRelease(id);
        }
    }

    @SuppressWarnings(value = {"WeakerAccess"})
    public String getImageUrl() {
        return mUrl;
    }

    @SuppressWarnings(value = {"WeakerAccess"})
    public void clearImageUrl() {
        // Makes the next request for the current URL load again instead of being skipped.
        mUrl = null;
    }

    @Override
    protected void onAttach() {
        super.onAttach();
    }

    @Override
    protected void onDetach() {
        super.onDetach();
    }

    /**
     * Bundles the three arguments of an async request so getHttpImageBuilder, run later on another
     * thread, reads them from one object; each request replaces it with a new instance.
     */
    private class ImageUrlRequest {
        String origUrl;
        String thumbUrl;
        Postprocessor processor;

        public ImageUrlRequest(String origUrl,
                               String thumbUrl,
                               Postprocessor processor) {
            this.origUrl = origUrl;
            this.thumbUrl = thumbUrl;
            this.processor = processor;
        }
    }
}
