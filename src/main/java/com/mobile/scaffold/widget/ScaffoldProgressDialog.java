/*
 * Dialog whose whole content is one default ProgressBar built from the given context.
 */
package com.mobile.scaffold.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 请求中的加载框
 */
public class ScaffoldProgressDialog extends Dialog {
    public ScaffoldProgressDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
