/*
 * Shows one comment with its replies and lets the user answer it. The comment comes from the
 * "data" parcelable extra and goes two ways. It is shown by a CommentDetailHeadFragment placed
 * inside a list header. Its id, with the "hotelNo" from mBundle, goes to the presenter, which
 * loads reply pages and reports back through the View callbacks below. Pull-to-refresh and
 * load-more both call requestData, where true asks for the next page and false for the first. A
 * tapped reply row becomes the presenter's reply target until the keyboard hides.
 */
package com.nornetec.pms.activity.comment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.adapter.CommentReplyAdapter;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.model.data.CommentItemData;
import com.nornetec.pms.model.data.CommentReplyData;
import com.nornetec.pms.presentation.CommentDetailReplyContract;
import com.nornetec.pms.utils.DialogUtils;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ViewStateHelper;
import com.nornetec.pms.view.pulltorefresh.PullToRefreshListView;
import com.nornetec.pms.view.pulltorefresh.PullToRefreshListener;

import java.util.ArrayList;

/**
 * 评论详情页面
 */
public class CommentDetailActivity extends QBaseActivity implements CommentDetailReplyContract.View {

    @Find(R.id.list_view)
    private PullToRefreshListView pullToRefreshListView;
    @Find(R.id.reply_input)
    private AppCompatEditText inputEdit;//输入框
    @Find(R.id.reply_btn)
    private TextView replyBtn;

    @Find(R.id.load_error_text)
    private TextView errorText;//错误提示
    @Find(R.id.load_error_img)
    private ImageView reloadBtn;//重试
    @Find(R.id.content_layout)
    private View contentLayout;
    @Find(R.id.ll_error)
    private View errorView;
    @Find(R.id.ll_loading)
    private View loadView;
    private View noDataLayout;//无数据显示，先设置为不显示


    private CommentReplyAdapter adapter;

    private CommentDetailReplyContract.Presenter presenter;

    private ViewStateHelper viewStateHelper;
    private Dialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);

        // The extra must be present, because its id is read without a check when the presenter is
        // built below.
        CommentItemData commentItemData = getIntent().getParcelableExtra("data");

        setTitle("大屁的公寓");
        setSubTitle("来自美团:大屁的自营店");

        // This header is added before the fragment transaction so that the reply_head_content
        // container is already in the view tree when the fragment is attached.
        View replyHeadContent = getLayoutInflater().inflate(R.layout.item_reply_head_content, null);
        pullToRefreshListView.addHeadView(replyHeadContent);

        // The divider stays at zero height until replies arrive; setData widens it and setNoData
        // sets it back to zero.
        pullToRefreshListView.setDeviceLineHeight(0);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        CommentDetailHeadFragment headFragment = new CommentDetailHeadFragment();
        headFragment.setCommentData(commentItemData);
        fragmentTransaction.replace(R.id.reply_head_content, headFragment);
        // The state-loss variant keeps the commit from throwing if the activity state has already
        // been saved.
        fragmentTransaction.commitAllowingStateLoss();

        // This second header sits below the comment header, so the empty-list message appears
        // under the comment. It stays hidden until setNoData.
        View noDateContentLayout = getLayoutInflater().inflate(R.layout.item_reply_nodata_layout, null);
        pullToRefreshListView.addHeadView(noDateContentLayout);
        noDataLayout = noDateContentLayout.findViewById(R.id.no_data_layout);
        noDataLayout.setVisibility(View.GONE);

        // The presenter is started here, before viewStateHelper exists, and the page state is then
        // set to success regardless.
        presenter = new CommentDetailReplyContract.Presenter(this, commentItemData.id, mBundle.getString("hotelNo"));
        presenter.start();

        viewStateHelper = new ViewStateHelper(contentLayout, errorView, loadView);
        viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);

        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                // A retry reloads from the first page, the same as a pull-to-refresh.
                presenter.requestData(false);
            }
        });

        adapter = new CommentReplyAdapter(this);
        pullToRefreshListView.setAdapter(adapter);

        pullToRefreshListView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.requestData(false);
            }

            @Override
            public void onLoadMore() {
                presenter.requestData(true);
            }
        });

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header views too. With the two headers added above,
                // position 2 maps to reply 0, and taps on the headers give a negative index and
                // are ignored.
                int realPos = position - pullToRefreshListView.getHeadViewCount();
                if (realPos >= 0) {
                    presenter.setReplyObject(adapter.getItem(realPos));
                    // The keyboard is opened after 200 ms so the user can type an answer to the
                    // chosen reply.
                    QTools.showSoftInput(inputEdit, 200L);
                }
            }
        });

        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter pairs this text with whatever reply target was last set, or with
                // none after the keyboard has hidden.
                presenter.replyMessage(inputEdit.getText().toString());
            }
        });

        //输入框绑定事件
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the input holds at least one character.
                if (s.length() == 0) {
                    replyBtn.setEnabled(false);
                } else {
                    replyBtn.setEnabled(true);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.comment_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.goto_report) {
            // The report screen gets this comment ("data") and its "hotelNo".
            Intent intent = new Intent();
            intent.putExtras(mBundle);
            intent.setClass(this, AddCommentReportActivity.class);
            startActivity(intent);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Left empty because onCreate builds the presenter directly.
     */
    @Override
    public void setPresenter(CommentDetailReplyContract.Presenter presenter) {

    }

    @Override
    public void setCouldLoadMore(boolean couldLoadMore) {
        // Called after each page arrives; clears the pending load so the next one can start.
        pullToRefreshListView.setToDefault();
        pullToRefreshListView.setCanLoadMore(couldLoadMore);
    }

    @Override
    public void firstLoadError() {
        // The whole page switches to the error view, whose image reloads the first page.
        viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
    }

    @Override
    public void loadMoreError() {
        // Only the list footer shows the failure; the replies already shown stay in place.
        pullToRefreshListView.setLoadMoreError();
    }

    @Override
    public void setData(ArrayList<CommentReplyData> list) {
        adapter.setData(list);
        noDataLayout.setVisibility(View.GONE);
        viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
        pullToRefreshListView.setDeviceLineHeight(QTools.dip2px(this, 0.5f));
    }

    @Override
    public void addData(ArrayList<CommentReplyData> list) {
        adapter.addData(list);
        noDataLayout.setVisibility(View.GONE);
        viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
    }

    @Override
    public void setNoData() {
        noDataLayout.setVisibility(View.VISIBLE);
        // Ends the loading state that a retry tap set.
        viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
        pullToRefreshListView.setDeviceLineHeight(0);
    }

    @Override
    public void showReplyDialog() {
        // The progress dialog is created on first use and reused for later replies.
        if (loadDialog == null) {
            loadDialog = DialogUtils.createProgressBar(this);
        }
        loadDialog.show();
    }

    @Override
    public void dismissReplyDialog() {
        // The check keeps dismiss from being called on a dialog that was never created or is
        // already hidden.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    @Override
    public void finishRefresh() {
        pullToRefreshListView.setRefreshing(false);
    }

    @Override
    public void showMessageToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void replySuccess() {
        // Clearing the text fires afterTextChanged, which disables the send button again.
        inputEdit.setText("");
    }

    @Override
    public void setReplyHint(String message) {
        inputEdit.setHint(message);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setHasKeyboardShow(boolean has) {
        super.setHasKeyboardShow(has);
        if (!has && presenter != null) {
            presenter.setReplyObject(null);
        }
    }
}
