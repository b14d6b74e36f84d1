/*
 * Runs a registration screen that gathers a name, ID card, phone, password, SMS code, work types
 * and an uploaded head photo, then sends them through RegisterPresenter. Taking a photo runs as a
 * chain: the camera permission check opens the camera and records a local path, onActivityResult
 * hands that path to the presenter to compress, and the compressPhotoOk and uploadPhotoOk
 * callbacks then store the server key. Registration is refused until that key is present. Work
 * types come back from WorkTypeList through onActivityResult and are kept in chooseWorkType.
 */
package com.mobile.user.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.mobile.base.activity.BaseMvpActivity
import com.mobile.base.bean.NotifyBean
import com.mobile.common.BaseApplication
import com.mobile.common.bean.WorkTypeBean
import com.mobile.common.util.CameraFileUtil
import com.mobile.common.util.ImageLoader
import com.mobile.scaffold.net.ApiParams
import com.mobile.scaffold.util.PermissionUtil
import com.mobile.scaffold.util.ToastUtil
import com.mobile.scaffold.widget.ScaffoldProgressDialog
import com.mobile.user.R
import com.mobile.user.presenter.RegisterPresenter
import com.mobile.user.view.RegisterView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import kotlinx.android.synthetic.main.activity_register_layout.*
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as the RegisterView for RegisterPresenter, which reports each step's outcome back through
 * the overridden callbacks below.
 */
class RegisterActivity : BaseMvpActivity<RegisterPresenter>(), RegisterView {

    companion object {
        fun startMe(context: Context) {
            context.startActivity(Intent(context, RegisterActivity::class.java))
        }
    }

    private val REQUEST_PHOTO_CODE = 0x129
    private val REQUEST_WORK_TYPE = 0x100
    var photoPermission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * Passed to WorkTypeList as the current selection and replaced wholesale by its result; the
     * ids become the "jobs" parameter.
     */
    private var chooseWorkType = mutableListOf<WorkTypeBean>()
    /**
     * Empty means no uploaded photo, and registerOperate blocks on that; only uploadPhotoOk sets
     * it and uploadFail clears it.
     */
    private var uploadPhotoKey = "" // 头像服务器key
    private var takePhotoPath = ""  // 拍照的本地文件
    /**
     * Created in initView; the show, dismiss and onDestroy helpers all read it, so they must not
     * run before initView.
     */
    private lateinit var uploadDialog: ScaffoldProgressDialog

    override fun getRootLayoutResID(): Int {
        return R.layout.activity_register_layout
    }

