/*
 * Walks the target's class and its superclasses, stopping at android. and java. classes. It sets
 * each @Find field to the view with that id, looked up in the activity or in the fragment's root
 * view. Other target types, and fragments that have no view yet, are left untouched.
 */
package com.Nornetec.viewinject;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.Nornetec.viewinject.annotation.Find;

import java.lang.reflect.Field;

/**
 * Fills the @Find fields of an activity or a support fragment (DialogFragment included).
 */
public class ViewInjector {

    public static void inject(Object target) {
        View root = null;
        Activity activity = null;
        if (target instanceof Activity) {
            activity = (Activity) target;
        } else if (target instanceof Fragment) {
            root = ((Fragment) target).getView();
            // getView is null before onCreateView has returned or after the view is destroyed, so
            // injecting at those times does nothing.
            if (root == null) {
                return;
            }
        } else {
            return;
        }
        Class<?> clazz = target.getClass();
        // Framework classes hold no @Find fields.
        while (clazz != null && !clazz.getName().startsWith("android.")
                && !clazz.getName().startsWith("java.")) {
            for (Field field : clazz.getDeclaredFields()) {
                Find find = field.getAnnotation(Find.class);
                if (find == null) {
                    continue;
                }
                View view = activity != null ? activity.findViewById(find.value())
                        : root.findViewById(find.value());
                // If the id is not found, the field keeps its current value.
                if (view == null) {
                    continue;
                }
                try {
                    // Needed so private fields can be set.
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }
}
