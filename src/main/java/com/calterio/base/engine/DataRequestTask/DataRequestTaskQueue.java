/*
 * Keeps an ordered list of tasks, and every method locks on that list. Tasks stay in the list
 * while new and while running; only the remove methods take them out. getTask scans from the head
 * for the first NEW task without removing it, so a task's state marks whether it is still waiting.
 * addTaskReverse puts a task ahead of all earlier ones. The remove methods call cancel on each
 * task before dropping it.
 */
package com.calterio.base.engine.DataRequestTask;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * 请求队列
 */
public class DataRequestTaskQueue {

    private List<DataRequestTask> mTaskQueue = new LinkedList<DataRequestTask>();

    public DataRequestTaskQueue() {

    }

    /**
     * 在list头部加入请求
     *
     * @param task 任务
     */
    public void addTaskReverse(DataRequestTask task) {

        // A null task is ignored rather than added.
        synchronized (mTaskQueue) {

            if (task != null) {

                this.mTaskQueue.add(0, task);
            }
        }
    }

    /**
     * 向list尾加入请求
     *
     * @param task 任务
     */
    public void addTask(DataRequestTask task) {

        synchronized (mTaskQueue) {

            if (task != null) {

                this.mTaskQueue.add(task);
            }
        }
    }

    /**
     * 根据url，获取正在请求的任务
     *
     * @param url 请求url
     * @return 请求任务，没有则返回null
     */
    public DataRequestTask getRunningTask(String url) {

        synchronized (mTaskQueue) {

            DataRequestTask runningTask = null;

            DataRequestTask task = null;

            // TextUtils.isEmpty is true for both null and "", so such a url returns null without a
            // scan.
            if (mTaskQueue.size() > 0 && TextUtils.isEmpty(url) == false) {

                Iterator<DataRequestTask> taskIt = mTaskQueue.listIterator();

                while (taskIt.hasNext()) {

                    task = taskIt.next();

                    if (task != null) {

                        // Only running tasks match. A NEW task with the same url is not returned
                        // here, though isInQueue would find it.
                        if (task.isRunning()) {

                            if (url.equals(task.getUrl())) {

                                runningTask = task;

                                break;
                            }
                        }
                    }
                }
            }

            return runningTask;
        }
    }

    /**
     * 从请求队列移除任务
     */
    public void removeTask(DataRequestTask task) {

        synchronized (mTaskQueue) {

            if (task != null) {

                // cancel is called even when the task is not in the list. List.remove drops only
                // the first entry equal to the task.
                task.cancel();

                mTaskQueue.remove(task);
            }
        }
    }

    /**
     * 从请求队列移除指定索引的任务
     */
    public void removeTaskByIndex(int index) {

        synchronized (mTaskQueue) {

            DataRequestTask task = null;

            // A negative index matches nothing, so tasks left at the unset -1 are never removed
            // this way.
            if (index >= 0) {

                int sizes = mTaskQueue.size();

                if (sizes > 0) {

                    // The walk runs from the tail to the head and removes every task with a
                    // matching index, not just the first. It uses the iterator's remove so the
                    // traversal stays valid.
                    ListIterator<DataRequestTask> taskIt = mTaskQueue.listIterator(sizes);

                    while (taskIt.hasPrevious()) {

                        task = taskIt.previous();

                        if (index == task.getIndex()) {

                            task.cancel();

                            taskIt.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * 清空请求队列
     */
    public void removeAllTask() {

        synchronized (mTaskQueue) {

            int sizes = mTaskQueue.size();

            if (sizes > 0) {

                DataRequestTask task = null;

                // Each task is flagged as cancelled before it leaves the list; tasks already
                // handed to the pool keep running until they poll the flag.
                ListIterator<DataRequestTask> taskIt = mTaskQueue.listIterator(sizes);

                while (taskIt.hasPrevious()) {

                    task = taskIt.previous();

                    task.cancel();

                    taskIt.remove();
                }
            }
        }
    }

    /**
     * 从请求队列头取得一个新任务
     */
    public DataRequestTask getTask() {

        synchronized (mTaskQueue) {

            DataRequestTask task = null;

            if (mTaskQueue.size() > 0) {

                Iterator<DataRequestTask> it = mTaskQueue.listIterator();

                while (it.hasNext()) {

                    task = it.next();

                    // For a list of [RUNNING A, NEW B, NEW C] this returns B. For [RUNNING A] the
                    // loop ends with task null, so null is returned.
                    if (task.getState() == DataRequestTask.STATE_NEW) {

                        break;
                    } else {

                        // The reset keeps a list with no NEW entries from returning the last task
                        // seen.
                        task = null;
                    }
                }
            }

            return task;
        }
    }

    /**
     * 获取大小
     */
    public int size() {

        synchronized (mTaskQueue) {

            return mTaskQueue.size();
        }
    }

    /**
     * 查询某url是否在请求队列中，如果在，返回该任务，如果不在，返回null
     */
    public DataRequestTask isInQueue(String url) {

        synchronized (mTaskQueue) {

            DataRequestTask task = null;

            Iterator<DataRequestTask> it = mTaskQueue.iterator();

            while (it.hasNext()) {

                task = it.next();

                // The first task in list order whose url equals the argument is returned, whatever
                // its state.
                if (task.getUrl().equals(url)) {

                    return task;
                }
            }

            return null;
        }
    }
}
