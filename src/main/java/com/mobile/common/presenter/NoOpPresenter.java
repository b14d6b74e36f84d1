package com.mobile.common.presenter;

import com.mobile.common.view.NoOpView;
import com.mobile.scaffold.presenter.BasePresenterImpl;

/**
 * Presenter for screens that make no requests.
 */
public class NoOpPresenter extends BasePresenterImpl<NoOpView> {
    public NoOpPresenter(NoOpView view) {
        super(view);
    }
}
