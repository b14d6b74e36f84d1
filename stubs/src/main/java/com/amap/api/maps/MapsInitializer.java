package com.amap.api.maps;

import android.content.Context;

/** Stand-in for AMap's MapsInitializer. Privacy consent is the app's own business here. */
public final class MapsInitializer {
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {}

    public static void updatePrivacyAgree(Context context, boolean isAgree) {}
}
