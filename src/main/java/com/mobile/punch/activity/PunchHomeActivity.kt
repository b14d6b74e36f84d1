/*
 * Drives the punch-in home screen: once the map fragment reports its layout, it restores a work
 * site saved in MMKV and shows either the scan panel or the punch panel. A punch runs as a chain
 * of callbacks: a button tap or a scanned barcode leads to a work-site fetch, then a permission
 * check and a one-shot location fix. Next comes a photo (skipped for special users), which is
 * compressed and uploaded, and finally the start or finish request, whose result updates the panel
 * and the persisted site. The state these steps share is currentType plus the global PunchConstant
 * fields currentSiteBean, needDataSource and syncLocationUtil. Separately, the screen offers
 * version updates and polls a verify call every five seconds while a warning dialog is open.
 */
package com.mobile.punch.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.amap.api.location.AMapLocationListener
import com.mobile.base.bean.NotifyBean
import com.mobile.common.BaseApplication
import com.mobile.common.bean.PunchBean
import com.mobile.common.bean.UserInfoBean
import com.mobile.common.bean.WarnBean
import com.mobile.common.bean.WorkSiteBean
import com.mobile.common.util.AliyunLogger
import com.mobile.common.util.BatteryUtil
import com.mobile.common.util.CommonUtil
import com.mobile.common.util.DateUtil
import com.mobile.common.util.ImageLoader
import com.mobile.common.util.LocationUtil
import com.mobile.common.util.SettingUtil
import com.mobile.common.util.ToastUtil2
import com.mobile.common.widget.CommonDialogBuilder
import com.mobile.punch.R
import com.mobile.punch.bean.BaseLatLng
import com.mobile.punch.bean.UploadLocation
import com.mobile.punch.bean.VersionBean
import com.mobile.punch.constant.PunchConstant
import com.mobile.punch.fragment.BaseMapFragment
import com.mobile.punch.geocode.LocationHelper
import com.mobile.punch.presenter.PunchHomePresenter
import com.mobile.punch.service.DownloadAppService
import com.mobile.punch.service.LocationUploader
import com.mobile.punch.view.PunchHomeView
import com.mobile.scaffold.net.ApiException
import com.mobile.scaffold.net.ApiParams
import com.mobile.scaffold.util.PermissionUtil
import com.mobile.scaffold.util.SPUtil
import com.mobile.scaffold.util.ToastUtil
import com.mobile.scaffold.widget.ScaffoldProgressDialog
import kotlinx.android.synthetic.main.activity_punch_home_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import java.util.Timer
import java.util.TimerTask

/**
 * Description: 打卡首页
 *
 */
@Route(path = "/punch/home/page")
class PunchHomeActivity : BaseLocationMvpActivity<PunchHomePresenter>(), PunchHomeView {
    private lateinit var mMapFragment: BaseMapFragment
    private lateinit var mLocationHelper: LocationHelper
    /**
     * Set only by the one-shot location callback, and never cleared. Its address is later
     * overwritten by "location_updated" events. While it is null, both punch operations skip the
     * server call and getRequestInfo returns empty params.
     */
    private var currentLocation: BaseLatLng? = null
    private var versionBean: VersionBean? = null
    /**
     * Set when the user opens the permission settings from the location dialog, so that onResume
     * does not show that dialog again on return.
     */
    private var jumpToRequestLocation = false
    /**
     * currentType switches between these two values and decides which request an uploaded photo
     * feeds, what the profile page is told, and how Back behaves.
     */
    private val PUNCH_TYPE_START = 1//开始打卡
    private val PUNCH_TYPE_FINISH = 2//结束打卡
    private var currentType = PUNCH_TYPE_START
    private var versionDialog: CommonDialogBuilder? = null
    private var clickPunch = false
    private var batteryOptimizationDialog: CommonDialogBuilder? = null
    private var warnDialog: CommonDialogBuilder? = null
    /**
     * Holds currentSiteBean as JSON. Written by saveSiteBean, overwritten with an empty string by
     * clearSiteBean, and read back in initPunchView.
     */
    private val punchMMKVKey = "mmkv_punch_site" // MMKV 中的key
    private var takePhotoPath = ""
    /**
     * Set to the current millisecond timestamp on each button tap; it is only passed to the log
     * calls so that the lines of one punch attempt can be matched.
     */
    private var clickPunchId: String = ""
    /**
     * A single Timer schedules the verify polling. onDestroy cancels it, which also drops any task
     * still pending.
     */
    private val timer = Timer()
    private lateinit var uploadDialog: ScaffoldProgressDialog
    private val TAG = PunchHomeActivity::class.java.simpleName

