/*
 * Lets the user edit previously submitted registration details and resubmit them through
 * RegisterPresenter, with the activity acting as its RegisterView. The incoming UserInfoBean fills
 * the form; the camera flow stores a photo path, gets it back in onActivityResult, hands it to the
 * presenter to compress and upload, and keeps the returned key. The work-type list is picked in
 * WorkTypeList and held in chooseWorkType. Submitting validates the fields, sends them with the
 * photo key and work-type ids, and on success updates the shared BaseApplication user and posts a
 * change notice only if something differs.
 */
package com.mobile.user.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import com.mobile.base.activity.BaseMvpActivity
import com.mobile.base.bean.NotifyBean
import com.mobile.common.BaseApplication
import com.mobile.common.bean.UserInfoBean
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
import kotlinx.android.synthetic.main.activity_edit_register_info_layout.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * 编辑注册信息的 Activity
 */
class EditRegisterInfoActivity : BaseMvpActivity<RegisterPresenter>(), RegisterView {

    /**
     * Created in initView; show and dismiss both check isDestroyed and isShowing, so repeated or
     * late presenter callbacks neither stack dialogs nor touch a destroyed window.
     */
    private lateinit var uploadDialog: ScaffoldProgressDialog
    private lateinit var user: UserInfoBean //从上级页面接收过来的数据

    companion object {
        /**
         * The bean goes in under "userInfo", the key initPresenter reads back; initPresenter casts
         * it to a non-null UserInfoBean, so a null bean passed here makes that cast throw.
         */
        fun startMe(context: Context, bean: UserInfoBean?) {
            context.startActivity(
                Intent(
                    context,
                    EditRegisterInfoActivity::class.java
                ).putExtra("userInfo", bean)
            )
        }
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.activity_edit_register_info_layout
    }

    override fun getStatusBarWhite(): Boolean {
        return true
    }

    /**
     * Request code passed to CameraFileUtil.openCamera and matched again in onActivityResult to
     * recognise the camera result.
     */
    val TAKE_PHOTO_FLAG = 0x3211
    private val CAMERA_PERMISSION = Manifest.permission.CAMERA
    private val REQUEST_PHOTO_CODE = 0x129
    private val REQUEST_WORK_TYPE = 0x100

