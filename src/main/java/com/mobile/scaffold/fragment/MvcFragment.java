/*
 * Fragment base with RxLifecycle support that keeps its host activity as an MvcActivity from
 * onAttach on.
 */
package com.mobile.scaffold.fragment;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mobile.scaffold.activity.MvcActivity;
import com.trello.rxlifecycle3.components.support.RxFragment;

/**
 * MVC基类Fragment：带生命周期绑定
 */
public abstract class MvcFragment extends RxFragment {
    protected MvcActivity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an MvcActivity, so these fragments
        // can only be attached to such activities.
        mActivity = (MvcActivity) context;
    }
}
