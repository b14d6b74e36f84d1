/*
 * Base for MVP screens. It holds a presenter, adds that presenter as a second receiver of
 * permission results, and answers the view's message calls with toasts. Subclasses must create
 * mPresenter in initPresenter, which the base onCreate calls before initView.
 */
package com.mobile.base.activity;

import androidx.annotation.StringRes;

import com.mobile.scaffold.activity.MvcActivity;
import com.mobile.scaffold.fragment.MvcFragment;
import com.mobile.scaffold.presenter.BasePresenter;
import com.mobile.scaffold.util.ToastUtil;
import com.mobile.scaffold.view.BaseView;

/**
 * MVP页面基类
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseMvcActivity implements BaseView {
    protected P mPresenter;

    @Override
    protected abstract void initPresenter();

    @Override
    protected Object[] getPermissionReceivers() {
        // Until initPresenter sets mPresenter, only the activity receives permission results.
        return mPresenter == null ? super.getPermissionReceivers() : new Object[]{this, mPresenter};
    }

    @Override
    public void showMsg(@StringRes int resId) {
        ToastUtil.show(resId);
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public MvcActivity getBaseActivity() {
        return this;
    }

    @Override
    public MvcFragment getBaseFragment() {
        // A view hosted by an activity has no fragment, so callers of this method must handle
        // null.
        return null;
    }
}