    override fun initPresenter() {
        mPresenter = PunchHomePresenter(this)
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.activity_punch_home_layout
    }

    /**
     * initLocation must run before the fragment is attached, so that mLocationHelper exists. The
     * panel setup in initPunchView happens only when the map fragment fires its layout callback.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        mMapFragment = BaseMapFragment()
        initLocation()
        uploadDialog = ScaffoldProgressDialog(this)
        mMapFragment.setMapLayoutInterface {
            initPunchView()
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.map_container, mMapFragment)
            .commit()
    }

    /**
     * Uses the cached user info if there is any, otherwise fetches it (the result arrives in
     * fetchUserInfoOk). The isRegistered guard avoids a second EventBus registration if this runs
     * again.
     */
    override fun processLogic(savedInstanceState: Bundle?) {
        if (BaseApplication.instance.userInfoBean == null) {
            mPresenter.fetchUserInfoServer()
        } else {
            handleUserInfo(BaseApplication.instance.userInfoBean!!)
        }
        mPresenter.fetchAppVersionServer()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * 初始化打卡视图
     */
    private fun initPunchView() {
        //打卡信息
        val savePunchBean = CommonUtil.parseMMKVObject(punchMMKVKey, WorkSiteBean::class.java)

        //存储了打卡信息后，取出存储的打卡位置信息
        if (savePunchBean != null) {
            // The stored location list is keyed per work site, for example "mmkv_location_info_42"
            // for workSiteId 42.
            getStoreLocationInfo(savePunchBean.workSiteId)
        }
        //将当前的打卡Bean设置成存储的打卡Bean
        PunchConstant.currentSiteBean = savePunchBean
        // A special user with a saved site always gets the punch panel, whether or not startPunch
        // is set; handleWorkSiteInfo then picks start or finish mode.
        val isSpecialPunch = isSpecialPunch()
        if (isSpecialPunch && savePunchBean != null) {//特殊用户
            ll_scan_info.visibility = View.GONE
            ll_punch_info.visibility = View.VISIBLE
            handleWorkSiteInfo(savePunchBean)
        } else {
            // For other users only a site saved with startPunch true restores the punch panel. A
            // saved site with startPunch false still stays in currentSiteBean, but the scan panel
            // is shown.
            if (savePunchBean != null && savePunchBean.startPunch) {
                //已经有打卡信息，显示打卡信息布局
                ll_scan_info.visibility = View.GONE
                ll_punch_info.visibility = View.VISIBLE
                handleWorkSiteInfo(savePunchBean)
                //判断是否有警告，并弹窗警告提醒
                if (PunchConstant.currentSiteBean?.warn == true) {
                    // The warn flag survives restarts through MMKV, so reopening the screen
                    // mid-punch shows the warning again and restarts the verify polling.
                    showWarnDialog()
                }
            } else {
                ll_scan_info.visibility = View.VISIBLE
                ll_punch_info.visibility = View.GONE
            }
        }
    }

    /**
     * 从MMKV中获取当前页面上保存的打卡信息，并赋值给坐标集合
     */
    private fun getStoreLocationInfo(workSiteId: Long) {
        // Replaces the whole global list with the array stored for this site.
        PunchConstant.needDataSource =
            CommonUtil.parseMMKVArray(
                "mmkv_location_info_" + workSiteId,
                UploadLocation::class.java
            )
    }

    /**
     * 处理用户信息
     */
    private fun handleUserInfo(userInfo: UserInfoBean) {
        ll_header.visibility = View.VISIBLE
        ImageLoader.load(this, iv_head, userInfo.avatar)
        tv_name.text = getString(R.string.welcome_name_str, userInfo.realName)
    }

    /**
     * 处理工地信息
     */
    @SuppressLint("SetTextI18n")
    private fun handleWorkSiteInfo(workSite: WorkSiteBean) {
        if (workSite.latitude != null && workSite.longitude != null) {
            BaseLatLng().apply {
                latitude = workSite.latitude!!
                longitude = workSite.longitude!!
            }
        }
        // Starting from startPunch true puts the screen in finish mode and restarts background
        // location sync, for example after the app is relaunched in the middle of a shift.
        if (workSite.startPunch) {
            tv_site_name.text = getText(R.string.worksite_name_prefix).toString() + workSite.name
            tv_site_address.text =
                getText(R.string.worksite_address_prefix).toString() + workSite.address
            tv_my_address.text =
                getText(R.string.my_address_prefix).toString() + workSite.punchAddress
            tv_punch.text = getString(R.string.finish_punch_str)
            tv_work_status.text = getString(R.string.working)
            currentType = PUNCH_TYPE_FINISH
            startSyncLocation()
        } else {
            // A special user whose site is not started sees the site details with a bare address
            // prefix; other users only get the button text and start mode.
            if (isSpecialPunch()) {
                tv_work_status.text = getString(R.string.ready_for_working)
                tv_my_address.text = getString(R.string.my_address_prefix)
                tv_site_name.text = getText(R.string.worksite_name_prefix).toString() + workSite.name
                tv_site_address.text =
                    getText(R.string.worksite_address_prefix).toString() + workSite.address
                tv_punch.text = getString(R.string.start_punch_str)
                currentType = PUNCH_TYPE_START
            } else {
                tv_punch.text = getString(R.string.start_punch_str)
                currentType = PUNCH_TYPE_START
            }
        }
    }

    /**
     * 获取用户信息成功
     */
    override fun fetchUserInfoOk(userInfoBean: UserInfoBean) {
        BaseApplication.instance.userInfoBean = userInfoBean
        BaseApplication.instance.saveUserInfo()
        handleUserInfo(userInfoBean)
    }

    override fun fetchWorkSiteInfoOk(workSite: WorkSiteBean) {
        // With no current site, the scanned one is adopted and the punch begins. With a stored
        // site, only a matching workSiteId may punch: stored 12 and scanned 15 gives a log line
        // and a toast, and no punch.
        if (PunchConstant.currentSiteBean == null) {
            tv_work_status.text = getText(R.string.ready_for_work)
            PunchConstant.currentSiteBean = workSite
            clickPunch()
        } else {
            if (workSite.workSiteId == PunchConstant.currentSiteBean!!.workSiteId) {
                clickPunch()
            } else {
                AliyunLogger.log(TAG, getString(R.string.worksite_barcode_discord), "clickPunchId", clickPunchId)
                ToastUtil2.showShortResToast(R.string.worksite_barcode_discord)
            }
        }
    }

    /*
    权限获取成功
     */
    override fun requestPermissionOk() {
        // The map's own location always starts once permission is granted. The punch location
        // starts only if clickPunch recorded a pending punch, and the flag is cleared so the punch
        // is not repeated.
        mMapFragment.startLocation()
        if (clickPunch) {
            clickPunch = false
            mLocationHelper.startLocation()
        }
    }

    /**
     * 打卡操作成功
     */
    override fun punchOperateOk(type: Int, punchBean: PunchBean) {
        // If no site is current any more (for example, cleared by an "exit_special_punch" event),
        // the response is ignored and the UI is left unchanged.
        if (PunchConstant.currentSiteBean != null) {
            ToastUtil.show(R.string.punch_operate_ok_str)
            if (type == PUNCH_TYPE_START) {
                ll_scan_info.visibility = View.GONE
                ll_punch_info.visibility = View.VISIBLE
                //如果打卡回复里面有警告，则更新实体，展示警告弹窗
                if (punchBean.warn) {
                    PunchConstant.currentSiteBean!!.warn = true
                    showWarnDialog()
                }
                currentType = PUNCH_TYPE_FINISH
                tv_punch.text = getString(R.string.finish_punch_str)
                tv_work_status.text = getText(R.string.working)
                // startPunch and punchRecordId must be set before handleWorkSiteInfo, which reads
                // startPunch to choose the labels and start the sync, and before saveSiteBean
                // persists the bean. finishPunchOperate later sends this punchRecordId.
                PunchConstant.currentSiteBean!!.startPunch = true
                PunchConstant.currentSiteBean!!.punchRecordId = punchBean.punchRecordId
                handleWorkSiteInfo(PunchConstant.currentSiteBean!!)
                saveSiteBean()
            } else if (type == PUNCH_TYPE_FINISH) {
                currentType = PUNCH_TYPE_START
                // Stored locations are uploaded before the sync is stopped at the end of this
                // branch.
                LocationUploader.upload()

                // A special user keeps the site and saves it with startPunch false, ready for the
                // next start. Everyone else loses the site and must scan again.
                if (isSpecialPunch()) {//打卡工地特殊处理
                    tv_punch.text = getString(R.string.start_punch_str)
                    tv_work_status.text = getString(R.string.ready_for_working)
                    tv_my_address.text = getString(R.string.my_address_prefix)
                    PunchConstant.currentSiteBean!!.startPunch = false
                    saveSiteBean()
                } else {
                    ll_scan_info.visibility = View.VISIBLE
                    ll_punch_info.visibility = View.GONE
                    clearSiteBean()
                }
                stopSyncLocation()
            }
        }
    }

    private fun showUploadDialog() {
        // Skips the call once the activity is destroyed, so the dialog is never shown on a dead
        // window.
        if (isDestroyed) return
        if (!uploadDialog.isShowing) {
            uploadDialog.show()
        }
    }

    private fun dismissUploadDialog() {
        if (isDestroyed) return
        if (uploadDialog.isShowing) {
            uploadDialog.dismiss()
        }
    }

    /**
     * 存储打卡实体
     */
    private fun saveSiteBean() {
        // Requires a non-null currentSiteBean; both callers set or check it first.
        BaseApplication.instance.mmkvInstance.encode(
            punchMMKVKey,
            JSON.toJSONString(PunchConstant.currentSiteBean!!)
        )
    }

    private fun clearSiteBean() {
        PunchConstant.currentSiteBean = null
        // Overwrites the stored JSON with an empty string rather than removing the key.
        BaseApplication.instance.mmkvInstance.encode(punchMMKVKey, "")
    }

    /**
     * 点击打卡，开始定位
     */
    private fun clickPunch() {
        AliyunLogger.log(TAG, "btn_punch",  "clickPunchId", clickPunchId)
        // Set before the permission check, so that requestPermissionOk can carry on to the
        // location fix after a grant. Does nothing further if no site is current.
        clickPunch = true
        if (PunchConstant.currentSiteBean != null) {
            // Location services are checked only on API 28 and above; below that the permission
            // alone is enough to start the one-shot fix.
            AliyunLogger.log(TAG, "btn_punch2", "clickPunchId", clickPunchId)
            // 权限是否已经 OK，手机位置是否开启
            if (EasyPermissions.hasPermissions(this, *locationPerms) &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.P ||
                    LocationUtil.isLocationEnabled())
            ) {
                AliyunLogger.log(TAG, "startLocation", "clickPunchId", clickPunchId)
                mLocationHelper.startLocation()
            } else { //否则请求 Location权限 ,请求权限成功则开始定位
                requestLocationPermission()
            }
        }
    }

