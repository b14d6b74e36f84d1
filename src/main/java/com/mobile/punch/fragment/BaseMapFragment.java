/*
 * A fragment that hosts a map view, sets up its gestures and my-location display, and offers
 * methods to draw a polyline, add and clear markers, place the camera, read the centre point and
 * take a screenshot. onCreateView gets the map, registers this fragment as its location and camera
 * listener, and runs initMap. The lifecycle overrides pass each event on to the MapView. Flags
 * shared by initMap, startLocation, startLocationFollow and the two listeners decide whether the
 * first good fix moves the camera once, and at what zoom. addMarker, drawMapLine, getMiddleLatLng
 * and setInitValue use the map without a null check, so onCreateView must have run first.
 */
package com.mobile.punch.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.mobile.common.BaseApplication;
import com.mobile.punch.R;
import com.mobile.punch.bean.BaseLatLng;
import com.mobile.punch.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class BaseMapFragment extends Fragment implements AMap.OnMyLocationChangeListener, AMap.OnCameraChangeListener {
    private MapView mMapView;
    private AMap mAMap;

    /**
     * Serves as both the maximum zoom level and the starting zoom, so the map opens fully zoomed
     * in and cannot zoom in further.
     */
    private final float initMapZoom = 18f; //地图缩放值
    /**
     * Makes the one-time UI setup in initMap run only on the first call. Later calls from
     * startLocation or startLocationFollow only reapply the location settings.
     */
    private boolean firstInitMap = true; //是否第一次初始化地图
    private boolean needMoveToLocation = true; //是否需要将地图移动到当前定位
    /**
     * While true, onMyLocationChange leaves the camera alone. startLocation resets it to false and
     * startLocationFollow sets it to true.
     */
    private boolean firstLocationOk = false; //第一次定位成功
    /**
     * Set by onCameraChangeFinish and never reset. Once any camera move has finished, the
     * first-fix recentre keeps the current zoom instead of initMapZoom.
     */
    private boolean firstMapStatusChange = false; //第一次缩放层级发生改变
    private boolean followLocation = false; //定位图标跟随模式
    /**
     * Holds only the polyline from the latest drawMapLine call; that is the one clearMapDraw
     * removes.
     */
    private Polyline mPolyline;

    /**
     * Markers from addMarker are kept here so clearMapDraw can take them off the map.
     */
    private final List<Marker> mMarkerSource = new ArrayList<>();
    /**
     * Fired from onActivityCreated, after MapView.onCreate, so it has to be set before then to be
     * called.
     */
    private Callback mMapLayoutInterface;

    /**
     * Read only by initMap, so setShowMyLocation takes effect at the next initMap call (view
     * creation, startLocation or startLocationFollow).
     */
    private boolean showMyLocation = true;

    public BaseMapFragment() {
        super();
    }

    /**
     * Converts each point in order into the SDK's LatLng type; an empty source gives an empty
     * list.
     */
    private List<LatLng> createDrawLatLng(List<BaseLatLng> source) {
        List<LatLng> drawSource = new ArrayList<>();
        for (BaseLatLng latLng : source) {
            drawSource.add(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
        }
        return drawSource;
    }

    /**
     * Reuses the map's current location style, or a new one if the map has none. It changes that
     * style and then hands it back through setMyLocationStyle at the end, so the changes reach the
     * map.
     */
    private void initMap() {
        MyLocationStyle mStyle = mAMap.getMyLocationStyle();
        if (mStyle == null) {
            mStyle = new MyLocationStyle();
        }
        if (firstInitMap) {
            firstInitMap = false;
            mAMap.getUiSettings().setMyLocationButtonEnabled(false); //禁用默认定位按钮
            mAMap.getUiSettings().setZoomControlsEnabled(false); //禁用默认缩放按钮
            mAMap.getUiSettings().setTiltGesturesEnabled(false);//禁用倾斜手势。
            mAMap.getUiSettings().setRotateGesturesEnabled(false);//禁用旋转手势。
            mAMap.getUiSettings().setTiltGesturesEnabled(false);//禁用倾斜手势。
            mAMap.getUiSettings().setScaleControlsEnabled(false);//地图默认左下角显示缩放控件，设置禁用缩放控件
            mAMap.getUiSettings().setLogoBottomMargin(-200);
            mAMap.setMaxZoomLevel(initMapZoom);//设置地图最大缩放级别
            mStyle.interval(10 * 60 * 1000); //同一地点多次定位的时间间隔 设置为10分钟
            mStyle.strokeColor(Color.parseColor("#00000000")); //定位精度圈的边框颜色
            mStyle.radiusFillColor(Color.parseColor("#00000000")); //定位精度圈的填充颜色
            mStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_location)); //定位图标
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(initMapZoom)); // 缩放至地图允许的最大比例
        }
        // These steps run on every call, so changes to showMyLocation or followLocation made after
        // creation are applied here.
        mAMap.getUiSettings().setGestureScaleByMapCenter(true); //设置屏幕对角线的中点为缩放的中心点
        mAMap.setMyLocationEnabled(showMyLocation);
        mStyle.showMyLocation(showMyLocation);
        if (followLocation) {
            mStyle.myLocationType(2); //设置定位模式为跟随模式
        } else {
            mStyle.myLocationType(6); //设置定位模式为不移动到地图中心点
        }
        mAMap.setMyLocationStyle(mStyle); //设置定位图标样式
    }

    /**
     * 移动地图使轨迹全部完全显示
     */
    private void showDrawToCenter(List<LatLng> latLngs) {
        // With no points there is nothing to frame, so the camera is left where it is.
        if (latLngs.size() == 0) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latlng : latLngs) {
            builder.include(latlng);
        }
        // The second argument is a padding in pixels around the bounds, so the outermost points do
        // not sit on the screen edge.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    /**
     * 向地图中添加一个标记
     *
     * @param latLng 定位点坐标
     * @param id     脚标资源id
     */
    public void addMarker(BaseLatLng latLng, @DrawableRes int id) {
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(id);
        LatLng posLatLng = new LatLng(latLng.getLatitude(), latLng.getLongitude());
        MarkerOptions options = new MarkerOptions()
                .position(posLatLng)
                .icon(descriptor)              //设置Marker图标
                .zIndex(0.9f);                 //设置marker所在层级
        // The marker is recorded as well as added, because clearMapDraw can only remove markers it
        // has a reference to.
        Marker marker = mAMap.addMarker(options);
        mMarkerSource.add(marker);
    }

    /**
     * 清理地图中的全部绘制信息
     */
    public void clearMapDraw() {
        // The null check lets clearMapDraw be called before anything is drawn or several times in
        // a row.
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
        for (Marker marker : mMarkerSource) {
            marker.remove();
        }
        mMarkerSource.clear();
    }

    /**
     * 在地图上绘制一段轨迹
     *
     * @param source 轨迹显示路径
     */
    public void drawMapLine(List<BaseLatLng> source) {
        PolylineOptions options = new PolylineOptions();
        // The converted list is used for both the line and the camera fit. An empty source adds an
        // empty polyline and leaves the camera unchanged.
        List<LatLng> drawList = createDrawLatLng(source);
        options.addAll(drawList);
        options.color(Color.parseColor("#FF4E80EF"));
        options.width(10);//画笔宽度
        mPolyline = mAMap.addPolyline(options);
        showDrawToCenter(drawList);
    }

    /**
     * 截取当前地图
     *
     * @param callback 截取结果
     */
    public void getMapShot(MapShotCallback callback) {
        // If the map was never created this returns quietly and the callback is never called.
        if (mAMap == null) return;
        mAMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {

            @Override
            public void onMapScreenShot(Bitmap bitmap) {
            }

            // Only this overload forwards the result. The status is ignored and a null bitmap is
            // dropped.
            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                if (bitmap != null && callback != null) {
                    callback.onShot(bitmap);
                }
            }

        });
    }

    /**
     * 获取地图中心点坐标
     *
     * @return 坐标信息
     */
    public BaseLatLng getMiddleLatLng() {
        // Reads the camera target at the time of the call and returns it in a new BaseLatLng.
        BaseLatLng latLng = new BaseLatLng();
        latLng.setLatitude(mAMap.getCameraPosition().target.latitude);
        latLng.setLongitude(mAMap.getCameraPosition().target.longitude);
        return latLng;
    }

    /**
     * 这个方法在每次定位完成之后都会被调用
     */
    @Override
    public void onMyLocationChange(Location location) {
        // Recentres the camera only on the first successful fix after creation or after
        // startLocation. Example: if the user has already zoomed to 15, firstMapStatusChange is
        // true and the camera moves to the fix at zoom 15. If no camera move has finished yet, it
        // uses zoom 18.
        if (location == null) return;
        // errorCode = 0 代表定位成功
        int errorCode = location.getExtras().getInt("errorCode");
        if (errorCode != 0) return;
        // firstLocationOk is set before the move, so fixes that arrive later do not pull the
        // camera back.
        if (!needMoveToLocation || firstLocationOk) return;
        firstLocationOk = true;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        //根据中心点坐标来设置地图缩放级别
        float zoom = initMapZoom;
        if (mAMap != null) {
            if (firstMapStatusChange) {
                //如果已经发生了缩放变化，则取当前地图显示级别
                zoom = mAMap.getCameraPosition().zoom;
            }
            // 构造CameraPosition对象
            CameraPosition position = new CameraPosition(latLng, zoom, 0, 0);
            // 构造CameraUpdate对象
            CameraUpdate mapStatusUpdate = CameraUpdateFactory
                    .newCameraPosition(position);
            mAMap.moveCamera(mapStatusUpdate);
        }
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Any completed camera movement counts, including moves made by this class.
        firstMapStatusChange = true;
    }

    //设置地图初始显示的坐标点
    public void setInitValue(BaseLatLng latLng) {
        LatLng latLngTemp = new LatLng(latLng.getLatitude(), latLng.getLongitude());
        // 构造CameraPosition对象
        CameraPosition position = new CameraPosition(latLngTemp, initMapZoom, 0, 0);
        // 构造CameraUpdate对象
        CameraUpdate mapStatusUpdate = CameraUpdateFactory.newCameraPosition(position);
        mAMap.moveCamera(mapStatusUpdate);
    }

    public interface MapShotCallback {
        void onShot(Bitmap bitmap);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // MapView.onCreate is called here, after onCreateView has created the view, and the layout
        // callback below fires only after it.
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);
        }
        if (mMapLayoutInterface != null) {
            mMapLayoutInterface.onComplete();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_map_layout, container, false);
        // The privacy calls are made before the map is taken from the MapView.
        MapsInitializer.updatePrivacyShow(BaseApplication.context, true, true);
        MapsInitializer.updatePrivacyAgree(BaseApplication.context, true);
        mMapView = rootView.findViewById(R.id.map_view);
        mAMap = mMapView.getMap();
        mAMap.setOnMyLocationChangeListener(this);
        mAMap.setOnCameraChangeListener(this);
        initMap();
        return rootView;
    }

    public void setMapLayoutInterface(Callback mapLayoutInterface) {
        this.mMapLayoutInterface = mapLayoutInterface;
    }

    /**
     * 设置地图是否显示自己位置
     *
     * @param showMyLocation true显示
     */
    public void setShowMyLocation(boolean showMyLocation) {
        this.showMyLocation = showMyLocation;
    }

    /**
     * 开始定位并定位到当前位置
     */
    public void startLocation() {
        // Lets the next successful fix move the camera once more. It does not clear
        // followLocation, so follow mode stays on once started.
        firstLocationOk = false;
        needMoveToLocation = true;
        initMap();
    }

    /**
     * 定位跟随模式
     */
    public void startLocationFollow() {
        // Setting firstLocationOk stops onMyLocationChange from moving the camera, leaving camera
        // movement to the follow location type that initMap applies.
        firstLocationOk = true;
        followLocation = true;
        initMap();
    }
}
