/*
 * RxJava observer base for network calls that shows a progress dialog while a request runs and
 * turns failures into toasts. The dialog is built in the constructor when enabled and shown in
 * onSubscribe. The first of onNext, onError or onComplete dismisses it and clears the reference,
 * so later calls do nothing. onError sends ApiException to the handler registered on AppManager.
 * Every other failure gets a toast chosen by its type, then the onNetError hook runs.
 */
package com.mobile.scaffold.net;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.CallSuper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.mobile.scaffold.R;
import com.mobile.scaffold.util.AppManager;
import com.mobile.scaffold.util.NetUtil;
import com.mobile.scaffold.util.ToastUtil;
import com.mobile.scaffold.widget.ScaffoldProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;

/**
 * 请求订阅处理
 */
public abstract class ScaffoldSubscriber<T> implements Observer<T> {
    /**
     * Also passed to the global error handler and used for the connectivity check. Showing and
     * dismissing both skip the dialog while it is null.
     */
    private Context mContext;
    /**
     * 是否需要弹框设置
     */
    private boolean dialogEnable = true;
    private ScaffoldProgressDialog dialog = null;

    /**
     * 是否显示错误提示框，默认true 显示
     */
    private boolean errorTip = true;


    public ScaffoldSubscriber(Context context) {
        this(context, true);
    }

    public ScaffoldSubscriber(Context context, boolean dialogEnable) {
        this(context, dialogEnable, true);
    }

    /**
     * 是否需要弹框设置
     *
     * @param errorTip 是否显示错误信息提示框：defalt true
     */
    public ScaffoldSubscriber(Context context, boolean dialogEnable, boolean errorTip) {
        this.mContext = context;
        this.dialogEnable = dialogEnable;
        this.errorTip = errorTip;

        if (dialogEnable) {
            createDialog();
        }
    }

    /**
     * Any exception while building leaves dialog null, so onSubscribe then shows nothing.
     */
    private void createDialog() {
        try {
            ScaffoldProgressDialog customDialog = getCustomDialog(mContext);
            if (customDialog == null) {
                this.dialog = new ScaffoldProgressDialog(mContext);
            } else {
                this.dialog = customDialog;
            }
            this.dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses to supply their own dialog; returning null keeps the default
     * ScaffoldProgressDialog.
     */
    public ScaffoldProgressDialog getCustomDialog(Context context) {
        return null;
    }

    public void dismissDialog() {
        if (dialogEnable) {
            if (dialog != null && dialog.isShowing() && mContext != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                } finally {
                    dialog = null;
                }
            }
        }
    }

    /**
     * Subclasses that override this must call super, or the dialog stays up after a successful
     * stream.
     */
    @CallSuper
    @Override
    public void onComplete() {
        dismissDialog();
    }

    @Override
    public void onError(Throwable e) {
        dismissDialog();
        if (AppManager.getInstance().isBuildDebug())
            e.printStackTrace();

        if (e instanceof ApiException) {//返回的code不是200，而是接口中定义的错误码
            // With no handler registered, an API error shows no toast and onNetError is not
            // called.
            if (AppManager.getInstance().getSubscribeError() != null)
                AppManager.getInstance().getSubscribeError().handleError((ApiException) e, mContext, errorTip);
        } else if (e instanceof NetException) {//返回的数据不是JSON数据，HTML
            if (errorTip) {
                onError(R.string.try_again_later);
            }
            onNetError();
        } else if (e instanceof HttpException) {
            if (errorTip) {
                onError(R.string.try_again_later);
            }
            onNetError();
        } else if (e instanceof ConnectException) {//服务器连接失败
            if (errorTip) {
                onError(R.string.network_unavailable);
            }
            onNetError();
        } else if (e instanceof SocketTimeoutException) {//连接超时
            if (errorTip) {
                onError(R.string.time_out_tip_str);
            }
            onNetError();
        } else {//其他异常
            // For unclassified errors, current connectivity decides between the no-network and
            // try-again messages.
            if (!NetUtil.isNetworkAvailable(mContext)) {
                if (errorTip) {
                    onError(R.string.network_unavailable);
                }
            } else {
                if (errorTip) {
                    onError(R.string.try_again_later);
                }
            }
            onNetError();
        }
    }

    public void onNetError() {

    }

    private void onError(String msg) {
        ToastUtil.show(msg);
    }

    private void onError(int resId) {
        ToastUtil.show(resId);
    }

    @Override
    public void onNext(T t) {
        // Not marked CallSuper, so an override that skips super leaves the dialog up until onError
        // or onComplete.
        dismissDialog();
    }

    @Override
    public void onSubscribe(Disposable d) {
        // A subscription already disposed at this point never shows the dialog.
        if (dialog != null && !dialog.isShowing() && !d.isDisposed() && mContext != null) {
            dialog.show();
        }
    }
}
