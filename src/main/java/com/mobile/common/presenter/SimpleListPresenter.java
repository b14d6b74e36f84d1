/*
 * Concrete ListPresenter over the raw type; it only passes the view to the base constructor.
 */
package com.mobile.common.presenter;

import com.mobile.common.view.MvpListView;

public class SimpleListPresenter<V extends MvpListView> extends ListPresenter {
    public SimpleListPresenter(MvpListView mView) {
        super(mView);
    }
}
