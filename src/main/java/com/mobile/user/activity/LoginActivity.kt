/*
 * Login screen where the user signs in with a phone number plus either a password or a
 * verification code. Requests go to LoginPresenter, and results return through the LoginView
 * callbacks loginOk and sendCodeOk. On start it subscribes to EventBus and skips straight to the
 * home route when a stored token is non-blank; a register-ok event also closes it. Every onResume
 * shows a privacy consent dialog until the agreement flag is stored, and currentType decides which
 * input group is visible and which fields checkLogin validates and sends.
 */
package com.mobile.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.mobile.base.activity.BaseMvpActivity
import com.mobile.base.bean.NotifyBean
import com.mobile.common.widget.BaseDialog
import com.mobile.common.widget.CheckCodeTextView
import com.mobile.scaffold.net.ApiParams
import com.mobile.scaffold.util.SPUtil
import com.mobile.scaffold.util.ToastUtil
import com.mobile.user.R
import com.mobile.user.presenter.LoginPresenter
import com.mobile.user.view.LoginView
import kotlinx.android.synthetic.main.activity_login_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/login/home/page")
class LoginActivity : BaseMvpActivity<LoginPresenter>(), LoginView {

    /**
     * Starts in password mode; changeLoginStyle flips it between the two constants, and checkLogin
     * reads it to choose the credential field.
     */
    private var currentType = TYPE_PWD
    //隐私弹窗
    private var agreementDialog: BaseDialog? = null

    companion object {
        const val TYPE_PWD = 0x01
        const val TYPE_CODE = 0x02

        fun startMe(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            // Clearing the task and starting a new one leaves this screen as the root of a fresh
            // back stack, so pressing back from it exits the app.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.activity_login_layout
    }

    override fun initPresenter() {
        mPresenter = LoginPresenter(this)
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        // The check is needed because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        //如果有token，则直接跳转到主页，否则走登录流程
        val token = SPUtil.getString("user_token")
        // A blank token (empty or only whitespace) falls through to the login form; any other
        // value is treated as signed in without asking the server.
        if (token.isNotBlank()) {
            loginOk()
        }
    }

    override fun setListener() {
        super.setListener()
        setOnClick(tv_register) {
            RegisterActivity.startMe(this)
        }

        setOnClick(tv_style) {
            changeLoginStyle()
        }

        setOnClick(btn_login) {
            checkLogin()
        }

        setOnClick(btn_send_code) {
            val phone = et_phone.text.toString().trim()
            // A code is requested only when the trimmed number has exactly the configured length;
            // otherwise the tap silently does nothing.
            if (phone.isNotBlank() && phone.length == resources.getInteger(R.integer.input_max_phone_length)) {
                mPresenter.sendCodeServer(phone)
            }
        }
    }

    /**
     * 注册成功后关闭登录页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainThreadEvent(notifyBean: NotifyBean) {
        // Any other type, such as the agree_ok this screen itself posts from the consent dialog,
        // is ignored.
        if (notifyBean.notifyType == "notify_register_ok") {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the dialog comes back whenever the user returns without having
        // agreed.
        showAgreementDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 登录成功
     */
    override fun loginOk() {
        // Finishing after navigating means back from the home page does not return to the login
        // form.
        ARouter.getInstance().build("/punch/home/page").navigation()
        finish()
    }

    /**
     * 验证码发送成功
     */
    override fun sendCodeOk() {
        // startGet is triggered only after the presenter reports success, not on the tap itself.
        val checkCodeTextView = findViewById<CheckCodeTextView>(R.id.btn_send_code)
        checkCodeTextView.startGet()
    }

    /**
     * 更改登录方式
     */
    private fun changeLoginStyle() {
        // The label always names the other mode, so in code mode it offers password login and vice
        // versa.
        when (currentType) {
            TYPE_PWD -> {
                currentType = TYPE_CODE
                ll_code_login.visibility = View.VISIBLE
                ll_pwd_layout.visibility = View.GONE
                tv_style.text = getString(R.string.password_login_str)
            }
            TYPE_CODE -> {
                currentType = TYPE_PWD
                ll_code_login.visibility = View.GONE
                ll_pwd_layout.visibility = View.VISIBLE
                tv_style.text = getString(R.string.verify_login_str)
            }
        }
    }

    /**
     * 检查是否满足登录条件
     */
    private fun checkLogin() {
        val tel = et_phone.text.toString().trim()
        val pwd = et_pwd.text.toString().trim()
        val code = et_code.text.toString().trim()
        val maxLength = resources.getInteger(R.integer.input_max_phone_length)
        // The else branch continues across the line break, so both modes need an exact-length
        // phone plus a non-blank password or code. If the configured length is 11, a 7-character
        // number fails either way and shows the toast.
        val canLogin =
            if (TYPE_PWD == currentType) tel.isNotBlank() && tel.length == maxLength && pwd.isNotBlank() else tel.isNotBlank()
                    && tel.length == maxLength && code.isNotBlank()
        if (canLogin) {
            // Only the credential of the current mode is added next to tel, so the request carries
            // a password or a code, never both.
            val apiParams = ApiParams().with("tel", tel)
            if (TYPE_PWD == currentType) {
                apiParams.with("password", pwd)
            } else {
                apiParams.with("code", code)
            }
            mPresenter.loginServer(apiParams)
        } else {
            ToastUtil.show(R.string.input_right_login_info)
        }
    }

    /**
     * 用户协议和隐私政策提示
     */
    private fun showAgreementDialog() {
        // Once the flag is stored as true, every later resume returns here without building or
        // showing anything.
        if (SPUtil.getBoolean("agree_use", false)) {
            return
        }
        // Built lazily once and reused across resumes.
        if (agreementDialog == null) {
            agreementDialog = BaseDialog(this)
                .setTitle("隐私保护政策")
                .setContentSpanned(
                    Html.fromHtml(
                        "请你务必审慎阅读、充分理解“服务协议”、“注册协议”和“隐私协议”各条款，" +
                                "我们需要收集你的设备信息、操作日志等个人信息。" +
                                "你可以在“设置”中查看、变更、删除个人信息并管理的授权。" +
                        "你可阅读<a href=\"https://app.example/agreement/service.html\">《服务协议》</a>、" +
                                "<a href=\"https://app.example/agreement/register.html\">《注册协议》</a>" +
                                "和<a href=\"https://app.example/agreement/privacy.html\">《隐私协议》</a>" +
                                "了解详细信息。" +
                                "如你同意，请点击“同意”开始接受我们的服务。"
                    ), true
                )
                .setCanceledOnTouchOutside(false)
                .setConfirmText("同意").setCancelText("不同意").setConfirmClickListener {
                    // The flag is saved before agree_ok is posted, so subscribers reading it
                    // already see it set.
                    SPUtil.putBoolean("agree_use", true)
                    //通知已同意隐私政策
                    EventBus.getDefault().post(NotifyBean("agree_ok"))
                    agreementDialog?.dismiss()
                }.setCancelClickListener {
                    agreementDialog?.dismiss()
                    // Declining closes the login screen itself.
                    finish()
                }
        }
        // Avoids calling show again when a resume happens while the dialog is already open.
        if (agreementDialog!!.isShowing) {
            return
        }
        agreementDialog?.show()
    }
}
