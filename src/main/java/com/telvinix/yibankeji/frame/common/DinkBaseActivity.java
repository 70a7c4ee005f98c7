package com.telvinix.yibankeji.frame.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.telvinix.frame.base.BaseDialog;
import com.telvinix.yibankeji.R;
import com.telvinix.yibankeji.database.entity.UserInfoBean;
import com.telvinix.yibankeji.frame.action.ToastAction;
import com.telvinix.yibankeji.ui.dialog.AuthenticationDialog;
import com.telvinix.yibankeji.ui.login.LoginActivity;
import com.telvinix.yibankeji.util.SPUtils;

import java.io.Serializable;

/**
 * Base of the screens: onCreate sets the layout of {@link #getLayoutId()}, listens to its title
 * bar (id title_bar) if it has one, makes the status bar immersive (padding the title bar by its
 * height), then runs {@link #initView()} and {@link #initData()}.
 */
public abstract class DinkBaseActivity extends AppCompatActivity
        implements View.OnClickListener, OnTitleBarListener, ToastAction {

    /**
     * The logged-in user, for the screens that load it.
     */
    protected UserInfoBean mUserInfo;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BaseDialog mLoadingDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        View titleBar = findViewById(R.id.title_bar);
        if (titleBar instanceof TitleBar) {
            ((TitleBar) titleBar).setOnTitleBarListener(this);
        }
        ImmersionBar immersionBar = ImmersionBar.with(this).statusBarDarkFont(true);
        // A title bar inside a Toolbar is left to the screen, which pads the Toolbar itself
        if (titleBar != null && !(titleBar.getParent() instanceof Toolbar)) {
            immersionBar.titleBar(titleBar);
        }
        immersionBar.init();
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onTitleClick(View v) {
    }

    @Override
    public void onRightClick(View v) {
    }

    /**
     * Makes this screen the click listener of the views.
     */
    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * The extras this screen was started with.
     */
    public Bundle getBundle() {
        return getIntent().getExtras();
    }

    /**
     * The String extra, "" when there is none.
     */
    public String getString(String name) {
        String value = getIntent().getStringExtra(name);
        return value != null ? value : "";
    }

    /**
     * The int extra, 0 when there is none.
     */
    public int getInt(String name) {
        return getIntent().getIntExtra(name, 0);
    }

    /**
     * The long extra, -1 when there is none: the screens keep -1 for an id that was not given.
     */
    public long getLong(String name) {
        return getIntent().getLongExtra(name, -1);
    }

    public <P extends Parcelable> P getParcelable(String name) {
        return getIntent().getParcelableExtra(name);
    }

    @SuppressWarnings("unchecked")
    public <S extends Serializable> S getSerializable(String name) {
        return (S) getIntent().getSerializableExtra(name);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return mHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Shows a modal loading dialog; back closes it, a touch outside does not.
     */
    public void showDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new BaseDialog.Builder<>(this).setContentView(R.layout.dialog_loading).create();
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Logged in: a token is stored.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(SPUtils.INSTANCE.getString("token"));
    }

    /**
     * Logged in and real-name authenticated.
     */
    public boolean isAuth() {
        return isLogin() && Boolean.TRUE.equals(SPUtils.INSTANCE.getBoolean("isAuth"));
    }

    public void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Asks to authenticate (after logging in, for a user who is not).
     */
    public void startAuthActivity() {
        if (isLogin()) {
            new AuthenticationDialog.Builder(this).show();
        } else {
            startLoginActivity();
        }
    }

    public void startWithLoginActivity(Class<? extends Activity> clazz) {
        startWithLoginActivity(null, clazz);
    }

    /**
     * Starts the screen for a logged-in user, else the login.
     */
    public void startWithLoginActivity(Bundle bundle, Class<? extends Activity> clazz) {
        if (isLogin()) {
            start(bundle, clazz);
        } else {
            startLoginActivity();
        }
    }

    public void startWithAuthActivity(Class<? extends Activity> clazz) {
        startWithAuthActivity(null, clazz);
    }

    /**
     * Starts the screen for an authenticated user, else asks to authenticate.
     */
    public void startWithAuthActivity(Bundle bundle, Class<? extends Activity> clazz) {
        if (isAuth()) {
            start(bundle, clazz);
        } else {
            startAuthActivity();
        }
    }

    private void start(Bundle bundle, Class<? extends Activity> clazz) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
