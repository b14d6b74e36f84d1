/*
 * Thin Glide wrappers that load a url or a drawable into an ImageView. Glide.with ties each load
 * to the lifecycle of the given context.
 */
package com.mobile.common.util;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.mobile.common.R;
import com.mobile.scaffold.util.UIUtil;

/**
 * 图片加载
 */
public class ImageLoader {

    /**
     * A null or failing url shows the default head.
     */
    public static void load(Context context, ImageView imageView, String url) {
        // The placeholder shows while the request is in flight. This method does not crop or round
        // the image.
        Glide.with(context).load(url).placeholder(R.mipmap.icon_default_head).into(imageView);
    }

    /**
     * radius is in dp.
     */
    public static void loadRoundedImage(Context context, ImageView imageView, String url, int radius) {
        // CenterCrop runs first, so the corners are rounded on the already cropped bitmap.
        // RoundedCorners works in pixels, so dp2px converts the dp radius before it is used.
        Glide.with(context).load(url).transform(new CenterCrop(), new RoundedCorners(UIUtil.dp2px(radius))).into(imageView);
    }

    /**
     * 0 loads the default head.
     */
    public static void loadImage(Context context, ImageView imageView, @DrawableRes int resId) {
        // An id of 0 is never a valid Android resource, which is why it can stand for "no image"
        // here.
        Glide.with(context).load(resId == 0 ? R.mipmap.icon_default_head : resId).into(imageView);
    }
}
