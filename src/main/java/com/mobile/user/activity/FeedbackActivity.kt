/*
 * Lets the user write feedback and submit it through FeedbackPresenter, and keeps an unsent draft
 * in SPUtil under KEY_FEEDBACK_CONTENT. initView restores the draft, the right-hand title button
 * sends the current text, and every back action saves a non-empty draft or removes the stored one.
 * commitOk clears the field before going back, so the draft is deleted after a successful send.
 */
package com.mobile.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.mobile.base.activity.BaseMvpActivity
import com.mobile.common.util.ToastUtil2
import com.mobile.scaffold.util.SPUtil
import com.mobile.user.R
import com.mobile.user.presenter.FeedbackPresenter
import com.mobile.user.view.FeedbackView

class FeedbackActivity : BaseMvpActivity<FeedbackPresenter>(), FeedbackView {

    private lateinit var mBackLayout: LinearLayout
    private lateinit var mContentView: EditText
    override fun getRootLayoutResID(): Int {
        return R.layout.activity_feedback_layout
    }

    override fun initPresenter() {
        mPresenter = FeedbackPresenter(this)
    }

    override fun getStatusBarWhite(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        mBackLayout = findViewById(R.id.back_layout)
        findViewById<TextView>(R.id.title_view).text = getString(R.string.feedback)

        mContentView = findViewById(R.id.feedback_content)

        // The draft is restored only when it is present and non-empty. A null or empty value
        // leaves the field blank.
        val feedback: String? = SPUtil.getString(KEY_FEEDBACK_CONTENT)
        if (feedback != null && feedback.isNotEmpty()) {
            mContentView.setText(feedback, TextView.BufferType.EDITABLE);
        }


        val rightOperate: TextView = findViewById(R.id.right_operate)
        rightOperate.visibility = View.VISIBLE
        rightOperate.text = getString(R.string.commit)
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun setListener() {
        super.setListener()
        setOnClick(mBackLayout) {
            onBackPressed()
        }
        setOnClick(R.id.right_operate) {
            // The text is passed on unchanged, and there is no empty-text check here.
            mPresenter.commit(mContentView.text.toString())
        }
    }

    /**
     * Both the back button in the layout and commitOk go through this method, so the draft is
     * saved or removed on every exit.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // Non-empty text is stored as the draft. Empty text removes any earlier draft.
        if(mContentView.text.isNotEmpty()){
            SPUtil.putString(KEY_FEEDBACK_CONTENT,mContentView.text.toString())
        }else{
            SPUtil.remove(KEY_FEEDBACK_CONTENT)
        }
    }

    override fun commitOk() {
        ToastUtil2.showShortResToast(R.string.commit_ok)
        // Emptying the field first makes the following onBackPressed remove the stored draft
        // instead of saving the text that was just sent.
        mContentView.setText("")
        onBackPressed()
    }
    companion object {

        fun startMe(context: Context) {

            context.startActivity(
                Intent(
                    context, FeedbackActivity::class.java
                )
            )
        }
    }

    /**
     * The same key is used to read, save and remove the draft.
     */
    val KEY_FEEDBACK_CONTENT = "key_feedback_content"
}
