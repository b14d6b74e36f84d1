/*
 * Adds the BaseView contract to MvcFragment. Both showMsg overloads go straight to ToastUtil. The
 * two getters return the inherited host activity and this fragment, so a presenter typed P can
 * reach its view's host.
 */
package com.mobile.scaffold.fragment;

import androidx.annotation.StringRes;

import com.mobile.scaffold.activity.MvcActivity;
import com.mobile.scaffold.presenter.BasePresenter;
import com.mobile.scaffold.util.ToastUtil;
import com.mobile.scaffold.view.BaseView;

/**
 * MVP基类Fragment
 */
public abstract class MvpFragment<P extends BasePresenter> extends MvcFragment implements BaseView {

    /**
     * This class never assigns mPresenter, so it stays null here.
     */
    protected P mPresenter;

    @Override
    public MvcActivity getBaseActivity() {
        return mActivity;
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
    public MvcFragment getBaseFragment() {
        return this;
    }

}
