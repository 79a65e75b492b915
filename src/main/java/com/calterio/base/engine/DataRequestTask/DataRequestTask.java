/*
 * Base for one unit of work that the async queue runs. It holds a url, index, priority, request
 * type, listener, tag and category, plus a state code that goes from NEW to RUNNING and then to
 * FINISHED, CANCELED or ERROR. Subclasses implement deal and the response accessors, and use
 * dealCanceling and onComplete as hooks. Cancelling only sets a flag; it takes effect when a
 * subclass calls dealCanceling, which switches the state to CANCELED and tells the listener. clear
 * resets the request fields but leaves serverProcess, the statistics fields and the
 * category-callback flag as they were.
 */
package com.calterio.base.engine.DataRequestTask;

import com.calterio.log.MfwLog;

/**
 * 服务器请求
 */
public abstract class DataRequestTask {

    /**
     * 状态含义
     */
    public static final int STATE_NEW = 0;      //新增，未处理
    /**
     * DataRequestTaskQueue.getTask hands out only tasks still at STATE_NEW, and getRunningTask
     * matches only STATE_RUNNING.
     */
    public static final int STATE_RUNNING = 1;  //正在请求
    public static final int STATE_FINISHED = 2; //请求结束
    public static final int STATE_CANCELED = 3; //请求取消
    public static final int STATE_ERROR = 4;    //请求出错

    /**
     * 请求类型
     */
    public static final int REQUESTTYPE_REFRESH = 0;                    //刷新或初次加载
    public static final int REQUESTTYPE_GETMORE = 1;                    //加载更多
    public static final int REQUESTTYPE_CACHE = 2;						//缓存
    public static final int REQUESTTYPE_IMAGE = 3;						//图片

    /**
     * 优先级定义
     */
    public static final int PRIORITY_DOWNLOAD = 3;              //下载
    public static final int PRIORITY_DOWNLOAD_FILE = 6;              //下载文件

    //请求索引
    protected int mTaskIndex = -1;

    //优先级
    protected int mPriority = -1;

    //url
    protected String mUrl = null;

    //请求类型
    protected int mRequestType = REQUESTTYPE_REFRESH;

    //请求监听器
    protected DataRequestTaskListener mTaskListener = null;

    //异常
    protected DataRequestTaskException mTaskException = null;

    //标记
    protected Object mTag = null;

    //请求状态
    protected int mState = STATE_NEW;

    //是否被取消
    protected boolean mIsCancel = false;

    //请求分类
    protected String mRequestCategory = null;

    //是否按分类回调
    private boolean mCallBackByCategory = false;

    private String serverProcess;

    public String getServerProcess() {
        return serverProcess;
    }

    public void setServerProcess(String serviceFlow) {
        this.serverProcess = serviceFlow;
    }

    /**
     * 设置请求索引
     */
    public void setIndex(int index) {

        // -1 marks an unset index. A second call only logs in debug builds and still overwrites
        // the value. DataRequestTaskQueue.removeTaskByIndex matches on this value.
        if (mTaskIndex != -1 && MfwLog.ALLOW_DEBUG) {

            MfwLog.e("DataRequestTask", "重复设置index" + mUrl);
        }

        this.mTaskIndex = index;
    }

    /**
     * 获取索引
     */
    public int getIndex() {

        return mTaskIndex;
    }

    /**
     * 是否根据条件回调
     */
    public void setCallBackByCategory(boolean callBackByCategory) {

        mCallBackByCategory = callBackByCategory;
    }

    public boolean canCallBackByCategory() {

        return mCallBackByCategory;
    }

    /**
     * 设置优先级
     *
     * @param priority 优先级
     */
    public void setPriority(int priority) {

        // Priority follows the same pattern: -1 means unset, and setting it twice is logged but
        // allowed.
        if (mPriority != -1 && MfwLog.ALLOW_DEBUG) {

            MfwLog.e("DataRequestTask", "重复设置priority" + mUrl);
        }

        this.mPriority = priority;
    }

