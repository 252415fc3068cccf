/*
 * Lets the user choose whether room status is ordered by room type or by floor, and stores the
 * choice in DataStore under "roomStatusType" ("1" for room type, "0" for floor). onCreate reads
 * the stored value to place the check mark. Each tap moves the check, saves the new value and
 * hands a label back to the caller through doSelect.
 */
package com.nornetec.pms.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Nornetec.dataStore.DataStore;
import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.utils.OperationLogs;

import java.util.HashMap;

public class RoomStatusSortActivity extends QBaseActivity {

    @Find(R.id.sort_room_type)
    private TextView roomTypeText;
    @Find(R.id.sort_level)
    private TextView levelText;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setTitle("排列方式");
        setContentView(R.layout.activity_roomstatus_sort);
        // A missing value defaults to "0", so floor ordering is checked on first use; any stored
        // number other than 1 also ends up in the floor branch.
        int selectType = Integer.parseInt(DataStore.getInstance(this).getStringData("roomStatusType", "0"));
        if (selectType == 1) {
            roomTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_check, 0);
            levelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            levelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_check, 0);
            roomTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        roomTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String,String> map = new HashMap<String, String>();
                map.put("Type","房型");
                // The switch is logged with the chosen type before the view and the stored value
                // change.
                OperationLogs.addLog(RoomStatusSortActivity.this,OperationLogs.SwitchingChamberArrangement,map);
                roomTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_check, 0);
                levelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                DataStore.getInstance(RoomStatusSortActivity.this).saveStringData("roomStatusType", "1");
                doSelect("按房型");
            }
        });
        levelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String,String> map = new HashMap<String, String>();
                map.put("Type","楼层");
                OperationLogs.addLog(RoomStatusSortActivity.this,OperationLogs.SwitchingChamberArrangement,map);
                levelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_check, 0);
                roomTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // Storing "0" here keeps the floor choice consistent with the default used when
                // nothing has been saved yet.
                DataStore.getInstance(RoomStatusSortActivity.this).saveStringData("roomStatusType", "0");
                doSelect("按楼层");
            }
        });
    }

    /**
     * The label goes back in "sortType" on the same intent that started this activity, with
     * RESULT_OK, and the activity closes immediately, so each tap ends the screen.
     */
    private void doSelect(String type) {
        Intent intent = getIntent();
        intent.putExtra("sortType",type);
        setResult(RESULT_OK,intent);
        finish();
    }
}
