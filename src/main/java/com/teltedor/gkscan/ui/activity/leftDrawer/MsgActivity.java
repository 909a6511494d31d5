/*
 * Shows the signed-in user's messages in a single vertical list. onCreate builds the views, then
 * getNetData requests the messages with the current token. The reply comes back through onSuccess,
 * which fills MsgAdapter and switches between the list and an empty-state layout; onFault only
 * shows the error text. Opening the screen also clears the local message flag and announces the
 * change on RxBus.
 */
package com.teltedor.gkscan.ui.activity.leftDrawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.netNew.entity.resultListModel.MsgModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.ui.adapter.MsgAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.teltedor.gkscan.view.xrecyclerview.XRecyclerView;

public class MsgActivity extends BaseActivity implements View.OnClickListener, OnSuccessAndFaultListener {

    /**
     * Tag passed to OnSuccessAndFaultSub and matched in onSuccess to recognise the message reply;
     * it only has to be unique among the requests this listener makes.
     */
    public static final int REQUEST_CODE_GETMSG = 1000;
    private XRecyclerView mMsgRecyclerView;
    private MsgAdapter mMsgAdapter;
    private View mViewEmpty;

    public static void startMsgActivity(Activity activity) {
        Intent intent = new Intent(activity, MsgActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        setTopTitleViewHeight(new View[]{(findViewById(R.id.v_msg_top))});
        initView();

        getNetData();
        // The message flag is cleared and "Refresh_UserInfo" is posted as soon as the screen
        // opens, before the request returns, so listeners on that event re-read user info even if
        // loading fails.
        UserInfoController.getInstance().getAvailableUserInfo().setMessagestate("false");
        RxBus.singleton().post("Refresh_UserInfo");
    }

    private void initView() {
        findViewById(R.id.iv_msg_back).setOnClickListener(this);
        mViewEmpty = findViewById(R.id.layout_msg_empty);
        mMsgRecyclerView = (XRecyclerView) findViewById(R.id.rcv_msg_msglist);
        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mMsgRecyclerView.setLayoutManager(linearLayoutManager);
        // Paging and pull-to-refresh are both turned off, so the list is loaded once per onCreate
        // and only a call to getNetData can reload it.
        mMsgRecyclerView.setNoMore(true);//设置不允许滑动加载更多
        mMsgRecyclerView.setLoadingMoreEnabled(false);
        mMsgRecyclerView.setPullRefreshEnabled(false);//设置是否允许用户下拉刷新。
        mMsgAdapter = new MsgAdapter(this);
        mMsgRecyclerView.setAdapter(mMsgAdapter);
    }


    public void getNetData() {
        BasicSubscribe.getMessage(
                UserInfoController.getInstance().getAvailableUserInfo().getToken(),
                new OnSuccessAndFaultSub(REQUEST_CODE_GETMSG, this, MsgModel.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_msg_back:
                finish();
                break;
        }
    }


    @Override
    public void onSuccess(int requestCode, Object o) {

        switch (requestCode) {
            case REQUEST_CODE_GETMSG://得到消息
                MsgModel messages = (MsgModel) o;
                // State 1 shows the returned data, and state 2 clears the adapter and shows the
                // empty layout instead. Any other state leaves the list contents and both
                // visibilities as they were.
                if (1 == (messages.getResult().getState())) {
                    mMsgAdapter.setList(messages.getResult().getData());
                    mViewEmpty.setVisibility(View.GONE);
                    mMsgRecyclerView.setVisibility(View.VISIBLE);
                } else if (2 == (messages.getResult().getState())) {
                    mMsgAdapter.setList(null);
                    mViewEmpty.setVisibility(View.VISIBLE);
                    mMsgRecyclerView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onFault(int type, String msg) {
        ToastUtils.showNormal(msg);
    }


}
