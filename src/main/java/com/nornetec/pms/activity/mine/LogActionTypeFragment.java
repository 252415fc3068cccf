/*
 * Lists operation-log action types for OperationLogActivity and passes the tapped type back to it.
 * The first list comes from the fragment's bundle. Later, show() replaces it with the activity's
 * current list and keeps the last checked name, which starts as 全部.
 */
package com.nornetec.pms.activity.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nornetec.pms.R;
import com.nornetec.pms.adapter.LogTypeAdapter;
import com.nornetec.pms.base.BaseFragment;
import com.nornetec.pms.model.data.LogActionType;

import java.util.ArrayList;
import java.util.List;

public class LogActionTypeFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private ListView mListView;
    private LogTypeAdapter mLogTypeAdapter;
    private List<LogActionType> actionTypes;
    /**
     * Name of the last chosen type. It is passed to the adapter so that row can be marked, and it
     * is kept across show() calls.
     */
    private String checkedType = "全部";

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root must be a ListView, because it is cast and returned as the whole view.
        mListView = (ListView) inflater.inflate(R.layout.fragment_log_type, container, false);
        return mListView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing bundle entry becomes an empty list, so the adapter starts with no rows instead
        // of null.
        actionTypes =  mBundle.getParcelableArrayList("actionTypes");

        if(actionTypes == null) {
            actionTypes = new ArrayList<>();
        }
        mListView.setOnItemClickListener(this);
        mLogTypeAdapter = new LogTypeAdapter(getActivity(),checkedType);
        mLogTypeAdapter.setActionTypes(actionTypes);
        mListView.setAdapter(mLogTypeAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // show() gives the adapter and actionTypes the activity's current list, so a tap picks the
        // entry shown.
        if(actionTypes == null || position >= actionTypes.size()){
            return;
        }
        // checkedType is updated before the activity is told, so the next show() marks this type.
        checkedType = actionTypes.get(position).name;
        ((OperationLogActivity)getActivity()).selectType(actionTypes.get(position));
    }

    @Override
    protected void show() {
        super.show();
        // Casts the host to OperationLogActivity, so this fragment works only inside that
        // activity.
        actionTypes = ((OperationLogActivity)getActivity()).getLogActionTypes();
        mLogTypeAdapter.setDatas(actionTypes,checkedType);

    }
}
