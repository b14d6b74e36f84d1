/*
 * View contract adding a commitOk callback to BaseView.
 */
package com.mobile.user.view

import com.mobile.scaffold.view.BaseView

interface FeedbackView : BaseView {
    fun commitOk()
}