    /**
     * 拍照成功，记录照片路径
     */
    override fun takePhotoOk(photoPath: String) {
        AliyunLogger.log(TAG, "takePhotoOk", "clickPunchId", clickPunchId)
        // The path is recorded when the camera is opened, so onActivityResult knows which file to
        // compress.
        takePhotoPath = photoPath
    }

    /**
     * 照片上传成功
     */
    override fun uploadPhotoOk(url: String) {
        dismissUploadDialog()
        // currentType is still the mode in force when the punch began, so a start-mode upload
        // starts the punch and a finish-mode upload ends it.
        if (currentType == PUNCH_TYPE_START) {
            startPunchOperate(url)
        } else {
            finishPunchOperate(url)
        }
    }

    /**
     * 照片上传成功后 结束打卡
     */
    private fun finishPunchOperate(key: String) {
        // Without a location fix nothing is sent, and the user receives no message.
        if (currentLocation != null) {
            val entity = getRequestInfo(key)
                .with("punchEnd", true)
                .with("punchRecordId", PunchConstant.currentSiteBean!!.punchRecordId)
            mPresenter.punchOperateServer(entity, currentType)
        }
    }


    /**
     * 照片上传成功 做打卡
     */
    private fun startPunchOperate(key: String) {
        if (currentLocation != null) {
            val entity = getRequestInfo(key)
                .with("punchStart", true)
            mPresenter.punchOperateServer(entity, currentType)

        }
    }

