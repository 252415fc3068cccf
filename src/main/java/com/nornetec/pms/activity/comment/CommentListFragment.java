/*
 * Shows one tab's list of comments, where the tab is chosen by the position the host activity
 * passes in. onActivityCreated builds the adapter and a presenter for that position and the
 * intent's "hotelNo", and requests the first page. The presenter then drives this view through the
 * callbacks below, switching between the list, error, loading and empty layouts. setResultData
 * forwards the total counts to the host under "tabData", so CommentListActivity can fill in its
 * tab numbers. Tapping a row opens CommentDetailActivity for that comment.
 */
package com.nornetec.pms.activity.comment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.adapter.CommentAdapter;
import com.nornetec.pms.base.BaseFragment;
import com.nornetec.pms.base.BasePresenter;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.model.data.CommentItemData;
import com.nornetec.pms.model.result.CommentListResult;
import com.nornetec.pms.presentation.CommentFragmentContract;
import com.nornetec.pms.presentation.CommentFragmentPresenter;
import com.nornetec.pms.utils.ViewStateHelper;
import com.nornetec.pms.view.pulltorefresh.ListItemClickListener;
import com.nornetec.pms.view.pulltorefresh.PullToRefreshListener;
import com.nornetec.pms.view.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;

/**
 * 点评列表。
 */
public class CommentListFragment extends BaseFragment implements CommentFragmentContract.View {
    @Find(R.id.comment_listview)
    private PullToRefreshView listView;
    @Find(R.id.empty_layout)
    private View emptyView;
    @Find(R.id.load_error_text)
    private TextView errorText;
    @Find(R.id.ll_error)
    private View errorView;
    @Find(R.id.ll_loading)
    private View loadView;

    @Find(R.id.load_error_img)
    private ImageView reloadBtn;//重试

    private ViewStateHelper viewStateHelper;
    private CommentAdapter adapter;
    private CommentFragmentPresenter commentPresenter;
    /**
     * Set by setPosition before the fragment is attached; it stays 0 if never set. It is read only
     * when the presenter is built, so changing it afterwards does not change what is listed.
     */
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new CommentAdapter(getActivity());
        adapter.setOnItemClickListener(new MyItemClickListener());
        listView.setAdapter(adapter);

        // The hotel number comes from the host activity's intent, the same one CommentListActivity
        // received. The presenter exists before the refresh listener and the retry button are
        // wired, so neither can fire against a null presenter.
        commentPresenter = new CommentFragmentPresenter(this, getActivity().getIntent().getStringExtra("hotelNo"), position);
        // false loads the first page; true, from onLoadMore, appends the next page.
        commentPresenter.requestData(false);

        listView.setPullToRefreshListener(new MyPullToRefreshListener());

        // The fourth view is the empty layout, shown through setNullData.
        viewStateHelper = new ViewStateHelper(listView, errorView, loadView, emptyView);
        // The loading layout covers the list until the presenter reports data, no data or an
        // error.
        viewStateHelper.setState(ViewStateHelper.STATE_LOADING);

        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches back to the same state set on creation, then reloads the first page.
                viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                commentPresenter.requestData(false);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the root's XML layout params are not resolved against the container.
        return inflater.inflate(R.layout.fragment_comment_list, null);
    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    @Override
    public void loadMoreError() {
        listView.setLoadMoreError();
    }

    @Override
    public void firstLoadError() {
        // The error layout replaces the list. The retry button is the way back to loading.
        viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
    }

    @Override
    public void setData(ArrayList<CommentItemData> list) {
        // setData replaces the rows and addData appends. Both switch back to the list state.
        adapter.setData(list);
        viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
    }

    @Override
    public void addData(ArrayList<CommentItemData> list) {
        adapter.addData(list);
        viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
    }

    @Override
    public void setCouldLoadMore(boolean couldLoadMore) {
        // Load-more is allowed only while the presenter reports more pages.
        listView.setLoadMoreDefault();
        listView.setCanLoadMore(couldLoadMore);
    }

    @Override
    public void setNullData() {
        // Shows the empty layout in place of the list. A later setData or addData switches back to
        // the list.
        viewStateHelper.setState(ViewStateHelper.STATE_EMPTY);
    }

    @Override
    public void setRefreshDone() {
        listView.setRefreshing(false);
    }

    /**
     * The host must be a QBaseActivity or this cast throws. Each tab page sends its own counts,
     * and the host keeps whichever arrives last.
     */
    @Override
    public void setResultData(CommentListResult result) {
        ((QBaseActivity)getActivity()).sendDataFromFragment("tabData",result.count);
    }

    private class MyItemClickListener implements ListItemClickListener{
        @Override
        public void OnItemClick(int position) {
            // CommentDetailActivity reads this back with getParcelableExtra under the same "data"
            // key.
            CommentItemData commentItemData = adapter.getItmeData(position);
            Intent intent = new Intent();
            intent.putExtra("data", commentItemData);
            // The detail screen needs the hotel number for its reply presenter and passes it on to
            // the report screen.
            intent.putExtra("hotelNo", getActivity().getIntent().getStringExtra("hotelNo"));
            intent.setClass(getActivity(), CommentDetailActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Both gestures go to the same presenter method: refresh reloads page one and load-more
     * appends the next page.
     */
    public class MyPullToRefreshListener implements PullToRefreshListener {

        @Override
        public void onLoadMore() {
            commentPresenter.requestData(true);
        }

        @Override
        public void onRefresh() {
            commentPresenter.requestData(false);
        }
    }
}