    override fun initPresenter() {
        mPresenter = RegisterPresenter(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        uploadDialog = ScaffoldProgressDialog(this)
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * init all btn and views' click event.
     */
    override fun setListener() {
        super.setListener()
        setOnClick(iv_photo) {
            openCameraPermission() // 打开相机上传头像
        }
        setOnClick(ll_work_type) {
            // 打开工种选择列表
            WorkTypeList.startMe(this, chooseWorkType, REQUEST_WORK_TYPE)
        }
        // If the phone number's trimmed length is not exactly the input_max_phone_length resource
        // value, the tap does nothing and shows no message.
        setOnClick(btn_send_code) {
            val tempPhone = et_phone.text.toString().trim()
            if (tempPhone.isNotBlank() && tempPhone.length == resources.getInteger(R.integer.input_max_phone_length)) {
                mPresenter.sendCodeServer(tempPhone)
            }
        }
        setOnClick(btn_register) {
            registerOperate()
        }
    }

    /**
     * check each edit has content, build the ApiParams and send them to mPresenter
     */
    private fun registerOperate() {
        val tempName = et_name.text.toString().trim()
        val tempPhone = et_phone.text.toString().trim()
        val tempIdCard = et_card.text.toString().trim()
        val tempPwd = et_pwd.text.toString().trim()
        val tempSMSCode = et_code.text.toString().trim()
        val tempWorkType = tv_type.text.toString().trim()
        // Checks run in this order, and only the first failing field is reported before returning.
        if (tempName.isEmpty()) {
            ToastUtil.show(R.string.name_is_empty)
            return
        }
        if (tempIdCard.isEmpty()) {
            ToastUtil.show(R.string.id_card_is_empty)
            return
        }
        if (tempPhone.isEmpty() || tempPhone.length != resources.getInteger(R.integer.input_max_phone_length)) {
            ToastUtil.show(R.string.tel_invalid)
            return
        }
        // Passwords need at least 8 characters after trimming, so a 7-character entry such as
        // "abc1234" is rejected.
        if (tempPwd.isEmpty() || tempPwd.length < 8) {
            ToastUtil.show(R.string.password_length_not_enough)
            return
        }
        if (tempSMSCode.isEmpty()) {
            ToastUtil.show(R.string.sms_code_is_empty)
            return
        }
        if (tempWorkType.isEmpty()) {
            ToastUtil.show(R.string.type_is_empty)
            return
        }
        if (uploadPhotoKey.isEmpty()) {
            ToastUtil.show(R.string.head_is_empty)
            return
        }
        val requestApiParams = ApiParams()
        requestApiParams.with("realName", tempName)
        requestApiParams.with("tel", tempPhone)
        requestApiParams.with("idCardNo", tempIdCard)
        requestApiParams.with("code", tempSMSCode)
        requestApiParams.with("frontHeadImage", uploadPhotoKey)
        // Copies the selected ids in selection order, so two chosen types with ids 3 and 7 send
        // [3, 7].
        requestApiParams.with("jobs", LongArray(chooseWorkType.size).apply {
            chooseWorkType.forEachIndexed { index, workTypeBean ->
                this[index] = workTypeBean.workTypeId
            }
        })
        requestApiParams.with("password", tempPwd)
        mPresenter.registerServer(requestApiParams)
    }

    /**
     * choose one photo from the album.
     */
    private fun choosePhoto() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .maxSelectable(1)
                .imageEngine(GlideEngine())
                .forResult(REQUEST_PHOTO_CODE)
    }

    /**
     * EasyPermissions re-invokes this method once permission request 1029 is granted, so this
     * number must match the request code passed below.
     */
    @AfterPermissionGranted(1029)
    fun openCameraPermission() {
        if (!EasyPermissions.hasPermissions(this, CAMERA_PERMISSION)) {
            PermissionUtil.requestPermissions(
                    this,
                    R.string.permission_request_camera,
                    1029,
                    CAMERA_PERMISSION)
        } else {
            val tmpFileName = "photo.jpg"
            // The camera result arrives later in onActivityResult under TAKE_PHOTO_FLAG, and it
            // reads the path recorded here.
            val tmpCacheFile = CameraFileUtil.openCamera(this, tmpFileName, TAKE_PHOTO_FLAG)
            takePhotoOk(tmpCacheFile)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so the previous photo and work-type selection stay as
        // they were.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            TAKE_PHOTO_FLAG -> {
                // A blank path means no photo was recorded, so nothing is loaded or compressed.
                if (takePhotoPath.isNotBlank()) {
                    // load photo into the head portrait view
                    ImageLoader.loadRoundedImage(this, iv_photo, takePhotoPath, 8)
                    // compress and upload photo
                    mPresenter.compress(takePhotoPath)
                }
            }
            REQUEST_WORK_TYPE -> {
                // get work type and refresh text.
                chooseWorkType = (data?.getSerializableExtra("result_data")) as MutableList<WorkTypeBean>
                // Shows the names comma-joined, for example "A,B" for two chosen types.
                tv_type.text = chooseWorkType.joinToString(",") { it.name }
            }
        }
    }

    /**
     * remember the local path of the photo to take
     */
    override fun takePhotoOk(photoPath: String) {
        // Overwrites any earlier path, so only the latest camera shot is compressed.
        takePhotoPath = photoPath
    }

    /**
     * request code of taking a photo.
     */
    val TAKE_PHOTO_FLAG = 0x3211

    /**
     * This is initialised when the activity is constructed, so it is already set by the time
     * openCameraPermission reads it.
     */
    private val CAMERA_PERMISSION = Manifest.permission.CAMERA

    /**
     * compress photo to cache folder success.
     */
    override fun compressPhotoOk(photoPath: String) {
        // Second step of the photo chain: the dialog stays up until uploadPhotoOk or uploadFail
        // dismisses it.
        showUploadDialog()
        mPresenter.uploadPhoto(photoPath)
    }

    /**
     * upload photo success.
     */
    override fun uploadPhotoOk(uploadKey: String) {
        // The stored key is sent as "frontHeadImage" on registration.
        uploadPhotoKey = uploadKey
        dismissUploadDialog()
    }

    override fun uploadFail() {
        ToastUtil.show(R.string.photo_upload_fail_str)
        // Clearing the key makes registerOperate refuse until another upload succeeds.
        uploadPhotoKey = ""
        // show default head portrait
        ImageLoader.loadImage(this, iv_photo, 0)
        dismissUploadDialog()
    }

    /**
     * register success, go to home page.
     */
    override fun registerOk() {
        // notify register success.
        EventBus.getDefault().post(NotifyBean("notify_register_ok", ""))
        // Drops the cached user info before moving to the home page.
        BaseApplication.instance.userInfoBean = null
        // The fromRegister flag tells the home route that it was reached from registration.
        ARouter.getInstance().build("/punch/home/page").withBoolean("fromRegister", true).navigation()
        finish()
    }

    private fun showUploadDialog() {
        // Shows the dialog only while the activity is alive and the dialog is not already showing,
        // so repeated calls do not open a second one.
        if (!this.isDestroyed && !uploadDialog.isShowing)
            uploadDialog.show()
    }

    private fun dismissUploadDialog() {
        if (!this.isDestroyed && uploadDialog.isShowing)
            uploadDialog.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a dialog that is still open when the activity is destroyed.
        if (uploadDialog.isShowing) uploadDialog.dismiss()
    }

    override fun sendCodeOk() {
        // Called only after the presenter reports the SMS code request succeeded.
        btn_send_code.startGet()
    }
}
