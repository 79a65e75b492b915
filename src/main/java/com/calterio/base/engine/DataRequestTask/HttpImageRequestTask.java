/*
 * Extends the HTTP task to keep downloaded image bytes on disk and decode them into a Bitmap
 * within a size bound. deal runs the parent request and then writes any non-empty response to
 * ImageCache under the url. onComplete, the hook the base class leaves empty, decodes the bytes
 * when the state is FINISHED, choosing the decode overload by option and the bound by mMaxSize.
 * Callers read the result through getBitmap.
 */
package com.calterio.base.engine.DataRequestTask;

import android.graphics.Bitmap;

import com.calterio.base.utils.ImageCache;
import com.calterio.base.utils.ImageUtils;

/**
 * 图片网络请求
 */
public class HttpImageRequestTask extends HttpRequestTask {

    //bitmap
    private Bitmap mBitmap = null;

    //最大尺寸
    private int mMaxSize = 0;

    private boolean densityScale;

    /**
     * -1 means no option was set, and onComplete then uses the decode call without one.
     */
    private int option = -1; //压缩选项,默认为-1

    /**
     * The single maxSize is used as both the width bound and the height bound when decoding.
     */
    public HttpImageRequestTask(int maxSize) {

        super();

        this.mMaxSize = maxSize;
    }


    @Override
    public void deal() {

        super.deal();

        // The bytes are written to disk whenever a non-empty response exists, whatever the final
        // state.
        if (this.getResponse() != null && this.getResponse().length > 0) {//请求成功将byte写入到文件

            ImageCache.getInstance().putToDisk(mUrl, this.getResponse());
        }
    }

    public void setDensityScale(boolean densityScale){
        this.densityScale = densityScale;
    }

    //设置option
    public void setOption(int option) {

        this.option = option;
    }

    /**
     * 获取数据
     */
    public Bitmap getBitmap() {

        return mBitmap;
    }

    /**
     * 设置数据
     */
    public void setBitmap(Bitmap bitmap) {

        this.mBitmap = bitmap;
    }

    /**
     * 获取最大尺寸
     */
    public int getMaxSize() {

        return mMaxSize;
    }

    /**
     * 设置最大尺寸
     */
    public void setMaxSize(int maxSize) {

        mMaxSize = maxSize;
    }


    @Override
    protected void onComplete() {

        // With no finished state or no data, mBitmap keeps whatever value it had before.
        if (mState == DataRequestTask.STATE_FINISHED) {//有数据的时候处理数据

            if (this.mResponseData != null && this.mResponseData.length > 0) {
                // A maxSize of 0 means no limit was given, and decoding falls back to
                // MAX_PIC_WIDTH square bounds.
                if (mMaxSize != 0) {

                    // An option set through setOption is passed along with the square bound;
                    // otherwise the decode uses its own default.
                    if (option == -1) {
                        mBitmap = ImageUtils.decodeSampledBitmapFromByte(this.mResponseData, this.mMaxSize, this.mMaxSize,densityScale);

                    } else {

                        mBitmap = ImageUtils.decodeSampledBitmapFromByte(this.mResponseData, this.mMaxSize,
                                this.mMaxSize, option,densityScale);
                    }
                } else {

                    mBitmap = ImageUtils.decodeSampledBitmapFromByte(this.mResponseData, ImageCache.MAX_PIC_WIDTH, ImageCache.MAX_PIC_WIDTH,densityScale);
                }
            }
        }
    }

}
