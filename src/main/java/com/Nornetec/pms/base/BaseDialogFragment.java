package com.nornetec.pms.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.Nornetec.viewinject.ViewInjector;
import com.nornetec.pms.utils.QTools;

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
            getStatusBarHeight();
        }
    }

    //获取状态栏高度
    private void getStatusBarHeight() {
        statusBarHeight = QTools.dip2px(getActivity(), 25);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int tempHeight = 0;
        if (resourceId > 0) {
            tempHeight = getResources().getDimensionPixelSize(resourceId);
        }
        if (tempHeight != statusBarHeight && tempHeight > 0) {
            statusBarHeight = tempHeight;
        }
    }
}
