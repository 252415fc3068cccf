/*
 * Shows the dialog_roomstatus_notice layout as a full-screen translucent notice that closes on a
 * tap.
 */
package com.nornetec.pms.activity.roomstatus;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetec.pms.R;
import com.nornetec.pms.base.BaseDialogFragment;

public class RoomStatusScreenNoticeDialog extends BaseDialogFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView=inflater.inflate(R.layout.dialog_roomstatus_notice,null);
        // The listener is on the root view, so a tap anywhere on the notice dismisses it.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and a translucent theme let the notice cover the screen over the page behind
        // it.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }
}
