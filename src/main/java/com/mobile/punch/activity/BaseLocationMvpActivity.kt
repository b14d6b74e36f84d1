/*
 * Base for activities that need location before they start work. requestLocationPermission checks
 * both location permissions and, on Android P and later, also checks that location is switched on;
 * only then does it call the subclass's requestPermissionOk. Missing permissions are requested
 * under code 1028, and granting them runs the same check again. If location is off, a dialog
 * offers the system location settings. The result comes back through onActivityResult, which
 * either runs the check again or reports a denial under code 2028 via onPermissionsDenied.
 */
package com.mobile.punch.activity

import android.content.Intent
import android.os.Build
import android.provider.Settings
import com.mobile.base.activity.BaseMvpActivity
import com.mobile.common.util.LocationUtil
import com.mobile.common.widget.BaseDialog
import com.mobile.punch.R
import com.mobile.scaffold.presenter.BasePresenter
import com.mobile.scaffold.util.PermissionUtil
import com.mobile.scaffold.view.BaseView
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseLocationMvpActivity<P : BasePresenter> : BaseMvpActivity<P>(), BaseView {
    private var mGpsDialog: BaseDialog? = null;
    var locationPerms = arrayOf("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")

    @AfterPermissionGranted(1028)
    fun requestLocationPermission() {
        if (EasyPermissions.hasPermissions(this, *locationPerms)) {
            // Below Android P the location-switch check is skipped, so holding the permissions is
            // enough to reach requestPermissionOk.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !LocationUtil.isLocationEnabled()) {
                showGpsDialog()
                return
            }
            requestPermissionOk()
        } else {
            PermissionUtil.requestPermissions(this, R.string.permission_request_location, 1028, *locationPerms);
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String?>?) {
        when (requestCode) {
            1028 -> {
                //定位权限通过
                requestLocationPermission()
            }
        }
    }

    private fun showGpsDialog() {
        // The dialog is built once and reused, so later calls only show it again.
        if (mGpsDialog == null) {
            val builder = BaseDialog(this)
                .setContentText(R.string.open_gps_content)
                .setConfirmText(R.string.open_gps_str)
                .setCancelText(R.string.no_open_now_str)
                .setConfirmClickListener {
                    mGpsDialog!!.dismiss()
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    // The outcome is handled in onActivityResult under OPEN_GPS.
                    startActivityForResult(intent, OPEN_GPS)
                }
                .setCancelClickListener { dialog ->
                    mGpsDialog!!.dismiss()
                    // Declining reports a denial under GPS_PERMISSION_LOCATION with an empty list,
                    // so subclasses can tell it apart from a refused permission under 1028.
                    onPermissionsDenied(GPS_PERMISSION_LOCATION, mutableListOf())
                }
            mGpsDialog = builder
            // Tapping outside does not close the dialog, so the user has to pick one of its
            // buttons.
            builder.setCanceledOnTouchOutside(false)
        }
        mGpsDialog!!.show()
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            OPEN_GPS -> {
                if (LocationUtil.isLocationEnabled()) {
                    // The full check runs again instead of calling requestPermissionOk directly,
                    // so the permissions are checked again as well.
                    requestLocationPermission()
                } else {
                    onPermissionsDenied(GPS_PERMISSION_LOCATION, mutableListOf())
                }
            }
        }
    }
    /**
     * Called only once the location permissions are held and, on Android P and later, location is
     * switched on.
     */
    protected abstract fun requestPermissionOk()

    /**
     * Keep this request code distinct from 1028 and 2028 so the result branches don't collide.
     */
    private val OPEN_GPS = 2048
    private val GPS_PERMISSION_LOCATION = 2028

}
