/*
 * Marker view type: extends BaseView and adds no methods.
 */
package com.mobile.common.view;

import com.mobile.scaffold.view.BaseView;

public interface NoOpView extends BaseView {
}
