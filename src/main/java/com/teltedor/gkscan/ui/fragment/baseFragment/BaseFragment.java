package com.teltedor.gkscan.ui.fragment.baseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltedor.gkscan.model.EventBusEntity.ImgServiceStateEntity;
import com.teltedor.gkscan.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the crop and filter pages. It inflates layoutId(), then runs initView and initData once
 * the view exists. Image-service events arrive in onImgDaoEntityEvent, and the loading dialog is
 * the host BaseActivity's.
 */
public abstract class BaseFragment extends Fragment {

    private View mView;

    public abstract int layoutId();

    public void initView() {
    }

    public void initData() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(layoutId(), container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    /**
     * Looks the id up in this fragment's view; null before onCreateView.
     */
    public <T extends View> T findViewByID(int id) {
        return mView == null ? null : (T) mView.findViewById(id);
    }

    /**
     * Shows the host's loading dialog in the given state (1000 loading).
     */
    public void showLoading(int state, String content) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showDialogWithState(state, content, null);
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideDialogWithState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImgDaoEntityEvent(ImgServiceStateEntity imgServiceStateEntity) {
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
