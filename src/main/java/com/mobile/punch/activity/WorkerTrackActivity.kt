/*
 * Shows one worker's location track at a site on a map, together with a summary of a punch record,
 * and lets the user save a composed image of the screen or audit a flagged record. The worker, the
 * site and an optional record come in as intent extras. The track for the current day is requested
 * from the presenter and comes back through fetchTrackSourceOk, which redraws the map, builds a
 * record from the points when none was passed in, and fills both record panels. Saving first
 * obtains storage permission, then layers the worker panel over a map snapshot and writes a PNG.
 * Auditing sends the chosen type to the presenter; on success the warning views are hidden and an
 * EventBus notice is posted.
 */
package com.mobile.punch.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.mobile.base.activity.BaseMvpActivity
import com.mobile.base.bean.NotifyBean
import com.mobile.common.BaseApplication
import com.mobile.common.bean.PunchRecordBean
import com.mobile.common.bean.SiteBean
import com.mobile.common.bean.WorkerBean
import com.mobile.common.util.DateUtil
import com.mobile.common.util.ImageLoader
import com.mobile.common.util.ToastUtil2
import com.mobile.common.widget.CustomDialog
import com.mobile.punch.R
import com.mobile.punch.bean.BaseLatLng
import com.mobile.punch.fragment.BaseMapFragment
import com.mobile.punch.presenter.WorkerTrackPresenter
import com.mobile.punch.view.WorkerTrackView
import com.mobile.punch.widget.TimeChooseDialog
import com.mobile.scaffold.util.AppManager
import com.mobile.scaffold.util.PermissionUtil
import com.mobile.scaffold.util.ToastUtil

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * The activity is opened through this ARouter path, and the caller must supply the extras read in
 * getScaffoldIntent.
 */
@Route(path = "/worker/track/page")
class WorkerTrackActivity : BaseMvpActivity<WorkerTrackPresenter>(), WorkerTrackView {
    // 标题
    private lateinit var mTitleView: TextView

    private lateinit var mBackLayout: LinearLayout

    /**
     * A record passed in through the intent carries an id. Without one, constructPunchRecordIf
     * replaces this with a record built from the track that has no id, so the checks on "id !=
     * null" below tell the two cases apart.
     */
    private var mPunchRecord: PunchRecordBean? = null

    // 员工信息
    private lateinit var mWorkerBean: WorkerBean

    // 工地信息
    private lateinit var mSiteBean: SiteBean

    private lateinit var timeChooseDialog: TimeChooseDialog

    /**
     * Day currently shown, formatted by DateUtil.formatDate. It is sent with every fetch and
     * becomes the image file name when the record has no id.
     */
    private var currentDayStr = ""

    /**
     * Last day whose fetch returned points. It is restored when a newly chosen day turns out to be
     * empty.
     */
    private var oldDayStr = ""

    private lateinit var mMapFragment: BaseMapFragment

    /**
     * Both panels receive the same content from fillPunchRecord and handleView.
     */
    private lateinit var blockPunchRecord: ViewGroup
    private lateinit var blockPunchRecord2: ViewGroup

    override fun getStatusBarWhite(): Boolean {
        return true
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.activity_worker_track_layout
    }

