/*
 * View contract with a single callback, compressPhotoOk, which receives one String file argument.
 */
package com.mobile.common.view;

import com.mobile.scaffold.view.BaseView;

public interface CompressPhotoView extends BaseView {
    void compressPhotoOk(String file);
}
