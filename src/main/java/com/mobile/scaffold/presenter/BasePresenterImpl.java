/*
 * Base presenter that keeps the view it drives, plus the activity context read once from that view
 * at construction. It ties Rx streams to the view's lifecycle so that they complete on destroy.
 */
package com.mobile.scaffold.presenter;

import android.content.Context;

import com.mobile.scaffold.view.BaseView;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Observable;

/**
 * Presenter基类
 */
public class BasePresenterImpl<V extends BaseView> implements BasePresenter {
    protected V mView;
    protected Context mBaseActivity;

    public BasePresenterImpl(V view) {
        this.mView = view;
        this.mBaseActivity = view.getBaseActivity();
    }

    public Context getBaseContext() {
        return mBaseActivity;
    }

    /**
     * Binds the request to the view's lifecycle: the fragment's when there is one, else the activity's.
     */
    public <T> Observable<T> bindObservableEvent(Observable<T> observable) {
        // A view hosted in a fragment is bound to the fragment's DESTROY event, so its requests
        // stop when the fragment goes, even while its activity lives on.
        if (mView.getBaseFragment() != null) {
            return observable.compose(mView.getBaseFragment().<T>bindUntilEvent(FragmentEvent.DESTROY));
        }
        return observable.compose(mView.getBaseActivity().<T>bindUntilEvent(ActivityEvent.DESTROY));
    }
}
