/*
 * View contract with nothing beyond BaseView's members.
 */
package com.mobile.user.view

import com.mobile.scaffold.view.BaseView

interface SetView : BaseView