    /**
     * 照片上传失败
     */
    override fun uploadFail(errMsg: String) {
        AliyunLogger.log(TAG, "uploadFail: $errMsg", "clickPunchId", clickPunchId)
        ToastUtil.show(getString(R.string.photo_upload_fail_str) + errMsg)
        dismissUploadDialog()
    }

    /**
     * 图片压缩完成后上传
     */
    override fun compressPhotoOk(compressPath: String) {
        showUploadDialog()
        mPresenter.uploadPhoto(compressPath)
    }

    /**
     * Builds {worksiteId, data: [{latitude, longitude, address, userAt, url?}]}, always with a
     * single entry in data. Returns empty params when there is no location fix, and requires
     * currentSiteBean otherwise.
     */
    private fun getRequestInfo(imgKey: String = ""): ApiParams {
        val entity = ApiParams()
        if (currentLocation == null) return entity
        entity.with("worksiteId", PunchConstant.currentSiteBean!!.workSiteId)
        val location = ArrayList<ApiParams>()
        val locationEntity = ApiParams()
        locationEntity.with("latitude", currentLocation!!.latitude)
        locationEntity.with("longitude", currentLocation!!.longitude)
        locationEntity.with("address", currentLocation?.address)
        locationEntity.with("userAt", DateUtil.formatDateTime(System.currentTimeMillis()))
        // With the default empty imgKey, the url field is omitted.
        if (imgKey.isNotBlank()) {
            locationEntity.with("url", imgKey)
        }
        location.add(locationEntity)
        entity.with("data", location)
        return entity
    }