    override fun getScaffoldIntent(bundle: Bundle?) {
        super.getScaffoldIntent(bundle)
        // The `as` casts throw if either extra is missing or has another type. The record uses
        // `as?`, so a missing record just leaves the field null.
        mWorkerBean = this.intent.getSerializableExtra("worker_data") as WorkerBean
        mSiteBean = this.intent.getSerializableExtra("site_data") as SiteBean
        mPunchRecord = this.intent.getSerializableExtra("punch_record") as? PunchRecordBean
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initPresenter() {
        mPresenter = WorkerTrackPresenter(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        mTitleView = findViewById(R.id.title_view)
        mBackLayout = findViewById(R.id.back_layout)
        mTitleView.text = getString(R.string.worker_track_title_str)
        timeChooseDialog = TimeChooseDialog(this)
        // Starts on today, so the first fetch asks for today's track.
        currentDayStr = DateUtil.formatDate(System.currentTimeMillis())
        findViewById<TextView>(R.id.tv_time).text = currentDayStr

        mMapFragment = BaseMapFragment()
        mMapFragment.setShowMyLocation(false)
        // The first fetch is not issued directly here; it runs inside the callback handed to the
        // map fragment.
        mMapFragment.setMapLayoutInterface {
            mPresenter.fetchWorkerTrack(mWorkerBean.workerId, mSiteBean.siteId, currentDayStr, mPunchRecord?.id?.toString())
        }
        supportFragmentManager.beginTransaction().replace(R.id.map_container, mMapFragment).commit()

        blockPunchRecord = findViewById(R.id.block_punch_record)
        blockPunchRecord2 = findViewById(R.id.block_punch_record2)
        // When no record was passed in, fillPunchRecord returns at once, so the panels show only
        // the worker's name and photo until the track arrives.
        handleView()

        findViewById<View>(R.id.save_traces).setOnClickListener {
            requestWriteExternalStoragePermission()
        }

        // 校验打卡记录
        if (mPunchRecord?.id != null) {
            // With a passed-in record the day-picker row is hidden, so the view stays on that
            // record and cannot switch days.
            val warnView = findViewById<View>(R.id.warn)
            findViewById<LinearLayout>(R.id.ll_time).visibility = View.GONE
            if (mPunchRecord?.warn == true) {
                warnView.visibility = View.VISIBLE
                warnView.setOnClickListener {
                    ToastUtil2.showShortResToast(R.string.punch_worksite_disaccord)
                }
            }
            val verifyView = findViewById<View>(R.id.verify)
            // The audit button stays visible only when the record is flagged by warn or warnAll,
            // has not yet been audited (verifyStatus null), and the user is an administrator. The
            // `!!` throws if no user info is loaded.
            if ((mPunchRecord?.warn == true || mPunchRecord?.warnAll == true)
                && mPunchRecord?.verifyStatus == null && BaseApplication.instance.userInfoBean!!.isAdministrator) {
                verifyView.setOnClickListener { verifyPunchRecord() }
            } else {
                verifyView.visibility = View.GONE
            }
        }
    }

    override fun setListener() {
        super.setListener()

        setOnClick(findViewById<LinearLayout>(R.id.ll_time)) {
            timeChooseDialog.show()
        }

        setOnClick(mBackLayout) {
            finish()
        }

        // Seeds the fallback with today, so an empty first chosen day falls back to today.
        oldDayStr = currentDayStr

        // Choosing a day formats it and refetches. Cancelling the dialog also refetches, but
        // resets the day to today first.
        timeChooseDialog.setOnSelectListener {
            currentDayStr = DateUtil.formatDate(it)
            findViewById<TextView>(R.id.tv_time).text = currentDayStr
            mPresenter.fetchWorkerTrack(mWorkerBean.workerId, mSiteBean.siteId, currentDayStr, mPunchRecord?.id?.toString())
        }.setOnCancelListener {
            currentDayStr = DateUtil.formatDate(System.currentTimeMillis())
            findViewById<TextView>(R.id.tv_time).text = currentDayStr
            mPresenter.fetchWorkerTrack(mWorkerBean.workerId, mSiteBean.siteId, currentDayStr, mPunchRecord?.id?.toString())
        }
    }

    /**
     * Returns at once for a passed-in record, so that record is never overwritten. For an empty
     * list it shows a toast and puts the day and its label back to oldDayStr, leaving mPunchRecord
     * as it was. Otherwise the day is accepted as the new fallback and a record spanning the
     * earliest to the latest userAt is built. For points at 08:10, 12:00 and 17:30 this gives
     * startAt 08:10 and endAt 17:30. The new bean is given only these two times.
     */
    private fun constructPunchRecordIf(remoteList: List<BaseLatLng>) {
        if (mPunchRecord?.id != null) {
            return
        }

        if (remoteList.isEmpty() && currentDayStr.isNotEmpty()) {
            ToastUtil.show("${currentDayStr}未上班")
            currentDayStr = oldDayStr
            findViewById<TextView>(R.id.tv_time).text = currentDayStr
            return
        }
        oldDayStr = currentDayStr

        var startAt: DateTime? = null  // 上班打卡时间
        var endAt: DateTime? = null // 下班打卡时间

        // Both bounds start as null, so the first point seeds startAt and endAt; later points
        // replace them only when isBefore or isAfter holds against the current value.
        remoteList.forEach {
            if (endAt == null || endAt!!.isBefore(it.userAt)) {
                endAt = it.userAt
            }

            if (startAt == null || startAt!!.isAfter(it.userAt)) {
                startAt = it.userAt
            }
        }
        val punchRecordBean = PunchRecordBean()
        punchRecordBean.startAt = startAt
        punchRecordBean.endAt = endAt
        mPunchRecord = punchRecordBean
    }

    @SuppressLint("SetTextI18n")
    private fun fillPunchRecord(viewParent: ViewGroup) {
        if (mPunchRecord == null) {
            return
        }

        viewParent.findViewById<TextView>(R.id.tv_start_adr).text = "上班打卡地址：${mPunchRecord!!.startAdr}"
        viewParent.findViewById<TextView>(R.id.tv_end_adr).text = "下班打卡地址：${mPunchRecord!!.endAdr}"
        viewParent.findViewById<TextView>(R.id.tv_date).text = DateUtil.formatDate(mPunchRecord!!.startAt)
        viewParent.findViewById<TextView>(R.id.tv_worksite_name).text = "工地名称：${mSiteBean.name}"
        viewParent.findViewById<TextView>(R.id.tv_worksite_address).text = "工地地址：${mSiteBean.address}"
        viewParent.findViewById<TextView>(R.id.tv_punch_start_time).text = DateUtil.formatTime(mPunchRecord!!.startAt)
        viewParent.findViewById<TextView>(R.id.tv_punch_end_time).text = DateUtil.formatTime(mPunchRecord!!.endAt)
        viewParent.findViewById<TextView>(R.id.tv_punch_duration).text = DateUtil.timeDifference(mPunchRecord!!.endAt, mPunchRecord!!.startAt)
    }

    @SuppressLint("SetTextI18n")
    override fun fetchTrackSourceOk(trackList: List<BaseLatLng>) {
        // Clear first so that picking another day does not leave the previous day's line and
        // markers on the map. A day without points keeps the previous day's drawing, as its label.
        if (trackList.isNotEmpty() || mPunchRecord?.id != null) {
            mMapFragment.clearMapDraw()
            mMapFragment.drawMapLine(trackList)
        }
        // The record must be built before the panels are filled, or a first fetch would leave them
        // empty.
        constructPunchRecordIf(trackList)
        fillPunchRecord(blockPunchRecord)
        fillPunchRecord(blockPunchRecord2)
        if (trackList.size > 0) {
            // Every point gets the same marker icon, added after the line has been drawn.
            for (latLng in trackList) {
                mMapFragment.addMarker(latLng, R.mipmap.icon_last_point)
            }
        }
    }

    private fun handleView() {
        fillPunchRecord(blockPunchRecord)
        fillPunchRecord(blockPunchRecord2)
        val headImage = findViewById<CircleImageView>(R.id.iv_head)
        // The avatar goes into the shared header view, while the name is written into both panels.
        ImageLoader.load(this, headImage, mWorkerBean.frontHeadImage)
        blockPunchRecord.findViewById<TextView>(R.id.tv_worker_name).text = mWorkerBean.realName
        blockPunchRecord2.findViewById<TextView>(R.id.tv_worker_name).text = mWorkerBean.realName

    }

    /**
     * EasyPermissions calls this method again once every permission requested under code 1026 is
     * granted, so saving resumes without another tap. The code must match the one passed to
     * requestPermissions below.
     */
    @AfterPermissionGranted(1026)
    private fun requestWriteExternalStoragePermission() {
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,     // 存储读写权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            saveTraces()
        } else {
            PermissionUtil.requestPermissions(
                this, R.string.please_open_read_write_permission_for_saving_traces, 1026, *permissions
            )
        }
    }

    /*
     目录结构：公司/工地名称_工地id/员工名称_员工id/，文件名为所选日期
     有打卡记录时目录结构为：我的/工地名称_工地id，文件名为打卡记录id
     Android Q 以下直接写入公共图片目录，Q 及以上通过 MediaStore 写入
     */
    private fun getOutputStream(): OutputStream? {
        // The site folder combines name and id, so two sites with the same name get separate
        // folders.
        val siteFlag = "${mSiteBean.name}_${mSiteBean.siteId}"
        var relativePath = if (mPunchRecord?.id == null) {
            "公司/$siteFlag/${mWorkerBean.realName}_${mWorkerBean.workerId}/"
        } else {
            "我的/$siteFlag"
        }

        // Without a record, saving the same day twice reuses one name. With a record, the name is
        // the record id.
        var fileName = currentDayStr
        if (mPunchRecord?.id != null) {
            fileName = mPunchRecord!!.id.toString()
        }

        // Below Q the image becomes a plain file under the public Pictures folder, in a subfolder
        // named after the app. FileOutputStream truncates an existing file, so a repeated name
        // replaces the earlier image.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val pictureDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )
            relativePath = "${AppManager.getAppName()}/$relativePath"
            val file = File(pictureDir, relativePath)
            if (!file.exists()) {
                file.mkdirs()
            }
            return FileOutputStream(File(file, "$fileName.png"))
        } else {
            // From Q on, each save inserts a new MediaStore row with the same relative folder. The
            // `!!` throws if the insert returns null.
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "$fileName.png")
            contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            contentValues.put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                "${Environment.DIRECTORY_PICTURES}/${AppManager.getAppName()}/$relativePath"
            )
            return contentResolver.openOutputStream(
                contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )!!
            )
        }
    }

    private fun saveTraces() {
        // The snapshot arrives as `it`. The output bitmap takes the size of worker_info, and the
        // snapshot is copied unscaled from the top-left corner, so any part beyond that size is
        // cut off.
        mMapFragment.getMapShot {
            val bitmap: Bitmap = Bitmap.createBitmap(findViewById<FrameLayout>(R.id.worker_info).width, findViewById<FrameLayout>(R.id.worker_info).height, Bitmap.Config.ARGB_8888)

            // Before worker_info is drawn onto the canvas, the day picker, the map container and
            // the audit button are hidden, so the image shows the snapshot under the panels
            // without those controls.
            if (mPunchRecord?.id == null) {
                findViewById<LinearLayout>(R.id.ll_time).visibility = View.GONE
            }
            findViewById<FrameLayout>(R.id.map_container).visibility = View.INVISIBLE
            val verifyView = findViewById<View>(R.id.verify)
            val originVisibility = verifyView.visibility
            verifyView.visibility = View.INVISIBLE

            val canvas = Canvas(bitmap)
            val rect = Rect(0, 0, it.width, it.height)
            canvas.drawBitmap(it, rect, rect, Paint())
            findViewById<FrameLayout>(R.id.worker_info).draw(canvas)

            // Everything is restored straight after drawing, and the audit button returns to its
            // earlier visibility, which may have been GONE.
            if (mPunchRecord?.id == null) {
                findViewById<LinearLayout>(R.id.ll_time).visibility = View.VISIBLE
            }
            findViewById<FrameLayout>(R.id.map_container).visibility = View.VISIBLE
            verifyView.visibility = originVisibility

            // The `!!` below throws if no stream could be opened. The toast reports only the
            // result of compress.
            val outputStream = getOutputStream()
            val success: Boolean = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream!!.flush()
            outputStream.close()
            if (success) {
                ToastUtil.show("保存轨迹成功")
            } else {
                ToastUtil.show("保存轨迹失败")
            }
        }
    }

    /**
     * The dialog is created on first use and kept for later audits.
     */
    private var verifyDialog: CustomDialog? = null
    /**
     * Holds the checked radio button id. A value of 0 means no type has been chosen yet.
     */
    private var verifyTypeId: Int = 0
    private fun verifyPunchRecord() {
        // A value of 0 means no audit type is chosen yet, so a reopened dialog shows none. The dialog
        // and its RadioGroup listener are created once and reused.
        verifyDialog?.contentView?.findViewById<RadioGroup>(R.id.verify_type)?.clearCheck()
        verifyTypeId = 0
        if (verifyDialog == null) {
            verifyDialog = CustomDialog(this, R.layout.dialog_verify_layout)
                .setViewClickListener(R.id.btn_confirm) {
                    if (verifyTypeId == 0) {
                        ToastUtil.show("审核类型必选")
                    } else {
                        verifyDialog!!.dismiss()
                        // A normal_verify choice sends true as the first flag and a special_punch
                        // choice sends true as the second, with the other flag null. The `!!` on
                        // the id holds because the audit button is only wired up when the
                        // passed-in record has an id.
                        mPresenter.verifyPunchRecord(mPunchRecord!!.id!!, mSiteBean.siteId.toInt(),
                            if (verifyTypeId == R.id.normal_verify) true else null,
                            if (verifyTypeId == R.id.special_punch) true else null)
                    }
                }.setViewClickListener(R.id.btn_cancel) {
                    verifyDialog!!.dismiss()
                }
            verifyDialog!!.contentView.findViewById<RadioGroup>(R.id.verify_type).setOnCheckedChangeListener { _, checkedId ->
                this.verifyTypeId = checkedId
            }
        }

        // Stops a second tap from showing the dialog again while it is open.
        if (verifyDialog!!.isShowing) {
            return
        }
        verifyDialog!!.show()
    }

    /**
     * Hides both the audit and warning views so the record cannot be audited again from this
     * screen, then posts the record under the "punch_record_verified" key for any EventBus
     * subscribers.
     */
    override fun verifyPunchRecordOk() {
        findViewById<View>(R.id.verify).visibility = View.GONE
        findViewById<View>(R.id.warn).visibility = View.GONE
        EventBus.getDefault().post(NotifyBean("punch_record_verified", mPunchRecord))
    }
}
