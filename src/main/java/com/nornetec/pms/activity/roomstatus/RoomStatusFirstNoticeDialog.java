/*
 * Shows a full-screen, frameless, translucent notice with an image pinned near the top-right
 * corner below the status bar, and closes when tapped anywhere. onCreate sets the window style
 * before the view is built, and onCreateView positions the image and wires the dismiss click.
 */
package com.nornetec.pms.activity.roomstatus;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nornetec.pms.R;
import com.nornetec.pms.base.BaseDialogFragment;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.utils.QTools;

/**
 * 转发房态第一次提示
 */
public class RoomStatusFirstNoticeDialog extends BaseDialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_forward_notice, null);
        View imageView = view.findViewById(R.id.notice_image);
        // The cast requires notice_image to sit directly inside a RelativeLayout, and the next
        // lines require the host activity to be a QBaseActivity; a mismatch in either throws
        // ClassCastException.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        param.rightMargin = QTools.dip2px(getActivity(), 11);
        int margin = QTools.dip2px(getActivity(), 11);
        // Top margin is the status bar height plus 11dp, so the image clears the status bar, which
        // this translucent, frameless window does not avoid on its own.
        param.topMargin = (((QBaseActivity) getActivity()).getStatusBarHeight() + margin);
        imageView.setLayoutParams(param);

        // The listener is on the root view, so a tap anywhere on the overlay dismisses it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomStatusFirstNoticeDialog.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }
}
