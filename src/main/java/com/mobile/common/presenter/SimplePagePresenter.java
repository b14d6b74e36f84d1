/*
 * Concrete PagePresenter over the raw type; it only forwards its view to the base constructor.
 */
package com.mobile.common.presenter;

import com.mobile.common.view.MvpPageView;

public class SimplePagePresenter extends PagePresenter {
    public SimplePagePresenter(MvpPageView mView) {
        super(mView);
    }
}
