/*
 * Tracks live QBaseActivity instances in one static list in the order addTask was called, so the
 * last element is treated as the top. cleanTask finishes every entry and empties the list, and
 * removeOtherTask finishes and removes all entries except the last.
 */
package com.nornetec.pms.utils;

import com.nornetec.pms.base.QBaseActivity;

import java.util.ArrayList;

/**
 * Activity任务栈管理工具类
 */
public class ActivityStackManager {

    /**
     * Created on the first addTask; null and empty both read as an empty stack.
     */
    private static ArrayList<QBaseActivity> task = null;

    public static void addTask(QBaseActivity activity) {
        if (task == null) {
            task = new ArrayList<QBaseActivity>();
        }

        task.add(activity);
    }

    public static void removeTask(QBaseActivity activity) {
        if (task != null) {
            try {
                task.remove(activity);
            } catch (Exception e) {
            }
        }
    }

    public static void cleanTask() {
        if (task != null) {
            int num = task.size();
            for (int i = 0; i < num; i++) {
                task.get(i).finish();
            }
            task.clear();
        }
    }

    public static void removeOtherTask() {
        if (task != null) {
            int num = task.size();
            // Starts at num - 2 and walks down, so the last entry stays and each removal shifts no
            // index still to be visited; for size 3 it finishes and removes index 1, then index 0.
            for (int i = num - 2; i >= 0; i--) {
                task.get(i).finish();
                task.remove(i);
            }
        }
    }

    public static int stackSize() {
        if (task == null) {
            return 0;
        }
        return task.size();
    }

    public static QBaseActivity getTopTask() {
        if (task == null || task.size() == 0) {
            return null;
        }else{
            return task.get(task.size() - 1);
        }
    }
}