    /**
     * 获取优先级
     */
    public int getPriority() {

        return mPriority;
    }

    /**
     * 设置url
     */
    public void setUrl(String url) {

        this.mUrl = url;
    }

    /**
     * 获取url
     */
    public String getUrl() {

        return mUrl;
    }

    /**
     * 设置请求类型
     */
    public void setRequestType(int requestType) {

        this.mRequestType = requestType;
    }

    /**
     * 获取请求类型
     */
    public int getRequestType() {

        return mRequestType;
    }

    /**
     * 设置请求监听事件
     */
    public synchronized void setTaskListener(DataRequestTaskListener listener) {

        // The listener accessors lock on the task itself, while deal implementations and
        // dealCanceling read mTaskListener directly.
        this.mTaskListener = listener;
    }

    /**
     * 获取请求监听事件
     */

    public synchronized DataRequestTaskListener getTaskListener() {

        return mTaskListener;
    }

    /**
     * 获取异常
     */
    public DataRequestTaskException getException() {

        return mTaskException;
    }

    /**
     * 设置标示
     */
    public void setTag(Object tag) {

        this.mTag = tag;
    }

    /**
     * 获取标记
     */
    public Object getTag() {

        return mTag;
    }

    /**
     * 设置任务状态
     */
    public void setState(int state) {

        // No check on the transition. AsyncDataRequest.execute sets RUNNING here, and subclasses
        // write mState directly.
        mState = state;
    }

    /**
     * 获取任务状态
     */
    public int getState() {

        return mState;
    }

    /**
     * 是否正在请求
     */
    public boolean isRunning() {

        // Only STATE_RUNNING counts. A task that has finished but not yet been removed reports
        // false.
        if (mState == STATE_RUNNING) {

            return true;
        } else {

            return false;
        }
    }

    /**
     * Both values are only stored and returned here.
     */
    private boolean needStatistics; //是否统计耗时
    private long startTime;

    public boolean isNeedStatistics() {
        return needStatistics;
    }

    public void setNeedStatistics(boolean needStatistics) {
        this.needStatistics = needStatistics;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    /**
     * 设置请求分类
     */
    public void setRequestCategory(String requestCategory) {

        mRequestCategory = requestCategory;
    }


    /**
     * 获取请求分类
     */
    public String getRequestCategory() {

        return mRequestCategory;
    }


    /**
     * 重置请求
     */
    public void clear() {

        // The index and priority return to -1 so the duplicate-set warnings do not fire when the
        // object is set up again.
        mTaskIndex = -1;
        this.mPriority = -1;
        this.mUrl = null;
        this.mRequestType = REQUESTTYPE_REFRESH;
        this.mTaskListener = null;
        this.mTaskException = null;
        this.mTag = null;
        mState = STATE_NEW;
        mIsCancel = false;

        this.mRequestCategory = null;
    }


    /**
     * 子类实现  获取返回数据
     */
    public abstract byte[] getResponse();

    /**
     * 子类实现，设置返回数据
     */
    public abstract void setResponse(byte[] data);

    /**
     * 子类实现，执行请求
     */
    public abstract void deal();

    /**
     * 取消请求
     */
    public void cancel() {

        // Nothing stops deal here; a subclass must poll dealCanceling.
        // DataRequestTaskQueue.removeTask also calls this after every run, so a finished task is
        // left flagged until clear.
        mIsCancel = true;
    }

    /**
     * 处理取消请求
     *
     * @return 是否已被取消
     */
    protected boolean dealCanceling() {

        // When the flag is not set, the state and listener are left untouched.
        if (mIsCancel == false) {

            return false;
        }

        mState = STATE_CANCELED;

        // Resetting the flag makes a second call return false, so the listener hears of each
        // cancel once.
        mIsCancel = false;

        // Reading the field into a local means the null check and the call use the same listener.
        DataRequestTaskListener listener = this.mTaskListener;

        if (listener != null) {

            listener.onRequestCanceled(this);
        }

        return true;
    }

    /**
     * 解析完成，处理数据
     */
    protected void onComplete() {


    }

}
