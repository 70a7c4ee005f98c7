package com.telvinix.frame.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.telvinix.yibankeji.R;

/**
 * A dialog made by its {@link Builder}.
 */
public class BaseDialog extends AppCompatDialog implements DialogAnimStyle {

    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * A click on a view of the dialog, handed the dialog. The dialog stays open unless the
     * listener dismisses it.
     */
    public interface OnClickListener<V extends View> {
        void onClick(BaseDialog dialog, V view);
    }

    /**
     * Builds a dialog. The content view is inflated as soon as it is set, so its views can be
     * looked up straight away; the dialog itself is made on the first {@link #show()}.
     * <p>
     * The Builder is a LifecycleOwner that follows its dialog: resumed while it shows, destroyed
     * once it is dismissed, so LiveData observed with the Builder stops with the dialog.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements LifecycleOwner, View.OnClickListener, DialogAnimStyle {

        private final Context mContext;
        private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
        private BaseDialog mDialog;
        private View mContentView;
        private int mAnimStyle;
        private int mGravity = Gravity.CENTER;
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(@LayoutRes int id) {
            mContentView = LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false);
            return (B) this;
        }

        public B setAnimStyle(@StyleRes int id) {
            mAnimStyle = id;
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            return (B) this;
        }

        /**
         * Whether back or a touch outside closes the dialog.
         */
        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            if (mDialog != null) {
                mDialog.setCancelable(cancelable);
            }
            return (B) this;
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return mContentView.findViewById(id);
        }

        public B setText(@IdRes int id, CharSequence text) {
            ((TextView) findViewById(id)).setText(text);
            return (B) this;
        }

        /**
         * Routes clicks on these views to {@link #onClick(View)}.
         */
        public B setOnClickListener(@IdRes int... ids) {
            for (int id : ids) {
                findViewById(id).setOnClickListener(this);
            }
            return (B) this;
        }

        /**
         * Routes clicks on these views to {@link #onClick(View)}.
         */
        public B setOnClickListener(View... views) {
            for (View view : views) {
                view.setOnClickListener(this);
            }
            return (B) this;
        }

        /**
         * Hands clicks on this view to the listener, with the dialog; the dialog is not dismissed.
         */
        public B setOnClickListener(@IdRes int id, BaseDialog.OnClickListener<?> listener) {
            findViewById(id).setOnClickListener(view -> ((BaseDialog.OnClickListener<View>) listener).onClick(mDialog, view));
            return (B) this;
        }

        @Override
        public void onClick(View view) {
        }

        public Context getContext() {
            return mContext;
        }

        public String getString(@StringRes int id) {
            return mContext.getString(id);
        }

        /**
         * The dialog once made; it is kept after dismissal.
         */
        public BaseDialog getDialog() {
            return mDialog;
        }

        public BaseDialog create() {
            mDialog = new BaseDialog(mContext, R.style.BaseDialogStyle);
            mDialog.setContentView(mContentView);
            mDialog.setCancelable(mCancelable);
            mDialog.setOnDismissListener(dialog -> mLifecycle.setCurrentState(Lifecycle.State.DESTROYED));
            Window window = mDialog.getWindow();
            if (mAnimStyle != 0) {
                window.setWindowAnimations(mAnimStyle);
            }
            window.setGravity(mGravity);
            window.setLayout(mContentView.getLayoutParams().width, ViewGroup.LayoutParams.WRAP_CONTENT);
            return mDialog;
        }

        public BaseDialog show() {
            if (mDialog == null) {
                create();
            }
            mDialog.show();
            mLifecycle.setCurrentState(Lifecycle.State.RESUMED);
            return mDialog;
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return mLifecycle;
        }
    }
}
