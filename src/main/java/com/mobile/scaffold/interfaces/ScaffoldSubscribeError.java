/*
 * Callback that ScaffoldSubscriber hands each ApiException to, together with its context and
 * whether to show a tip.
 */
package com.mobile.scaffold.interfaces;

import android.content.Context;

import com.mobile.scaffold.net.ApiException;

public interface ScaffoldSubscribeError {

    /**
     * 处理网络请求异常回调
     */
    void handleError(ApiException errorBean, Context context, boolean errorTip);

}
