/*
 * Runs DataRequestTask objects on a bounded thread pool and keeps each submitted task in a
 * DataRequestTaskQueue until its run ends. request and requestReverse add a task at the tail or
 * the head and then call execute. execute hands tasks still in the NEW state to the pool, up to
 * the free capacity. Each pooled runnable calls deal, then removes its task and calls execute
 * again, so the queue drains as workers finish. Every public method and execute synchronize on
 * this object.
 */
package com.calterio.base.engine.DataRequest;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.DataRequestTaskQueue;
import com.calterio.log.MfwLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步请求
 *
 */
public class AsyncDataRequest {

    //log tag
    public static final String LOG_TAG = "ASYNC_HTTP_REQUEST";

    //并发线程数
    private int corePoolSize = 2;
    private int maxPoolSize = 4;

    //线程池
    private ThreadPoolExecutor taskThreadPool = null;
    private BlockingQueue<Runnable> blockingThreadQueue = null;

    //请求列表
    private DataRequestTaskQueue taskQueue = new DataRequestTaskQueue();

    //构造函数
    public AsyncDataRequest(int threadCount) {

        // With a threadCount of 3 the pool keeps 3 core threads, may grow to 6, and can queue 3
        // more runnables.
        this.corePoolSize = threadCount;
        this.maxPoolSize = corePoolSize * 2;

        blockingThreadQueue = new ArrayBlockingQueue<Runnable>(corePoolSize);

        // The keep-alive of 0 ms lets threads above the core count end as soon as they are idle.
        // CallerRunsPolicy makes the submitting thread run a task itself once all threads are busy
        // and the queue is full.
        taskThreadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 0, TimeUnit.MILLISECONDS,
                blockingThreadQueue, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * 异步请求某任务，此方法将任务添加到请求队列头部
     *
     * @param task 任务
     */
    public synchronized void requestReverse(DataRequestTask task) {

        if (task != null) {

            taskQueue.addTaskReverse(task);

            this.execute();
        }
    }

    /**
     * 异步请求某任务，此方法将任务添加到执行队列之后，依次执行
     *
     * @param task 任务
     */
    public synchronized void request(DataRequestTask task) {

        if (task != null) {

            taskQueue.addTask(task);

            this.execute();
        }
    }


    /**
     * 根据url，获取正在请求的任务
     *
     * @param url 请求url
     * @return 请求任务，没有则返回null
     */
    public synchronized DataRequestTask getRunningTask(String url) {

        return taskQueue.getRunningTask(url);
    }

    /**
     * 请求完成之前，取消某个请求
     *
     * @param task 任务
     */
    public synchronized void cancelTask(DataRequestTask task) {

        // Same effect as removeTask: the queue sets the task's cancel flag and drops it from the
        // list.
        taskQueue.removeTask(task);
    }

    /**
     * 将请求从队列中移除
     *
     * @param task 任务
     */
    public synchronized void removeTask(DataRequestTask task) {

        taskQueue.removeTask(task);
    }

    /**
     * 取消所有请求
     */
    synchronized public void cancelAllTask() {

        taskQueue.removeAllTask();
    }

    /**
     * 查询某url是否在请求队列中，如果在，返回该任务，如果不在，返回null
     */
    public synchronized DataRequestTask isInQueue(String url) {

        return taskQueue.isInQueue(url);
    }

    /**
     * 销毁请求线程
     */
    public synchronized void destory() {

        // shutdown accepts no new runnables but lets those already submitted finish; cancelAllTask
        // then flags and drops every task still listed.
        taskThreadPool.shutdown();

        this.cancelAllTask();
    }

    //执行请求，按线程池空余数量从队列中取出新任务交给线程池
    private synchronized void execute() {

        // Free slots are the maximum thread count minus busy threads minus queued runnables. For
        // example, a maximum of 4 with 2 active and 1 queued gives 1 slot.
        int executeSize = maxPoolSize - taskThreadPool.getActiveCount() - blockingThreadQueue.size();

        if (executeSize > 0 && taskQueue.size() > 0) {

            for (int index = 0; index < executeSize; index++) {

                // getTask returns the first NEW task without removing it, or null when none is
                // left, so an empty or busy queue just ends the loop without submitting.
                DataRequestTask task = taskQueue.getTask();

                if (task != null) {

                    // Marking the task RUNNING before submitting keeps the next getTask call from
                    // returning it again, and lets getRunningTask find it by url.
                    task.setState(DataRequestTask.STATE_RUNNING);

                    taskThreadPool.execute(new DataRequestTaskThread(task));
                }

            }
        }
    }

    public class DataRequestTaskThread implements Runnable {

        private DataRequestTask task = null;

        public DataRequestTaskThread(DataRequestTask task) {

            this.task = task;
        }

        @Override
        public void run() {

            try {
                // Under CallerRunsPolicy this can run on the thread that called execute, still
                // holding this object's lock.
                task.deal();
            } catch (Exception e) {

                if (MfwLog.ALLOW_DEBUG) {
                    MfwLog.e(AsyncDataRequest.LOG_TAG, "run Exception", e);
                }
            } catch (Error e) {

                if (MfwLog.ALLOW_DEBUG) {
                    MfwLog.e(AsyncDataRequest.LOG_TAG, "run Error", e);
                }
            } finally {

                // Whether deal returned or threw: removeTask also calls cancel on the task.
                removeTask(task);

                // execute takes the AsyncDataRequest lock, as request() does, so a task is handed
                // out once.
                execute();
            }
        }
    }
}