    /**
     * 拍照返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //拍照返回结果
        if (resultCode == Activity.RESULT_OK && requestCode == mPresenter.TAKE_PHOTO_FLAG) {
            // Only a result with RESULT_OK and the presenter's TAKE_PHOTO_FLAG request code, plus
            // a recorded path, moves on to compression, whose result comes back in
            // compressPhotoOk.
            if (takePhotoPath.isNotBlank()) {
                mPresenter.compress(takePhotoPath)
            }
        }
    }

    /**
     * 初始化定位，定位成功后拍照或直接打卡
     */
    private fun initLocation() {
        mLocationHelper = LocationHelper(this)
        mLocationHelper.setLocationListener(AMapLocationListener { aMapLocation ->
            AliyunLogger.log(TAG, aMapLocation.toString(),"punchStart", (currentType == PUNCH_TYPE_START).toString(), "clickPunchId", clickPunchId)
            // One fix per tap: updates stop on the first callback, whether it succeeded or failed.
            mLocationHelper.stopLocation()
            // Error code 0 means success. Any other code shows the library's error text and ends
            // the flow, so the user has to tap again.
            if (aMapLocation.errorCode == 0) {
                currentLocation = BaseLatLng().apply {
                    latitude = aMapLocation.latitude
                    longitude = aMapLocation.longitude
                }
                if (aMapLocation.errorCode == 0) {
                    // An empty address triggers a reverse geocode, but the punch goes on without
                    // waiting for it.
                    if (aMapLocation.address.isEmpty()) {
                        LocationHelper.reverseGeocode(aMapLocation.longitude, aMapLocation.latitude)
                    }
                }
                // Special users skip the camera and the upload and go straight to the punch
                // request through uploadPhotoOk.
                if (isSpecialPunch()) {
                    uploadPhotoOk("not")
                } else {
                    mPresenter.openCameraPermission()
                }
            } else {
                ToastUtil2.showShortToast(aMapLocation.errorInfo)
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setListener() {
        super.setListener()
        setOnClick(btn_scan) {
            // Scanning is blocked until the app is exempt from battery optimization; the punch
            // button does not check this.
            if (!BatteryUtil.isIgnoringBatteryOptimizations(this@PunchHomeActivity)) {
                showBatteryOptimizationDialog()
            } else {
                clickPunchId = System.currentTimeMillis().toString()
                ScanActivity.startMe(this@PunchHomeActivity, ScanActivity.OPERATE_CHECK_SITE)
            }
        }
        setOnClick(btn_punch) {
            clickPunchId = System.currentTimeMillis().toString()
            // Special users punch without scanning, but clickPunch does nothing unless a site is
            // already current.
            if (isSpecialPunch()) {//特殊场景则不扫码，直接打卡
                clickPunch()
            } else {
                ScanActivity.startMe(this@PunchHomeActivity, ScanActivity.OPERATE_CHECK_SITE)
            }
        }

        setOnClick(ll_user) {
            if (BaseApplication.instance.userInfoBean != null) {
                // Tells the profile page whether a punch is in progress.
                ARouter.getInstance().build("/mine/home/page")
                    .withBoolean("punching", currentType == PUNCH_TYPE_FINISH)
                    .navigation()
            }
        }
        //消费触摸事件，地图不响应
        touch_panel.setOnTouchListener { v, ev -> true }
    }

    /**
     * 电池优化提示弹窗
     */
    private fun showBatteryOptimizationDialog() {
        // Built once and reused. It cannot be cancelled, so the only way out is the button that
        // opens the battery settings.
        if (batteryOptimizationDialog == null) {
            batteryOptimizationDialog = CommonDialogBuilder(this).apply {
                setCanceledOnTouchOutside(false)
                setContentGravity(Gravity.LEFT)
                setCancelVisible(false)
                setCancelable(false)
                setTitleResource(R.string.permission_battery_title)
                    .setContentText(R.string.permission_battery_desc)
                    .setConfirmText(R.string.go_to_close_battery_optimization)
                    .setConfirmClickListener {
                        batteryOptimizationDialog?.dismiss()
                        BatteryUtil.openBatterySetting(this@PunchHomeActivity)
                    }
            }
        }
        if (!isDestroyed) {
            batteryOptimizationDialog?.show()
        }
    }


    /**
     * 开始同步定位，需要有定位权限且手机位置已开启
     */
    private fun startSyncLocation() {
        // Without permission, or with location services off on API 28 and above, the sync silently
        // does not start.
        if (EasyPermissions.hasPermissions(this, *locationPerms)) { // 权限是否已经 OK
            // 手机位置是否开启
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !LocationUtil.isLocationEnabled()) return
            // The sync helper lives in PunchConstant and is created lazily once. The fully
            // qualified name is needed because a different LocationUtil is imported.
            if (PunchConstant.syncLocationUtil == null) PunchConstant.syncLocationUtil = com.mobile.punch.util.LocationUtil(this)
            PunchConstant.syncLocationUtil?.startLocation()
        }
    }

    private fun stopSyncLocation() {
        PunchConstant.syncLocationUtil?.stopLocation()
    }

    /**
     * 判断是否是特殊打卡用户
     */
    private fun isSpecialPunch(): Boolean {
        // Returns false while no user info is loaded. verifyOk can switch the flag on at run time.
        val userInfo = BaseApplication.instance.userInfoBean
        return userInfo != null && userInfo.isSpecialPunch
    }

    @SuppressLint("RtlHardcoded")
    private fun showLocationRequestDialog() {
        // Only on API levels above 29, and only while SettingUtil does not report the settings step
        // as done.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && !SettingUtil.isPermissionSettingDone()) {
            // The dialog cannot be dismissed except through its confirm button, which also sets
            // jumpToRequestLocation.
            val dialog = CommonDialogBuilder(this)
            dialog.setCanceledOnTouchOutside(false)
                .setContentGravity(Gravity.LEFT)
                .setCancelVisible(false)
                .setCancelable(false)
                .setTitleResource(R.string.permission_set_str)
                .setContentText(if (SettingUtil.isXiaomi()) R.string.location_permission_setting_content_xiaomi else R.string.permission_setting_content)
                .setConfirmText(R.string.go_to_setting)
                .setConfirmClickListener(View.OnClickListener {
                    jumpToRequestLocation = true
                    dialog.dismiss()
                    SettingUtil.openPermissionSetting(this)
                })
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Only a launch with the "fromRegister" extra shows the dialog, and only until the user
        // has gone to the settings once.
        if (!jumpToRequestLocation && intent.getBooleanExtra("fromRegister", false)) {
            showLocationRequestDialog()
        }
    }

    /**
     * 检查更新弹出
     */
    override fun showUpdateApp(versionBean: VersionBean) {
        // Kept so that requestWriteExternalStoragePermission can still reach the download URL when
        // EasyPermissions calls it again after a grant.
        this.versionBean = versionBean
        showUpdateDialog(versionBean)
    }

    /**
     * 版本更新弹窗
     */
    private fun showUpdateDialog(versionBean: VersionBean) {
        // Cancelling stores the version code. A stored code of 12 hides the dialog for version 12
        // but not for version 13.
        if (SPUtil.getInt("version_ignored", 0) >= versionBean.code) {
            return
        }
        val dialog = CommonDialogBuilder(this)
        versionDialog = dialog
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentGravity(Gravity.START)
        // A forced update hides the cancel button and blocks Back.
        if (versionBean.force) {
            dialog.setCancelVisible(false)
            dialog.setCancelable(false)
        }
        dialog.setTitleResource(R.string.upload_version_title)
            .setContentText(R.string.upload_version_content)
            .setCancelText(R.string.cancel_str)
            .setConfirmText(R.string.str_update)
            .setCancelClickListener {
                SPUtil.putInt("version_ignored", versionBean.code)
                versionDialog?.dismiss()
            }
            .setConfirmClickListener {
                // A forced dialog stays open while the download starts.
                if (!versionBean.force) {
                    versionDialog?.dismiss()
                }
                //请求写sd的权限
                requestWriteExternalStoragePermission()
            }

        if (isDestroyed) return
        if (!dialog.isShowing) {
            dialog.show()
        }
    }


    /**
     * 有写sd权限则下载新版本，否则请求权限
     */
    @AfterPermissionGranted(1026)
    private fun requestWriteExternalStoragePermission() {
        // The request code 1026 matches the @AfterPermissionGranted value, so this method runs
        // again once both storage permissions are granted.
        val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            versionBean?.let {
                // For a forced update, the confirm button is relabelled and disabled so the
                // download cannot be started twice.
                if (versionBean!!.force) {//如果是强制更新，则不能再点击跳过更新
                    if (versionDialog != null) {
                        versionDialog?.setConfirmText(R.string.update_wait_str)
                        versionDialog?.setConfirmClickable(false)
                    }
                }
                DownloadAppService.start(this, versionBean?.url)
            }
        } else {
            PermissionUtil.requestPermissions(
                this,
                R.string.please_open_read_write_permission,
                1026,
                *perms
            )
        }
    }


    /**
     * This method will be invoked on the main thread.
     * 定位信息改变，则更新地址和存储的数据实体
     * 扫描出来信息了
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    fun onMainThreadEvent(dataEvent: NotifyBean) {
        when (dataEvent.notifyType) {
            "register_info_changed" -> {
                // Reloads only a non-empty avatar.
                val avatar = BaseApplication.instance.userInfoBean?.avatar
                if (avatar != null && avatar.isNotEmpty()) {
                    ImageLoader.load(this@PunchHomeActivity, iv_head, avatar)
                }
            }
            "location_updated" -> {
                //特殊用户，打卡前无须定位
                if (currentType == PUNCH_TYPE_START && isSpecialPunch()) return
                // A special user in start mode ignores location events. In every other case this
                // needs a non-null currentSiteBean, or the !! below throws.
                val uploadLocation = dataEvent.notifyData as UploadLocation
                currentLocation?.address = uploadLocation.address
                PunchConstant.currentSiteBean!!.punchAddress = uploadLocation.address
                // The address label and the saved bean are updated only while a punch is in
                // progress; otherwise only the in-memory values change.
                if (PunchConstant.currentSiteBean?.startPunch == true) {
                    tv_my_address.text =
                        getText(R.string.my_address_prefix).toString() + uploadLocation.address
                    //更新存储的Bean
                    saveSiteBean()
                }
            }
            "notify_scan_info_ok" -> {
                AliyunLogger.log(TAG, "scan_ok", "clickPunchId", clickPunchId)
                // The scanned barcode goes to the presenter, and the result comes back in
                // fetchWorkSiteInfoOk.
                val barCode = dataEvent.notifyData as String
                mPresenter.getWorkSiteInfoServer(barCode)
            }
            "exit_special_punch" -> {
                // Returns to the scan panel and drops both the in-memory and the stored site.
                ll_scan_info.visibility = View.VISIBLE
                ll_punch_info.visibility = View.GONE
                clearSiteBean()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Cancelling the timer stops any verify poll still pending.
        timer.cancel()
        if (uploadDialog.isShowing) uploadDialog.dismiss()
    }

    override fun onBackPressed() {
        // Back during a punch opens the launcher instead of finishing this activity, so the punch
        // screen stays alive.
        if (currentType == PUNCH_TYPE_FINISH) {
            val home = Intent(Intent.ACTION_MAIN)
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 校验打卡警告
     */
    override fun verifyOk(warnBean: WarnBean?, throwable: Throwable?) {
        // The server can mark the user as special; the change is saved with the user info.
        if (warnBean?.isSpecialPunch == true){
            BaseApplication.instance.userInfoBean?.isSpecialPunch = true
            BaseApplication.instance.saveUserInfo()
        }
        // Polling stops when the record is verified, or on an ApiException with code 501.
        // Otherwise verify runs again after 5000 ms on the Timer's own thread, not the main
        // thread.
        if (warnBean?.verified == true || shouldExit(throwable)) {
            warnDialog?.dismiss()
        }else{
            timer.schedule(object : TimerTask() {
                override fun run() {
                    mPresenter.punchRecordVerified()
                }
            }, 1000 * 5)
        }
    }

    private fun showWarnDialog() {
        // Created once and never shown with buttons or a title. It cannot be cancelled, so only
        // verifyOk dismisses it.
        if (warnDialog == null) {
            warnDialog = CommonDialogBuilder(this)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setCancelVisible(false)
                .setButtonLineVisible(false)
                .setTitleVisible(false)
                .setContentGravity(Gravity.CENTER)
                .setContentText(R.string.punch_worksite_disaccord)
        }
        warnDialog!!.show()
        //展示弹窗后，发起轮询 verify 校验，每5秒一次
        mPresenter.punchRecordVerified()
    }

    private fun shouldExit(throwable: Throwable?): Boolean {
        // Any other throwable, including null, counts as not stopping, so polling continues.
        return when (throwable) {
            is ApiException -> throwable.code == 501
            else -> false
        }
    }
}
