/*
 * Contract each screen gives its presenter: messages by resource or text, its activity, and its
 * fragment if it has one.
 */
package com.mobile.scaffold.view;

import androidx.annotation.StringRes;

import com.mobile.scaffold.activity.MvcActivity;
import com.mobile.scaffold.fragment.MvcFragment;

/**
 * View基类接口
 */
public interface BaseView {
    void showMsg(@StringRes int resId);

    void showMsg(String msg);

    MvcActivity getBaseActivity();

    MvcFragment getBaseFragment();
}
