package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap location SDK's AMapLocationClient (a device service), handing on to Android's
 * LocationManager. Hight_Accuracy uses the GPS and network providers, Device_Sensors GPS only,
 * Battery_Saving network only. Callbacks arrive on the main thread.
 */
public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Fixes carry the platform's coordinates as they are, whereas the real AMap SDK reports
     * positions inside mainland China converted to GCJ-02, so points here can sit off from where
     * AMap data places them.
     */
    private final LocationListener fixes = location -> onFix(new AMapLocation(location));
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Privacy consent is the app's own business here. */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {}

    public static void updatePrivacyAgree(Context context, boolean isAgree) {}

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail(12, "缺少定位权限");
            return;
        }
        List<String> providers = enabledProviders();
        if (providers.isEmpty()) {
            fail(13, "定位失败，由于未获得WIFI列表和基站信息，且GPS当前不可用");
            return;
        }
        Location last = null;
        for (String provider : providers) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
        }
        if (last != null) {
            AMapLocation fix = new AMapLocation(last);
            main.post(() -> onFix(fix));
            if (option.isOnceLocation()) return;
        }
        for (String provider : providers) {
            manager.requestLocationUpdates(provider, option.getInterval(), 0, fixes, Looper.getMainLooper());
        }
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(fixes);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving && manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            providers.add(LocationManager.GPS_PROVIDER);
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            providers.add(LocationManager.NETWORK_PROVIDER);
        return providers;
    }

    private void fail(int code, String info) {
        AMapLocation failure = new AMapLocation("");
        failure.setErrorCode(code);
        failure.setErrorInfo(info);
        main.post(() -> onFix(failure));
    }

    private void onFix(AMapLocation location) {
        if (!started) return;
        if (option.isOnceLocation()) stopLocation();
        if (listener != null) listener.onLocationChanged(location);
    }
}
