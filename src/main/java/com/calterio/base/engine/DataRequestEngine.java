/*
 * Runs asynchronous data requests through two queues, one for API calls and one for file
 * downloads, and passes each task's lifecycle events to Android Handlers as Messages. A single
 * shared instance gives each submitted task a rising index, makes itself the task's listener and,
 * if asked, binds a handler to that index. The listener sends each event to three groups in a
 * fixed order: the handler bound to the task's index, the handlers stored under the task's URL,
 * and, when the task allows it, the handlers stored under its category. Index and URL bindings are
 * dropped once a task completes, fails or is canceled, while category handlers stay until
 * removeObserver takes them out.
 */
package com.calterio.base.engine;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.calterio.base.engine.DataRequest.AsyncDataRequest;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.DataRequestTaskException;
import com.calterio.base.engine.DataRequestTask.DataRequestTaskListener;
import com.calterio.base.engine.DataRequestTask.HttpRequestTask;
import com.calterio.log.MfwLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataRequestEngine {

    /**
     * Created lazily by getInstance; the constructor is protected, so code outside the package
     * gets the engine from getInstance, unless it is a subclass.
     */
    private static DataRequestEngine mInstance = null;

    /**
     * Values placed in Message.what for each lifecycle event; the two progress codes also carry
     * the current amount in arg1 and the total in arg2 for index and category observers.
     */
    public static final int REQUEST_ADDED = 1;
    public static final int REQUEST_SUCCESS = 2;
    public static final int REQUEST_FAILURE = 3;
    public static final int REQUEST_CANCEL = 4;
    public static final int REQUEST_INPROGRESS = 5;
    public static final int RESPONSE_INPROGRESS = 6;

    /**
     * 请求任务索引
     */
    private int nTaskIndex = 0;

    /**
     * 请求api的异步队列
     */
    private AsyncDataRequest mDownloadRequest;

    /**
     * 下载文件的异步队列
     */
    private AsyncDataRequest mDownFileRequest;

    /**
     * Category name mapped to the handlers that hear about every task in that category whose
     * canCallBackByCategory returns true; entries persist across tasks.
     */
    private ConcurrentHashMap<String, ArrayList<Handler>> mTaskCategoryObservers;
    /**
     * Task index mapped to at most one handler, so a second put for the same index replaces the
     * first; access goes through the synchronized helpers below.
     */
    private SparseArray<Handler> mTaskIndexObservers;
    /**
     * URL mapped to handlers for tasks with that URL; these handlers receive the added and
     * progress events, and the entry is removed on the first completion, failure or cancel for
     * that URL.
     */
    private ConcurrentHashMap<String, ArrayList<Handler>> extraTaskObservers;

    /**
     * API tasks and file downloads get separate AsyncDataRequest queues, so each kind of work
     * waits only in its own queue.
     */
    protected DataRequestEngine() {
        mDownloadRequest = new AsyncDataRequest(4);
        mDownFileRequest = new AsyncDataRequest(3);
        mTaskCategoryObservers = new ConcurrentHashMap<>();
        mTaskIndexObservers = new SparseArray<>();
        extraTaskObservers = new ConcurrentHashMap<>();
    }

    /**
     * Synchronized so two threads calling at once cannot each create an engine.
     */
    public synchronized static DataRequestEngine getInstance() {
        if (mInstance == null) {
            mInstance = new DataRequestEngine();
        }
        return mInstance;
    }

    /**
     * 异步请求API数据
     */
    public void requestData(DataRequestTask task, Handler handler) {
        // A null task is ignored and produces no messages.
        if (task != null) {
            // The index is assigned before the handler is bound and before onRequestAdded runs,
            // because both of those look the handler up by this index.
            task.setIndex(getTaskIndex());
            // PRIORITY_DOWNLOAD marks an API task so cancelTask can route it back to
            // mDownloadRequest.
            task.setPriority(DataRequestTask.PRIORITY_DOWNLOAD);
            // Setting the engine's listener before queuing makes every later callback from the
            // queue go through the fan-out below.
            task.setTaskListener(mDataRequestListener);
            if (handler != null) {
                setTaskIndexObserver(task.getIndex(), handler);
            }
            // Runs on the caller's thread before the task is queued, so the REQUEST_ADDED message
            // is sent ahead of anything the queue reports.
            mDataRequestListener.onRequestAdded(task);
            mDownloadRequest.request(task);
        }
    }

    /**
     * 异步下载文件
     */
    public void requestHttpFile(DataRequestTask task, Handler handler) {
        // Same steps as requestData, except that the priority and the queue are the file-download
        // ones.
        if (task != null) {
            task.setIndex(getTaskIndex());
            // PRIORITY_DOWNLOAD_FILE marks a file download so cancelTask routes it to
            // mDownFileRequest.
            task.setPriority(DataRequestTask.PRIORITY_DOWNLOAD_FILE);
            task.setTaskListener(mDataRequestListener);
            if (handler != null) {
                setTaskIndexObserver(task.getIndex(), handler);
            }
            mDataRequestListener.onRequestAdded(task);
            mDownFileRequest.request(task);
        }

    }


    public void cancelTask(DataRequestTask task) {
        if (task == null) {
            return;
        }

        // Priority doubles as the queue marker: PRIORITY_DOWNLOAD is set by requestData and
        // PRIORITY_DOWNLOAD_FILE by requestHttpFile.
        // Any other priority, including one changed after submission, cancels nothing.
        switch (task.getPriority()) {
            case DataRequestTask.PRIORITY_DOWNLOAD:
                mDownloadRequest.cancelTask(task);
                break;
            case DataRequestTask.PRIORITY_DOWNLOAD_FILE:
                mDownFileRequest.cancelTask(task);
                break;
            default:
                break;
        }
    }

    /**
     * Takes the handler out of every category list and then out of one task-index binding;
     * handlers stored under a URL are not touched here.
     */
    public void removeObserver(Handler handler) {
        Iterator<Map.Entry<String, ArrayList<Handler>>> iterator = mTaskCategoryObservers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<Handler>> entry = iterator.next();
            ArrayList<Handler> observer = entry.getValue();
            if (observer != null) {
                observer.remove(handler);
            }

        }
        removeTaskIndexObserver(handler);

    }

    /**
     * Single listener shared by all tasks; each callback sends a fresh Message.obtain() to every
     * matching handler, because a Message cannot be queued twice.
     */
    private DataRequestTaskListener mDataRequestListener = new DataRequestTaskListener() {

        @Override
        public void onRequestAdded(DataRequestTask request) {

            //通知指定任务的观察者
            Handler observer = getTaskIndexObserver(request.getIndex());
            // No handler was bound when the task was submitted with a null handler, so this step
            // is skipped.
            if (observer != null) {
                Message message = Message.obtain();
                message.obj = request;
                message.what = REQUEST_ADDED;
                observer.sendMessage(message);
            }

            // Only read, not removed, here: URL handlers must stay registered to receive the later
            // progress and final events.
            ArrayList<Handler> extra = getExtrasTaskObserver(request.getUrl());
            if (extra != null) {
                Iterator<Handler> iterator = extra.iterator();
                while (iterator.hasNext()) {
                    observer = iterator.next();
                    Message message = Message.obtain();
                    message.obj = request;
                    message.what = REQUEST_ADDED;
                    observer.sendMessage(message);
                }
            }

            //通知指定类别的观察者
            if (request.canCallBackByCategory()) {
                // Iterates a copy of the stored list, so changes to the category list during the
                // loop do not affect it.
                CopyOnWriteArrayList<Handler> observers = getTaskCategoryObserver(request.getRequestCategory());
                if (observers != null) {
                    Iterator<Handler> categoryObserversIterator = observers.iterator();
                    while (categoryObserversIterator.hasNext()) {
                        Handler categoryObserver = categoryObserversIterator.next();
                        Message message = Message.obtain();
                        message.obj = request;
                        message.what = REQUEST_ADDED;
                        categoryObserver.sendMessage(message);
                    }
                }
            }

        }

        @Override
        public void onRequestComplete(DataRequestTask request) {
            // Statistics are reported only for HttpRequestTask instances that ask for them; a
            // successful call passes WARNING, code 0.
            if (request.isNeedStatistics() && request instanceof HttpRequestTask) {
                trySendApiEvent(request, ApiErrorCode.WARNING);
            }
            //通知指定任务的观察者
            Handler observer = getTaskIndexObserver(request.getIndex());
            if (observer != null) {
                Message message = Message.obtain();
                message.obj = request;
                message.what = REQUEST_SUCCESS;
                observer.sendMessage(message);
            }


            // Removed rather than read, because a finished task sends no more events to this URL;
            // a second task with the same URL then finds no URL handlers to notify.
            ArrayList<Handler> extra = removeExtrasTaskObserver(request.getUrl());
            if (extra != null) {
                Iterator<Handler> iterator = extra.iterator();
                while (iterator.hasNext()) {
                    observer = iterator.next();
                    Message message = Message.obtain();
                    message.obj = request;
                    message.what = REQUEST_SUCCESS;
                    observer.sendMessage(message);
                }
            }


            //通知指定类别的观察者
            if (request.canCallBackByCategory()) {
                CopyOnWriteArrayList<Handler> observers = getTaskCategoryObserver(request.getRequestCategory());
                if (observers != null) {
                    Iterator<Handler> categoryObserversIterator = observers.iterator();
                    while (categoryObserversIterator.hasNext()) {
                        Handler categoryObserver = categoryObserversIterator.next();
                        Message message = Message.obtain();
                        message.obj = request;
                        message.what = REQUEST_SUCCESS;
                        categoryObserver.sendMessage(message);
                    }
                }
            }

            // Drops the index binding after the final message, so the SparseArray does not keep a
            // handler for every finished task.
            resetTaskIndexObserver(request.getIndex());
            if (MfwLog.ALLOW_DEBUG) {
                MfwLog.d("DataRequestEngine", "onRequestComplete mTaskIndexObservers = "
                        + mTaskIndexObservers.size());
            }

        }

        @Override
        public void onRequestException(DataRequestTask request) {
            if (request.isNeedStatistics() && request instanceof HttpRequestTask) {
                DataRequestTaskException ex = request.getException();
                //检查是否为超时错误
                if(ex!=null&&ex.getErrorCode() == -1003){
                    trySendApiEvent(request, ApiErrorCode.TIMEOUT);
                }else{
                    trySendApiEvent(request, ApiErrorCode.FAILED);
                }
            }
            //通知指定任务的观察者
            Handler observer = getTaskIndexObserver(request.getIndex());
            if (observer != null) {
                Message message = Message.obtain();
                message.obj = request;
                message.what = REQUEST_FAILURE;
                observer.sendMessage(message);
            }


            // As on success, the URL handlers are removed after this final failure message.
            ArrayList<Handler> extra = removeExtrasTaskObserver(request.getUrl());
            if (extra != null) {

                Iterator<Handler> iterator = extra.iterator();
                while (iterator.hasNext()) {
                    observer = iterator.next();
                    Message message = Message.obtain();
                    message.obj = request;
                    message.what = REQUEST_FAILURE;
                    observer.sendMessage(message);
                }
            }

            //通知指定类别的观察者
            if (request.canCallBackByCategory()) {
                CopyOnWriteArrayList<Handler> observers = getTaskCategoryObserver(request.getRequestCategory());
                if (observers != null) {
                    Iterator<Handler> categoryObserversIterator = observers.iterator();
                    while (categoryObserversIterator.hasNext()) {
                        Handler categoryObserver = categoryObserversIterator.next();
                        Message message = Message.obtain();
                        message.obj = request;
                        message.what = REQUEST_FAILURE;
                        categoryObserver.sendMessage(message);

                    }
                }

            }
            // A failure ends the task too, so its index binding is released just as on success.
            resetTaskIndexObserver(request.getIndex());
            if (MfwLog.ALLOW_DEBUG) {
                MfwLog.d("DataRequestEngine", "onRequestException mTaskIndexObservers = "
                        + mTaskIndexObservers.size());
            }

        }

        @Override
        public void onRequestCanceled(DataRequestTask request) {
            //通知指定任务的观察者
            Handler observer = getTaskIndexObserver(request.getIndex());
            if (observer != null) {
                Message message = Message.obtain();
                message.obj = request;
                message.what = REQUEST_CANCEL;
                observer.sendMessage(message);
            }


            ArrayList<Handler> extra = removeExtrasTaskObserver(request.getUrl());
            if (extra != null) {

                Iterator<Handler> iterator = extra.iterator();
                while (iterator.hasNext()) {
                    observer = iterator.next();
                    Message message = Message.obtain();
                    message.obj = request;
                    message.what = REQUEST_CANCEL;
                    observer.sendMessage(message);
                }
            }

            //通知指定类别的观察者
            if (request.canCallBackByCategory()) {
                CopyOnWriteArrayList<Handler> observers = getTaskCategoryObserver(request.getRequestCategory());
                if (observers != null) {
                    Iterator<Handler> categoryObserversIterator = observers.iterator();
                    while (categoryObserversIterator.hasNext()) {
                        Handler categoryObserver = categoryObserversIterator.next();
                        Message message = Message.obtain();
                        message.obj = request;
                        message.what = REQUEST_CANCEL;
                        categoryObserver.sendMessage(message);
                    }
                }
            }
            resetTaskIndexObserver(request.getIndex());
        }

        @Override
        public void onRequestProgress(DataRequestTask request, int nowProgress, int allProgress) {
            //通知指定任务的观察者
            Handler observer = getTaskIndexObserver(request.getIndex());
            if (observer != null) {
                Message message = Message.obtain();
                message.obj = request;
                message.arg1 = nowProgress;
                message.arg2 = allProgress;
                message.what = REQUEST_INPROGRESS;
                observer.sendMessage(message);
            }


            // URL handlers get only the REQUEST_INPROGRESS code here; arg1 and arg2 are left at
            // the Message defaults, so they do not carry the progress numbers.
            ArrayList<Handler> extra = getExtrasTaskObserver(request.getUrl());
            if (extra != null) {

                Iterator<Handler> iterator = extra.iterator();
                while (iterator.hasNext()) {
                    observer = iterator.next();
                    Message message = Message.obtain();
                    message.obj = request;
                    message.what = REQUEST_INPROGRESS;
                    observer.sendMessage(message);
                }
            }

            //通知指定类别的观察者
            if (request.canCallBackByCategory()) {
                CopyOnWriteArrayList<Handler> observers = getTaskCategoryObserver(request.getRequestCategory());
                if (observers != null) {
                    Iterator<Handler> categoryObserversIterator = observers.iterator();
                    while (categoryObserversIterator.hasNext()) {
                        Handler categoryObserver = categoryObserversIterator.next();
                        Message message = Message.obtain();
                        message.obj = request;
                        message.arg1 = nowProgress;
                        message.arg2 = allProgress;
                        message.what = REQUEST_INPROGRESS;

                        categoryObserver.sendMessage(message);
                    }
                }
            }
        }

        @Override
        public void onResponseProgress(DataRequestTask request, int nowProgress, int allProgress) {
            //通知指定任务的观察者
            Handler observer = getTaskIndexObserver(request.getIndex());
            if (observer != null) {
                Message message = Message.obtain();
                message.obj = request;
                message.arg1 = nowProgress;
                message.arg2 = allProgress;
                message.what = RESPONSE_INPROGRESS;
                observer.sendMessage(message);
            }


            ArrayList<Handler> extra = getExtrasTaskObserver(request.getUrl());
            if (extra != null) {

                Iterator<Handler> iterator = extra.iterator();
                while (iterator.hasNext()) {
                    observer = iterator.next();
                    Message message = Message.obtain();
                    message.obj = request;
                    message.what = RESPONSE_INPROGRESS;
                    observer.sendMessage(message);
                }
            }

            //通知指定类别的观察者
            if (request.canCallBackByCategory()) {
                CopyOnWriteArrayList<Handler> observers = getTaskCategoryObserver(request.getRequestCategory());
                if (observers != null) {
                    Iterator<Handler> categoryObserversIterator = observers.iterator();
                    while (categoryObserversIterator.hasNext()) {
                        Handler categoryObserver = categoryObserversIterator.next();
                        Message message = Message.obtain();
                        message.obj = request;
                        message.arg1 = nowProgress;
                        message.arg2 = allProgress;
                        message.what = RESPONSE_INPROGRESS;

                        categoryObserver.sendMessage(message);
                    }
                }
            }

        }
    };

    /**
     * 在下载队列中查找与传入url对应的任务
     */
    public DataRequestTask isInDownloadQueue(String url) {
        // The file queue is checked first, so a URL queued in both places returns the file task;
        // null means neither queue holds it.
        DataRequestTask task = mDownFileRequest.isInQueue(url);
        if (task == null) {
            task = mDownloadRequest.isInQueue(url);
        }
        return task;

    }

    /**
     * Synchronized, like every method that touches mTaskIndexObservers, because SparseArray has no
     * locking of its own.
     */
    private synchronized void setTaskIndexObserver(int taskIndex, Handler observer) {
        if (MfwLog.ALLOW_DEBUG)
            MfwLog.d("DataRequestEngine", "setTaskIndexObserver size = " + mTaskIndexObservers.size()
                    + "; index = " + taskIndex);
        mTaskIndexObservers.put(taskIndex, observer);
    }

    private synchronized void resetTaskIndexObserver(int taskIndex) {
        mTaskIndexObservers.remove(taskIndex);
    }

    /**
     * Only the first binding whose value is this handler is removed, so a handler bound to several
     * task indexes loses one binding per call.
     */
    private synchronized void removeTaskIndexObserver(Handler observer) {
        int index = mTaskIndexObservers.indexOfValue(observer);
        if (index == -1)
            return;
        int taskIndex = mTaskIndexObservers.keyAt(index);
        mTaskIndexObservers.remove(taskIndex);
    }

    /**
     * Returns null when the category is null or unknown; otherwise it returns a new list filled
     * from the stored one, which callers can iterate while the stored list changes.
     */
    private CopyOnWriteArrayList<Handler> getTaskCategoryObserver(String category) {
        if (category != null) {
            ArrayList<Handler> observers = mTaskCategoryObservers.get(category);
            if (observers != null) {
                return new CopyOnWriteArrayList<Handler>(observers);
            }
        }
        return null;
    }

    /**
     * Creates the list the first time a URL is used and then appends, so a handler added twice for
     * one URL gets each message twice.
     */
    private void addExtrasTaskObserver(String url, Handler observer) {
        ArrayList<Handler> obs = extraTaskObservers.get(url);
        if (obs == null) {
            obs = new ArrayList<Handler>();
            extraTaskObservers.put(url, obs);
        }
        obs.add(observer);
    }

    /**
     * Null and empty URLs return null early; the null check matters because ConcurrentHashMap
     * rejects null keys.
     */
    private ArrayList<Handler> removeExtrasTaskObserver(String url) {
        if (url == null || url.equals("")) {
            return null;
        }
        return extraTaskObservers.remove(url);
    }

    private ArrayList<Handler> getExtrasTaskObserver(String url) {
        if (url == null || url.equals("")) {
            return null;
        }
        return extraTaskObservers.get(url);
    }

    private synchronized Handler getTaskIndexObserver(int taskIndex) {
        return mTaskIndexObservers.get(taskIndex);
    }


    /**
     * Pre-increment under the lock, so the first task gets index 1 and no two tasks share an
     * index.
     */
    private synchronized int getTaskIndex() {
        return ++nTaskIndex;
    }

    private void trySendApiEvent(DataRequestTask request, ApiErrorCode errorCode) {
    }

    /**
     * Level passed with a statistics event: WARNING (0) on success, FAILED (1) on failure and
     * TIMEOUT (2) when the error code is -1003.
     */
    enum ApiErrorCode {

        TIMEOUT(2), FAILED(1), WARNING(0);

        int code;

        ApiErrorCode(int errorCode) {
            this.code = errorCode;
        }

    }
}
