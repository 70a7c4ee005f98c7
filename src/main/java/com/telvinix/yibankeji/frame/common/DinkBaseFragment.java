package com.telvinix.yibankeji.frame.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.telvinix.yibankeji.R;
import com.telvinix.yibankeji.database.entity.UserInfoBean;
import com.telvinix.yibankeji.frame.action.ToastAction;

/**
 * Base of the pages, hosted by a {@link DinkBaseActivity} of type A. The view is made from
 * {@link #getLayoutId()}; {@link #initView()} and {@link #initData()} run the first time the page
 * is resumed with its view, so a page of a lazy {@link com.telvinix.frame.base.BaseFragmentAdapter}
 * sets itself up when it is first shown.
 */
public abstract class DinkBaseFragment<A extends DinkBaseActivity> extends Fragment
        implements View.OnClickListener, OnTitleBarListener, ToastAction {

    /**
     * The logged-in user, for the pages that load it.
     */
    protected UserInfoBean mUserInfo;

    private boolean mInitialized;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View titleBar = view.findViewById(R.id.title_bar);
        if (titleBar instanceof TitleBar) {
            ((TitleBar) titleBar).setOnTitleBarListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mInitialized) {
            mInitialized = true;
            initView();
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mInitialized = false;
    }

    private DinkBaseActivity getAttachActivity() {
        return (DinkBaseActivity) requireActivity();
    }

    public <V extends View> V findViewById(@IdRes int id) {
        return requireView().findViewById(id);
    }

    /**
     * Makes this page the click listener of the views.
     */
    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLeftClick(View v) {
    }

    @Override
    public void onTitleClick(View v) {
    }

    @Override
    public void onRightClick(View v) {
    }

    /**
     * A key the host hands on; true when the page used it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean isLogin() {
        return getAttachActivity().isLogin();
    }

    public boolean isAuth() {
        return getAttachActivity().isAuth();
    }

    public void startLoginActivity() {
        getAttachActivity().startLoginActivity();
    }

    public void startAuthActivity() {
        getAttachActivity().startAuthActivity();
    }

    public void startWithLoginActivity(Class<? extends Activity> clazz) {
        getAttachActivity().startWithLoginActivity(clazz);
    }

    public void startWithLoginActivity(Bundle bundle, Class<? extends Activity> clazz) {
        getAttachActivity().startWithLoginActivity(bundle, clazz);
    }

    public void startWithAuthActivity(Class<? extends Activity> clazz) {
        getAttachActivity().startWithAuthActivity(clazz);
    }

    public void startWithAuthActivity(Bundle bundle, Class<? extends Activity> clazz) {
        getAttachActivity().startWithAuthActivity(bundle, clazz);
    }
}
