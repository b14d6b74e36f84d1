/*
 * Presenter for SetView that adds nothing to the base presenter.
 */
package com.mobile.user.presenter

import com.mobile.scaffold.presenter.BasePresenterImpl
import com.mobile.user.view.SetView

class SetPresenter(view: SetView) : BasePresenterImpl<SetView>(view)
