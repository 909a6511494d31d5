package com.teltedor.gkscan.testutil;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.teltedor.gkscan.model.EventBusEntity.ImgServiceStateEntity;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.service.helper.GKServiceOperateManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for a JobIntentService under Robolectric, which records the work the app
 * enqueues with JobScheduler but never runs it: it starts the service for the recorded job, lists
 * it among the running services while it works (the app asks ActivityManager whether it runs),
 * calls its onHandleWork on a worker thread as JobIntentService's processor does, and hands the
 * ImgServiceStateEntity events the service posts to the test. The device it plays reports OpenGL
 * ES 2.0, which GPUImage checks. None of the app's work is done here.
 */
public class JobServiceHost {
    private static final long STOP_TIMEOUT_MS = 30000;

    private final Class<? extends JobIntentService> mServiceClass;
    private final Context mContext;
    private final BlockingQueue<ImgServiceStateEntity> mEvents = new LinkedBlockingQueue<>();
    private ServiceController<? extends JobIntentService> mController;
    private Thread mWorker;
    private volatile Throwable mFailure;

    public JobServiceHost(Class<? extends JobIntentService> serviceClass) {
        mServiceClass = serviceClass;
        mContext = RuntimeEnvironment.getApplication();
        forgetEnqueuers();
        ConfigurationInfo configurationInfo = new ConfigurationInfo();
        configurationInfo.reqGlEsVersion = 0x20000;
        shadowOf(activityManager()).setDeviceConfigurationInfo(configurationInfo);
    }

    /**
     * Starts the service for the job the app enqueued (JobScheduler keeps it pending). Returns
     * false when the app enqueued none; true when the service runs.
     */
    public boolean startEnqueuedWork() throws ReflectiveOperationException {
        if (mWorker != null && mWorker.isAlive()) {
            return true;
        }
        JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = null;
        for (JobInfo info : scheduler.getAllPendingJobs()) {
            if (mServiceClass.getName().equals(info.getService().getClassName())) {
                job = info;
            }
        }
        if (job == null) {
            return false;
        }
        scheduler.cancel(job.getId());
        mEvents.clear();
        mFailure = null;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mController = Robolectric.buildService(mServiceClass).create();
        setRunning(true);
        final JobIntentService service = mController.get();
        final Method onHandleWork = mServiceClass.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        final Intent work = new Intent(mContext, mServiceClass);
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onHandleWork.invoke(service, work);
                } catch (InvocationTargetException e) {
                    mFailure = e.getCause();
                } catch (Throwable t) {
                    mFailure = t;
                } finally {
                    setRunning(false);
                }
            }
        }, mServiceClass.getSimpleName());
        mWorker.start();
        return true;
    }

    @Subscribe
    public void onServiceEvent(ImgServiceStateEntity event) {
        mEvents.add(event);
    }

    /**
     * Waits for the service's event of taskName, passing over the events before it.
     */
    public ImgServiceStateEntity awaitTask(TaskName taskName, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            long left = end - System.currentTimeMillis();
            ImgServiceStateEntity event = left > 0 ? mEvents.poll(Math.min(left, 200), TimeUnit.MILLISECONDS) : null;
            if (event != null && event.getTaskName() == taskName) {
                return event;
            }
            if (event == null && (left <= 0 || mWorker == null || !mWorker.isAlive())) {
                throw new AssertionError("the service posted no " + taskName
                        + (mFailure != null ? "; it failed with " + mFailure : ""), mFailure);
            }
        }
    }

    /**
     * Ends the service, as the system stops a job: the app's loop leaves on its CloseService
     * task, which the app's own manager queues behind the tasks already waiting. Then the service
     * is destroyed and the main looper run.
     */
    public void shutdown() throws InterruptedException {
        if (mWorker != null && mWorker.isAlive()) {
            GKServiceOperateManager.getInstance().putTask(TaskName.CloseService);
            mWorker.join(STOP_TIMEOUT_MS);
            if (mWorker.isAlive()) {
                throw new AssertionError(mServiceClass.getSimpleName() + " did not stop");
            }
        }
        if (mController != null) {
            mController.destroy();
            mController = null;
        }
        setRunning(false);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (mFailure != null) {
            throw new AssertionError(mServiceClass.getSimpleName() + " failed", mFailure);
        }
    }

    /**
     * JobIntentService keeps, in a static map, the JobScheduler of the context it first enqueued
     * with. Each test gets a new application and new system services, as a new process would, so
     * the map is emptied too.
     */
    private static void forgetEnqueuers() {
        try {
            Field lock = JobIntentService.class.getDeclaredField("sLock");
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            lock.setAccessible(true);
            enqueuers.setAccessible(true);
            synchronized (lock.get(null)) {
                ((Map<?, ?>) enqueuers.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setRunning(boolean running) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(mContext, mServiceClass);
            info.started = true;
            services.add(info);
        }
        shadowOf(activityManager()).setServices(running ? services : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    private ActivityManager activityManager() {
        return (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
