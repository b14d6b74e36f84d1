/*
 * Drives the punch home screen. Each server call builds an ApiParams body, gets an Rx observable
 * from an ApiEngine proxy, binds it to the presenter, switches to the main thread and passes the
 * decoded bean to a PunchHomeView callback. Version and work site results are filtered before they
 * reach the view, while the warning request reports both success and error through the one
 * verifyOk callback. Camera access goes through a permission check whose request code 1029 matches
 * @AfterPermissionGranted, so EasyPermissions calls the method again after the grant. Photo upload
 * skips Rx and uses the application's upload manager with a token read from MMKV.
 */
package com.mobile.punch.presenter

import com.mobile.common.BaseApplication
import com.mobile.common.api.ApiService
import com.mobile.common.bean.PunchBean
import com.mobile.common.bean.UserInfoBean
import com.mobile.common.bean.WarnBean
import com.mobile.common.bean.WorkSiteBean
import com.mobile.common.presenter.CompressPhotoPresenter
import com.mobile.common.util.CameraFileUtil
import com.mobile.common.util.CommonUtil
import com.mobile.punch.R
import com.mobile.punch.api.Api
import com.mobile.punch.api.PunchApi
import com.mobile.punch.bean.VersionBean
import com.mobile.punch.constant.PunchConstant
import com.mobile.punch.view.PunchHomeView
import com.mobile.scaffold.net.ApiParams
import com.mobile.scaffold.net.ScaffoldSubscriber
import com.mobile.scaffold.net.api.ApiEngine
import com.mobile.scaffold.net.util.ParamBodyUtil
import com.mobile.scaffold.util.PermissionUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.UUID
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class PunchHomePresenter(view :PunchHomeView) : CompressPhotoPresenter<PunchHomeView>(view){

    /**
     * Kept in one field so the permission check and the permission request name the same
     * permission.
     */
    private val CAMERA_PERMISSION = android.Manifest.permission.CAMERA

    /**
     * Request code handed to CameraFileUtil.openCamera, identifying the camera launch.
     */
    val TAKE_PHOTO_FLAG = 0x3211

    /**
     * 检查服务器上是否有新版本。
     */
    fun fetchAppVersionServer(){
        val params = ApiParams()
        val bean = ApiEngine.getInstance().getProxy(PunchApi::class.java)
               .fetchAppVersion(Api.API_FETCH_VERSION,ParamBodyUtil.convertObjectToBody(params))
        bindObservableEvent(bean)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ScaffoldSubscriber<VersionBean>(getBaseContext(), false, false){
                override fun onNext(t: VersionBean) {
                    super.onNext(t)
                    // Prompts only for a non-blank URL with a positive code above the installed
                    // one: installed 12 and server 13 shows the update, while server 12 or server
                    // 0 does not.
                    if(!t.url.isBlank() && t.code > 0 && CommonUtil.getPackageVersionCode() < t.code){
                        mView.showUpdateApp(t)
                    }
                }
            })
    }

    /**
     * 获取服务器当前用户的信息。
     */
    fun fetchUserInfoServer() {
        val userInfoBean = ApiEngine.getInstance().getProxy(ApiService::class.java)
            .fetchUserInfo("https://server.example/app/user/basic", ApiParams())
        bindObservableEvent(userInfoBean)
        userInfoBean.observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ScaffoldSubscriber<UserInfoBean>(getBaseContext()) {

                override fun onNext(t: UserInfoBean) {
                    super.onNext(t)
                    mView.fetchUserInfoOk(t)
                }

            })
    }

    /**
     * 获取指定workSiteId的工作站详情..
     */
    fun getWorkSiteInfoServer(workSiteId: String) {
        val params: ApiParams = ApiParams()
        params.with("id", workSiteId)
        val bean = ApiEngine.getInstance().getProxy(PunchApi::class.java)
            .fetchWorkSiteInfo(Api.API_WORK_SITE_INFO, ParamBodyUtil.convertObjectToBody(params))
        bindObservableEvent(bean)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ScaffoldSubscriber<WorkSiteBean>(getBaseContext()) {

                override fun onNext(t: WorkSiteBean) {
                    super.onNext(t)
                    // A workSiteId of 0 or below counts as no site, so the view callback is
                    // skipped.
                    if (t.workSiteId > 0)
                        mView.fetchWorkSiteInfoOk(t)
                }

            })
    }

    /**
     * 申请和打开 相机 权限。
     */
    @AfterPermissionGranted(1029)
    fun openCameraPermission() {
        // Without the grant, this branch only requests the permission; the camera opens on the
        // later call that EasyPermissions triggers through code 1029.
        if(!EasyPermissions.hasPermissions(mBaseActivity,CAMERA_PERMISSION)){
            // Requests from the fragment when there is one, so Android delivers the permission
            // result to that fragment rather than to the activity.
            if(mView.getBaseFragment()!=null)
                PermissionUtil.requestPermissions(mView.getBaseFragment(), R.string.permission_request_camera, 1029, CAMERA_PERMISSION)
            else
                PermissionUtil.requestPermissions(mView.getBaseActivity(), R.string.permission_request_camera, 1029, CAMERA_PERMISSION)
        }else{
            val filePath = CameraFileUtil.openCamera(mView.getBaseActivity(), "photo.jpg", TAKE_PHOTO_FLAG)
            // The path is passed on as soon as openCamera returns, not after the camera activity
            // finishes.
            mView.takePhotoOk(filePath)
        }
    }

    /**
     * 提交打卡操作。
     */
    fun punchOperateServer(apiParams: ApiParams,punchType:Int) {
        // punchType is not sent to the server; it is only echoed back to punchOperateOk so the
        // view knows which punch the result belongs to.
        val applyBean = ApiEngine.getInstance().getProxy(ApiService::class.java)
            .punchOperate(Api.API_PUNCH_OPERATE, ParamBodyUtil.convertObjectToBody(apiParams))
        bindObservableEvent(applyBean)
        applyBean.observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ScaffoldSubscriber<PunchBean>(getBaseContext()) {

                override fun onNext(t: PunchBean) {
                    super.onNext(t)
                    mView.punchOperateOk(punchType,t)
                }

            })
    }

    /**
     * 获取当前打卡记录的警告信息。
     */
    fun punchRecordVerified() {
        val params = ApiParams()
        // Reads the shared PunchConstant.currentSiteBean; if no site is set, the id parameter is
        // null.
        params.with("id",PunchConstant.currentSiteBean?.punchRecordId)
        val bean = ApiEngine.getInstance().get(ApiService::class.java)
            .fetchWarnInfo("https://server.example/app/user/warn/info", ParamBodyUtil.convertObjectToBody(params))
        bindObservableEvent(bean)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ScaffoldSubscriber<WarnBean>(getBaseContext()) {

                override fun onNext(t: WarnBean) {
                    super.onNext(t)
                    mView.verifyOk(t,null)
                }

                // After the default error handling, failures also reach the view, so verifyOk must
                // accept a null bean with a non-null throwable.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    mView.verifyOk(null,t)
                }

            })
    }

    /**
     * 上传拍摄的照片。
     */
    fun uploadPhoto(photoPath: String) {
        // A random UUID name keeps uploads from colliding; the suffix is always .png, whatever the
        // source file's format.
        val fileName = UUID.randomUUID().toString()+".png"
        // MMKV returns null if no token was stored under this key.
        val token = BaseApplication.instance.mmkvInstance.decodeString("mmkv_upload_token")
        // The result arrives in the completion callback; the trailing null leaves the upload
        // options unset.
        BaseApplication.uploadManager.put(photoPath,fileName,token,{ key, info, _ ->
            if(info.isOK()){
                // key is the stored file name, passed to the view on success.
                mView.uploadPhotoOk(key)

            }else{
                mView.uploadFail(info.error)
            }
        },null)
    }
}
