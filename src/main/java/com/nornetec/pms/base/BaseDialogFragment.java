package com.nornetec.pms.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.Nornetec.viewinject.ViewInjector;

/**
 * Base dialog fragment: fills @Find fields and measures the status bar, as BaseFragment does.
 */
public class BaseDialogFragment extends DialogFragment {

    protected int statusBarHeight = 0; //状态栏高度

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //控件注入
        ViewInjector.inject(this);
        // Below Lollipop, statusBarHeight stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarHeight = ((QBaseActivity) getActivity()).getStatusBarHeight();
        }
    }
}
