package com.app.pokktsdk.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.Logger;

import java.util.concurrent.Semaphore;

/**
 * Base class for tasks with common code for handling the async operation and providing
 * callback for notifying caller on result of the task execution.
 */
public abstract class BackgroundTask<T> {

    /**
     * Replaced on every execute call, so it refers to the latest run only. It stays null until the
     * posted runnable has created the task.
     */
    private AsyncTask<T, Integer, TaskResult> task = null;
    /**
     * Static, so one permit is shared by every task of every subclass. Below API 11 it lets only
     * one task run at a time, held from the start of the background work until its result has been
     * delivered.
     */
    private static Semaphore lock = new Semaphore(1);

    protected Context context;

    protected TellalinConfig config;

    protected TaskCallback listener;

    /**
     * Creates background task instance, with context for using into system
     * service, persistence storage etc. Config specifies details like ad format
     * and other configuration details in this task.
     * 
     * @param context
     *            context of the calling modules
     * @param config
     *            configuration of the service call
     * @param listener
     *            callback notified with the result of the task
     */
    public BackgroundTask(Context context, TellalinConfig config, TaskCallback listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
    }

    private AsyncTask<T, Integer, TaskResult> createTask() {
        return new AsyncTask<T, Integer, TaskResult>() {

            @Override
            protected TaskResult doInBackground(T... params) {
                return runTaskInBackground(params);
            }

            // Below API 11 the permit is taken here on the worker thread and released in
            // onTaskResult on the main thread. An interrupted acquire is only logged, and runTask
            // still runs.
            protected TaskResult runTaskInBackground(T... params) {
                // Below API 11 tasks are serialized through a shared lock
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        Logger.i("Task Try Lock Acquire");
                        lock.acquire();
                        Logger.i("Task Lock Acquired");
                    } catch (Exception e) {
                        Logger.printStackTrace("Failed to acquire lock", e);
                    }
                }
                return runTask(params);
            }

            @Override
            protected void onPostExecute(TaskResult result) {
                onTaskResult(result);
            }

            @Override
            protected void onPreExecute() {
                onPrepare();
            }

            // Delivery comes before the release, so below API 11 the next waiting task cannot
            // start until this listener call has returned.
            protected void onTaskResult(TaskResult result) {

                deliverResult(result);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    lock.release();
                    Logger.i("Task Lock Release");
                }
            }
        };
    }

    /**
     * Method for preparing the task in the message thread of the app.
     */
    protected void onPrepare() {
        // Mostly we won't need anything here, so having this method as
        // optionally implemented.
    }

    /**
     * Actual implementation of the task, run in the background. The returned
     * result is delivered to the listener afterwards.
     * 
     * @return result of the task execution which can be success or failure
     */
    protected abstract TaskResult runTask(T... params);

    /**
     * Callback for dispatching the result of the task to the listener.
     * <p>
     * It checks the type of the result and then invoke respective methods onSuccess() or onFailure()
     * with the data.
     * 
     * @param result TaskResult object, which has the data from task execution
     */
    protected final void deliverResult(TaskResult result) {
        // Nothing is delivered for a null listener or a null result, and any result type other
        // than the two handled here is ignored.
        if (listener != null && result != null) {
            switch (result.getResultType()) {
                case TASK_RESULT_SUCCESS:
                    listener.onSuccess(context, config, result.getData());
                    break;
                case TASK_RESULT_FAILURE:
                    listener.onFailure(context, config, result.getData());
                    break;
            }
        }
    }

    /**
     * Execute the background task using the parameters provided.
     */
    @SafeVarargs
    public final void execute(final T... params) {
        Logger.i("Execute Task");
        // The AsyncTask is created and started inside a runnable posted to the main looper, so
        // this may be called from any thread. The task always starts later, even when called from
        // the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task = createTask();
                task.execute(params);
            }
        });
    }

    /**
     * Check if task need to be canceled {note that execute generates the async
     * task, so can be checked only after the client has called method
     * {@link #execute} }
     * 
     * @return true if task needs to be cancelled, false if the execution can
     *         continue
     */
    protected boolean isTaskCancelled() {
        // Returns false until the posted runnable has created the task, and afterwards reflects
        // only the most recent run.
        return (task != null && task.isCancelled());
    }

    /**
     * Execute this task on the serial executor from API 11 (HONEYCOMB) on, and with
     * {@link #execute} below that.
     * 
     * @param params parameters required by this async task.
     */
    @SafeVarargs
    public final void executeAuto(T... params) {
        // From API 11 on, runs go one at a time through the serial executor. Below that, execute
        // is used and the static lock does the serializing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnSerialExecutor(params);
        } else {
            execute(params);
        }
    }

    /**
     * Execute this task on serial executor.
     * 
     * @param params parameters required by this async task.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void executeOnSerialExecutor(final T... params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task = createTask();
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
            }
        });
    }

    /**
     * Execute this task on the thread pool executor from API 11 (HONEYCOMB) on, and with
     * {@link #execute} below that.
     * 
     * @param params parameters required by this async task.
     */
    @SafeVarargs
    public final void executeConcurrent(T... params) {
        // From API 11 on, runs may overlap on the thread pool. Below API 11 this falls back to
        // execute and is serialized by the static lock like any other task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnThreadPool(params);
        } else {
            execute(params);
        }
    }

    /**
     * Execute this task on executor of thread pool type.
     * 
     * @param params parameters required by this async task.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void executeOnThreadPool(final T... params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task = createTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
        });
    }

}
