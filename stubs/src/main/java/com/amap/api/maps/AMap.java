package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's map controller (a native renderer): keeps markers, lines, camera and styles
 * and draws them flat in Web Mercator on its MapView. "My location" comes from the
 * AMapLocationClient stand-in.
 */
public class AMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Runnable redraw;
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private float maxZoom = 20;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private Location myLocation;
    private OnMyLocationChangeListener myLocationListener;
    private OnCameraChangeListener cameraListener;
    private AMapLocationClient locationClient;

    AMap(MapView view) {
        this.view = view;
        redraw = view::invalidate;
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public MyLocationStyle getMyLocationStyle() { return myLocationStyle; }
    public CameraPosition getCameraPosition() { return camera; }

    public void setMaxZoomLevel(float zoom) {
        maxZoom = zoom;
        setCamera(camera.target, camera.zoom);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) setCamera(update.position.target, update.position.zoom);
        else if (update.bounds != null) fit(update.bounds, update.padding);
        else setCamera(camera.target, update.zoom);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, polylines, redraw);
        polylines.add(line);
        view.invalidate();
        return line;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        restartMyLocation();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        restartMyLocation();
    }

    /** Draws the view into a bitmap, handed back on the main thread (null while the view has no size). */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap bitmap = null;
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
            }
            listener.onMapScreenShot(bitmap);
            listener.onMapScreenShot(bitmap, bitmap != null ? 1 : 0);
        });
    }

    void destroy() {
        if (locationClient != null) locationClient.onDestroy();
        locationClient = null;
    }

    private void restartMyLocation() {
        destroy();
        if (!myLocationEnabled) return;
        AMapLocationClientOption option = new AMapLocationClientOption()
                .setInterval(myLocationStyle != null ? myLocationStyle.getInterval() : 1000);
        locationClient = new AMapLocationClient(view.getContext());
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this::onLocation);
        locationClient.startLocation();
    }

    private void onLocation(AMapLocation location) {
        Bundle extras = new Bundle();
        extras.putInt("errorCode", location.getErrorCode());
        extras.putString("errorInfo", location.getErrorInfo());
        location.setExtras(extras);
        if (location.getErrorCode() == 0) {
            myLocation = location;
            int type = myLocationStyle != null ? myLocationStyle.getMyLocationType() : 4;
            if (type >= 1 && type <= 4) setCamera(new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom);
            view.invalidate();
        }
        if (myLocationListener != null) myLocationListener.onMyLocationChange(location);
    }

    private void setCamera(LatLng target, float zoom) {
        camera = new CameraPosition(target, Math.max(3, Math.min(maxZoom, zoom)), camera.tilt, camera.bearing);
        view.invalidate();
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }

    private void fit(LatLngBounds bounds, int padding) {
        LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        int w = view.getWidth() - 2 * padding, h = view.getHeight() - 2 * padding;
        if (w <= 0 || h <= 0) {
            setCamera(center, camera.zoom);
            return;
        }
        double dx = mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude);
        double dy = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
        double scale = Math.min(w / (256 * dx), h / (256 * dy));
        setCamera(center, (float) (Math.log(scale) / Math.log(2)));
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /**
     * Tilt and bearing are kept in the camera but ignored when projecting, so this map never tilts
     * or rotates, unlike AMap's renderer.
     */
    private PointF toScreen(LatLng p) {
        double scale = 256 * Math.pow(2, camera.zoom);
        return new PointF((float) ((mercatorX(p.longitude) - mercatorX(camera.target.longitude)) * scale + view.getWidth() / 2.0),
                (float) ((mercatorY(p.latitude) - mercatorY(camera.target.latitude)) * scale + view.getHeight() / 2.0));
    }

    void draw(Canvas canvas) {
        // Only a flat background is painted, with no base map tiles, roads or labels as the real
        // map renders, so a screenshot shows just lines, markers and the location icon.
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : polylines) {
            Path path = new Path();
            for (LatLng p : line.getPoints()) {
                PointF s = toScreen(p);
                if (path.isEmpty()) path.moveTo(s.x, s.y);
                else path.lineTo(s.x, s.y);
            }
            paint.setColor(line.getOptions().getColor());
            paint.setStrokeWidth(line.getOptions().getWidth());
            canvas.drawPath(path, paint);
        }
        for (Marker marker : markers) drawIcon(canvas, marker.getOptions().getIcon(), marker.getPosition());
        if (myLocation != null && myLocationStyle != null && myLocationStyle.isMyLocationShowing())
            drawIcon(canvas, myLocationStyle.getMyLocationIcon(), new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
    }

    /** Icons are anchored at their bottom centre, as AMap's default. */
    private void drawIcon(Canvas canvas, BitmapDescriptor icon, LatLng position) {
        if (icon == null || position == null) return;
        Drawable d = view.getContext().getDrawable(icon.getResourceId());
        if (d == null) return;
        PointF s = toScreen(position);
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        d.setBounds((int) s.x - w / 2, (int) s.y - h, (int) s.x + w / 2, (int) s.y);
        d.draw(canvas);
    }
}
