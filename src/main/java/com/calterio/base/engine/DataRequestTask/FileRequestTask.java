/*
 * Reads a local file, whose path is held in the url, fully into a byte array that becomes the
 * response. deal checks in turn for an empty path, a missing file and a zero length; each failure
 * sets STATE_ERROR, reports to the listener and returns early. Otherwise it reads the file, sets
 * FINISHED or ERROR, and either calls onComplete and then onRequestComplete, or reports an
 * exception. Subclasses can override onComplete to process mResponseData before the listener is
 * told.
 */
package com.calterio.base.engine.DataRequestTask;

import com.calterio.log.MfwLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件请求
 *
 */
public class FileRequestTask extends DataRequestTask {

    //log标记
    public static final String LOG_TAG = "FILE_REQUEST_TASK";

    //返回byte数据
    protected byte[] mResponseData = null;

    /**
     * 构造方法
     */
    public FileRequestTask() {


    }


    @Override
    public void clear() {

        // The base clear resets the shared fields, and this adds the response buffer.
        super.clear();

        mResponseData = null;
    }


    @Override
    public void deal() {

        mState = STATE_RUNNING;

        FileInputStream fin = null;

        // Clearing any earlier exception lets the check before the callbacks reflect only this
        // run.
        mTaskException = null;

        long length = 0L;

        if (mUrl == null || mUrl.length() == 0) {

            mState = STATE_ERROR;

            // The exception object is only built when a listener is set. Without one the state
            // becomes ERROR and getException stays null.
            if (this.mTaskListener != null) {

                mTaskException = new DataRequestTaskException("url is empty");

                this.mTaskListener.onRequestException(this);
            }

            return;
        }

        File target = new File(mUrl);

        if (target.exists() == false) {

            mState = STATE_ERROR;

            if (this.mTaskListener != null) {

                mTaskException = new DataRequestTaskException("[" + mUrl + "]file is not exists");

                this.mTaskListener.onRequestException(this);
            }

            return;
        }

        // File.length also returns 0 for an empty file, so an empty file fails here before any
        // stream is opened.
        length = target.length();

        if (length == 0) {

            mState = STATE_ERROR;

            if (this.mTaskListener != null) {

                mTaskException = new DataRequestTaskException("file size is 0");

                this.mTaskListener.onRequestException(this);
            }

            return;
        }

        try {

            fin = new FileInputStream(target);

            // The buffer is sized from the length read above; a very large file can throw
            // OutOfMemoryError here, which the second catch handles.
            mResponseData = new byte[(int) length];

            if (fin.read(mResponseData) != length) {

                mState = STATE_ERROR;

                if (this.mTaskListener != null) {

                    mTaskException = new DataRequestTaskException("Read File Unknown Exception");

                    this.mTaskListener.onRequestException(this);
                }
            }

            if (mResponseData != null && mResponseData.length > 0) {

                mState = STATE_FINISHED;

            } else {

                mState = STATE_ERROR;
                // Unlike the early checks, this exception is set whether or not a listener exists.
                mTaskException = new DataRequestTaskException(-1, "请求数据为空", mUrl, "请求数据为空");
            }

            if (this.mTaskListener != null) {

                // onComplete runs only when a listener is set and no exception was recorded, right
                // before onRequestComplete.
                if (mTaskException != null) {

                    this.mTaskListener.onRequestException(this);

                } else {

                    onComplete();

                    this.mTaskListener.onRequestComplete(this);
                }
            }
        } catch (Exception e) {

            mState = STATE_ERROR;

            if (this.mTaskListener != null) {

                mTaskException = new DataRequestTaskException(e.toString());

                this.mTaskListener.onRequestException(this);
            }
        } catch (OutOfMemoryError e) {

            mState = STATE_ERROR;

            if (this.mTaskListener != null) {

                mTaskException = new DataRequestTaskException(e.toString());

                this.mTaskListener.onRequestException(this);
            }
        } finally {

            // The stream is closed on every path once it was opened; a failed close is only logged
            // in debug builds.
            if (fin != null) {

                try {

                    fin.close();
                } catch (IOException e) {

                    if (MfwLog.ALLOW_DEBUG) {

                        MfwLog.e(FileRequestTask.LOG_TAG, "close", e);
                    }
                }
            }
        }
    }

    @Override
    public byte[] getResponse() {

        return mResponseData;
    }

    @Override
    public void setResponse(byte[] data) {

        this.mResponseData = data;
    }
}
