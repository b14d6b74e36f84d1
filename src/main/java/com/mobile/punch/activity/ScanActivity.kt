/*
 * Scans QR codes through a camera view, hands the decoded text to other screens over the event
 * bus, then closes. Camera and spotting start in onStart once the camera permission is held;
 * otherwise a request goes out, and the annotated openCamera runs again when it is granted. onStop
 * cancels pending restarts, turns the light off and stops the camera. The operate type read from
 * the launching intent decides whether a result passes through unchanged or must carry a site
 * prefix, which is stripped. Flashlight state lives in flightStatus and changes only through
 * flightOperate, called from the button and when the view reports darkness.
 */
package com.mobile.punch.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.jaeger.library.StatusBarUtil
import com.mobile.base.activity.BaseMvcActivity
import com.mobile.base.bean.NotifyBean
import com.mobile.punch.R
import com.mobile.punch.geocode.BeepManager
import com.mobile.scaffold.util.PermissionUtil
import com.mobile.scaffold.util.ToastUtil
import kotlinx.android.synthetic.main.activity_scan_layout.*
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * 描述:扫码
 */
class ScanActivity : BaseMvcActivity(), QRCodeView.Delegate {

    private val CAMERA_PERMISSION = Manifest.permission.CAMERA
    /**
     * These are the only two values flightStatus takes; flightOperate has no other branch, so any
     * other value would leave the light untouched.
     */
    private val FLIGHT_OPEN = 0X01
    private val FLIGHT_CLOSE = 0X02

    private val CHECK_CODE_ERROR = 0X10
    /**
     * The only message what that SpotHandler acts on.
     */
    private val START_SPOT = 0X100

    /**
     * Created on the first rejected code and dropped in onStop, so a delayed restart cannot fire
     * after the activity stops.
     */
    private var mSpotHandler: SpotHandler? = null
    private var mBeepManager: BeepManager? = null

    /**
     * 当前闪光灯状态
     */
    private var flightStatus = FLIGHT_CLOSE

    /**
     * 当前操作类型
     */
    private var operateType = OPERATE_NO_CHECK

    companion object {
        /**
         * 打卡
         */
        const val OPERATE_CHECK_SITE = 0X19

        /**
         * 不检测
         */
        const val OPERATE_NO_CHECK = 0X20

        /**
         * The extra key must match the one read in getScaffoldIntent; an int other than the two
         * constants falls to the else branch in onScanQRCodeSuccess and passes results through.
         */
        fun startMe(context: Context, operateType: Int) {
            context.startActivity(Intent(context, ScanActivity::class.java).putExtra("operate_type", operateType));
        }
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.activity_scan_layout
    }

    override fun getScaffoldIntent(savedInstanceState: Bundle?) {
        super.getScaffoldIntent(savedInstanceState)
        // A missing extra falls back to OPERATE_NO_CHECK.
        operateType = intent.getIntExtra("operate_type", OPERATE_NO_CHECK)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        // Limits decoding to QR codes only.
        zxing_view.setType(BarcodeType.ONLY_QR_CODE, null)
        mBeepManager = BeepManager(this)
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        // This only switches the light on; it never switches it off when the scene gets bright
        // again.
        if (isDark && flightStatus == FLIGHT_CLOSE && EasyPermissions.hasPermissions(this, CAMERA_PERMISSION))
            flightOperate()
    }

    override fun onDestroy() {
        zxing_view.onDestroy()
        super.onDestroy()
    }

    override fun onScanQRCodeOpenCameraError() {
        ToastUtil.show(R.string.open_camera_error)
    }

    override fun onScanQRCodeSuccess(result: String) {
        // An accepted result is beeped, posted as a NotifyBean of type notify_scan_info_ok
        // carrying the text, and then the screen finishes.
        val info: String = when (operateType) {
            OPERATE_NO_CHECK -> {
                result
            }
            OPERATE_CHECK_SITE -> {
                // In site check mode only codes starting with "worksiteId=" are accepted. Anything
                // else shows a toast and returns without a beep, without posting an event, and
                // without finishing; spotting starts again a second later.
                if (result.startsWith("worksiteId=")) {
                    // Example: "worksiteId=42" becomes "42"; replace removes every occurrence of
                    // the prefix, not just the leading one.
                    result.replace("worksiteId=", "")
                } else {
                    ToastUtil.show(R.string.error_qr_code_str)
                    if (mSpotHandler == null) mSpotHandler = SpotHandler()
                    mSpotHandler?.sendEmptyMessageDelayed(START_SPOT, 1000)
                    return
                }
            }
            else -> {
                result
            }
        }
        mBeepManager?.playBeep()
        val bean = NotifyBean()
        bean.setNotifyType("notify_scan_info_ok")
        bean.setNotifyData(info)
        EventBus.getDefault().post(bean)
        finish()
    }

    override fun onStart() {
        super.onStart()
        openCamera()
    }

    @SuppressLint("HandlerLeak")
    inner class SpotHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == START_SPOT)
                zxing_view.startSpot()
        }
    }

    override fun onStop() {
        // A null token clears every pending message and callback on this handler.
        mSpotHandler?.removeCallbacksAndMessages(null)
        mSpotHandler = null
        // The camera stops with the light off, so the state and icon go back to off too.
        if (flightStatus == FLIGHT_OPEN) flightOperate()
        zxing_view.stopCamera()
        super.onStop()
    }

    /**
     * This code must equal the request code passed below so the library calls openCamera again
     * after the grant.
     */
    @AfterPermissionGranted(1029)
    fun openCamera() {
        if (!EasyPermissions.hasPermissions(this, CAMERA_PERMISSION))
            PermissionUtil.requestPermissions(this, R.string.permission_request_camera, 1029, CAMERA_PERMISSION)
        else {
            zxing_view.startCamera()
            zxing_view.startSpotAndShowRect()
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        zxing_view.setDelegate(this)
    }

    override fun setListener() {
        super.setListener()
        // Taps do nothing while the camera permission is missing.
        setOnClick(R.id.ll_flight) {
            if (EasyPermissions.hasPermissions(this, CAMERA_PERMISSION))
                flightOperate()
        }
        setOnClick(R.id.ll_back) {
            finish()
        }
    }

    private fun flightOperate() {
        if (EasyPermissions.hasPermissions(this, CAMERA_PERMISSION))
            when (flightStatus) {
                FLIGHT_CLOSE -> {
                    flightStatus = FLIGHT_OPEN
                    zxing_view.openFlashlight()
                    // While the light is on, the icon is set to the close image, and the reverse
                    // below.
                    iv_flight_status.setImageResource(R.mipmap.icon_flight_close)
                }
                FLIGHT_OPEN -> {
                    flightStatus = FLIGHT_CLOSE
                    zxing_view.closeFlashlight()
                    iv_flight_status.setImageResource(R.mipmap.icon_flight_open)
                }
            }
    }
}