    override fun initPresenter() {
        // Runs before initView, which reads user, so the lateinit field is set before any view is
        // filled.
        user = intent.getSerializableExtra("userInfo") as UserInfoBean

        mPresenter = RegisterPresenter(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        //设置页面标题
        title_view.text = "编辑注册信息"

        uploadDialog = ScaffoldProgressDialog(this)


        et_name.text = SpannableStringBuilder(user.realName) //姓名
        et_card.text = SpannableStringBuilder(user.idCardNo) //证件号码
        et_phone.text = SpannableStringBuilder(user.tel) //手机号
        tv_type.text =
            SpannableStringBuilder(user.jobs.joinToString {
                it.name
            }) //工种列表
        //照片
        ImageLoader.loadRoundedImage(this, iv_photo, user.avatar, 8)


        // Seeds the selection with the user's existing jobs, so a submit without opening the
        // picker still sends the current work-type ids, and registerOk then sees no work-type
        // change.
        chooseWorkType = user.jobs //重新 set 一下
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun setListener() {
        super.setListener()
        setOnClick(iv_photo) {
            openCameraPermission()
        }
        setOnClick(ll_work_type) {
            //调到工种类型列表
            WorkTypeList.startMe(this, chooseWorkType, REQUEST_WORK_TYPE)
        }

        //发送验证码
        setOnClick(btn_send_code) {
            //先校验手机号码
            val realPhone = et_phone.text.toString().trim()

            // A number whose length differs from the configured phone length is ignored with no
            // toast, so no code is requested.
            if (realPhone.isNotBlank() && realPhone.length == resources.getInteger(R.integer.input_max_phone_length)) {
                //有内容，手机号合法
                mPresenter.sendCodeServer(realPhone)
            }
        }

        //注册
        setOnClick(btn_register) {
            registerOperate()
        }
        //返回
        back_view.setOnClickListener {
            finish()
        }
    }

    var photoPermission: Array<String> = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * 获取头像
     */
    private fun choosePhoto() {
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .maxSelectable(1)
            .imageEngine(GlideEngine())
            .forResult(REQUEST_PHOTO_CODE)
    }


    //显示提交dialog
    private fun showUploadDialog() {
        if (!isDestroyed) {
            if (!uploadDialog.isShowing) {
                uploadDialog.show()
            }
        }
    }

    //消失照片提交 Dialog
    private fun dismissUploadDialog() {
        if (!isDestroyed) {
            if (uploadDialog.isShowing) {
                uploadDialog.dismiss()
            }
        }
    }

    /**
     * 拍照之后，压缩的结果
     */
    override fun compressPhotoOk(photoPath: String) {
        showUploadDialog()
        //开始提交
        mPresenter.uploadPhoto(photoPath)
    }

    private var takePhotoPath = ""//拍照之后的照片地址

    /**
     * EasyPermissions calls this method again with request code 1029 once the camera permission is
     * granted, so the camera opens without a second tap.
     */
    @AfterPermissionGranted(1029)
    fun openCameraPermission() {
        if (EasyPermissions.hasPermissions(this, CAMERA_PERMISSION)) {
            //有权限
            val photoFileName = "photo.jpg"
            // The returned path is stored right away through takePhotoOk, before any photo exists;
            // onActivityResult later reads it as the location of the picture.
            val photoPath = CameraFileUtil.openCamera(this, photoFileName, TAKE_PHOTO_FLAG)
            takePhotoOk(photoPath)
        } else {
            //没有权限
            PermissionUtil.requestPermissions(
                this, R.string.permission_request_camera, 1029,
                CAMERA_PERMISSION
            )
        }
    }

    /**
     * Replaced as a whole by the picker result; its workTypeId values are both sent on submit and
     * compared in registerOk.
     */
    private var chooseWorkType: MutableList<WorkTypeBean> = mutableListOf() //已经选中的角色列表

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera or picker leaves takePhotoPath, the previous photo key and the
        // previous work types as they were.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            TAKE_PHOTO_FLAG -> {
                //拍照结果
                if (takePhotoPath.isNotBlank()) {
                    ImageLoader.loadRoundedImage(this@EditRegisterInfoActivity, iv_photo, takePhotoPath, 8)
                    //压缩照片
                    mPresenter.compress(takePhotoPath)
                }

            }
            REQUEST_WORK_TYPE -> {
                //选中的工种的列表
                chooseWorkType = data?.getSerializableExtra("result_data") as MutableList<WorkTypeBean>
                tv_type.text = chooseWorkType.joinToString(",") {
                    it.name
                }
            }
        }
    }


    /**
     * Stays empty until an upload succeeds and is cleared again on failure, so registerOperate
     * sends an empty frontHeadImage when no new photo was uploaded.
     */
    private var uploadPhotoKey: String = "" //上传照片的 Key

    /**
     * 上传照片成功回调
     */
    override fun uploadPhotoOk(uploadKey: String) {
        uploadPhotoKey = uploadKey
        dismissUploadDialog()
    }

    /**
     * 上传照片失败回调
     */
    override fun uploadFail() {
        ToastUtil.show(R.string.photo_upload_fail_str)
        uploadPhotoKey = ""
        // Loads resource 0 to clear the avatar preview, so it no longer shows the photo that
        // failed to upload.
        ImageLoader.loadImage(this, iv_photo, 0)
        dismissUploadDialog()
    }

    /**
     * 触发拍照之后的结果
     */
    override fun takePhotoOk(photoPath: String) {
        takePhotoPath = photoPath
    }


    //发送验证码成功
    override fun sendCodeOk() {
        btn_send_code.startGet()
    }


    //注册成功
    override fun registerOk() {
        // The shared user object is edited in place; if it is null nothing is compared, no notice
        // is sent, and the screen still closes.
        val localUser = BaseApplication.instance.userInfoBean
        //这里需要通知外面的人去更新信息
        var needUpdate = false
        if (localUser != null) {
            //更新最新的展示数据
            val realName = et_name.text.toString()
            if (realName != localUser.realName) {
                localUser.realName = realName
                needUpdate = true
            }
            val tel = et_phone.text.toString()
            if (tel != localUser.tel) {
                localUser.tel = tel
                needUpdate = true
            }
            val newIdCardNo = et_card.text.toString()//新值
            if (newIdCardNo != localUser.idCardNo) {
                //值不一样才处理
                localUser.idCardNo = newIdCardNo
                needUpdate = true
            }
            //工种类型
            if (chooseWorkType.map { it.workTypeId } != localUser.jobs.map { it.workTypeId }) {
                localUser.jobs = chooseWorkType
                needUpdate = true
            }

        }

        //通知界面刷新
        if (needUpdate) {
            //只有当真的发生了改变，才去发通知
            org.greenrobot.eventbus.EventBus.getDefault().post(NotifyBean("register_info_changed"))
        }
        finish()
    }


    /**
     * Checks run in order and stop at the first failure with its own toast: name, ID card, phone
     * length, password, SMS code, work type.
     */
    private fun registerOperate() {
        //1.校验各种注册信息
        val name = et_name.text.toString().trim()
        val phone = et_phone.text.toString().trim()
        val card = et_card.text.toString().trim()
        val pwd = et_pwd.text.toString().trim()
        val code = et_code.text.toString().trim()
        val type = tv_type.text.toString().trim() //工种

        if (name.isEmpty()) {
            ToastUtil.show(R.string.name_is_empty)
            return
        }

        if (card.isEmpty()) {
            ToastUtil.show(R.string.id_card_is_empty)
            return
        }

        if (phone.isEmpty() || phone.length != resources.getInteger(R.integer.input_max_phone_length)) {
            ToastUtil.show(R.string.tel_invalid)
            return
        }

        // The password is optional: empty passes, while a short one such as "abc" (3 characters)
        // is rejected; the trimmed value is sent, empty or not.
        if (pwd.isNotEmpty()) {
            if (pwd.length < 8) {
                ToastUtil.show(R.string.password_length_not_enough)
                return
            }
        }

        if (code.isEmpty()) {
            ToastUtil.show(R.string.sms_code_is_empty)
            return
        }

        // Checks the displayed work-type text rather than chooseWorkType itself; the list is only
        // read when building the params.
        if (type.isEmpty()) {
            ToastUtil.show(R.string.type_is_empty)
            return
        }

        val registerApiParams = ApiParams()
            .with("realName", name) //姓名
            .with("tel", phone)//电话
            .with("idCardNo", card)//证件号码
            .with("code", code)//验证码
            .with("frontHeadImage", uploadPhotoKey)//头像照片的key
            .with("jobs", chooseWorkType.map { it.workTypeId })//工种类型
            .with("password", pwd)//密码


        //2.开始注册
        mPresenter.saveRegisterInfo(registerApiParams)
    }


}
