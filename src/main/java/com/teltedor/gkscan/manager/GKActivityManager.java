/*
 * Tracks open BaseActivity instances in one shared list, newest first, so that activities can be
 * checked for or finished by class.
 */
package com.teltedor.gkscan.manager;

import com.teltedor.gkscan.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Activity 管理器
 */
public class GKActivityManager {
    private static volatile GKActivityManager instance;

    private GKActivityManager() {
    }

    /**
     * Double-checked locking on the volatile field creates the single instance once, even when
     * threads race.
     */
    public static GKActivityManager getInstance() {
        if (instance == null) {
            synchronized (GKActivityManager.class) {
                if (instance == null) {
                    instance = new GKActivityManager();
                }
            }
        }
        return instance;
    }

    ArrayList<BaseActivity> mActList = new ArrayList<>();

    /**
     * 加入Activity
     */
    public void addActivity(BaseActivity activity) {
        if (mActList == null) {
            mActList = new ArrayList<>();
        }
        // Inserting at index 0 keeps the most recently added activity at the head of the list.
        mActList.add(0, activity);
    }

    /**
     * 移除Activity
     */
    public boolean removeAct(BaseActivity activity) {
        if (!activity.isFinishing()) {
            activity.finish();
            mActList.remove(activity);
        }
        // When this call finishes the activity, the earlier remove has already dropped it, so this
        // remove returns false unless the list held it twice.
        return mActList.remove(activity);
    }


    /**
     * 判断Activity是否运行了
     */
    public boolean isRunning(Class cls) {
        if (mActList == null) {
            return false;
        }
        for (BaseActivity activity : mActList) {
            // Matching is by exact class name, so an instance of a subclass of cls does not count.
            if (activity.getClass().getName().equals(cls.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭指定Activity
     */
    public void closeActivity(Class cls) {
        if (mActList == null) {
            return;
        }
        // Removing through the iterator avoids ConcurrentModificationException, and every tracked
        // instance of the class is finished, not just the first.
        for (Iterator<BaseActivity> iterator = mActList.iterator(); iterator.hasNext(); ) {
            BaseActivity activity = iterator.next();
            if (activity.getClass().getName().equals(cls.getName())) {
                activity.finish();
                iterator.remove();
            }
        }
    }

}
