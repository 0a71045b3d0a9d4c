/*
 * Shows a prompt with a confirm button and a cancel button under a fixed question text, with the
 * title hidden. init looks up the views from cast_ui_dialog, styles both buttons and wires each
 * click to the ConfirmListener before dismissing the dialog. The listener is a lateinit field, so
 * setConfirmListener has to be called before either button is clicked, and setInfoText needs init
 * to have run first. show moves focus to the confirm button, and createButtonBackground builds the
 * focus/normal drawable that the buttons use.
 */
package com.alvabex.tv.cast.biz.layers.playcontrol.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.StateListDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.utils.getFocusBitmap
import com.alvabex.tv.cast.biz.utils.addFocusNormalStates
import com.alvabex.tv.cast.biz.view.CastTvAutoScaleTextView
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.utils.getApplication
import com.alvabex.tv.plugin.common.app.AbsPluginApplication
import com.alvabex.tv.plugin.tvbase.common.ui.dialog.AbsAnimationDialog

class CastCommonInfoDialog(context: Context) : AbsAnimationDialog(context) {
    protected lateinit var mRootView: LinearLayout
    private lateinit var mConfirmBtn: CastTvAutoScaleTextView
    private lateinit var mCancelBtn: CastTvAutoScaleTextView
    private lateinit var mTitleView: TextView
    private lateinit var mInfoView: TextView
    private lateinit var mConfirmListener: ConfirmListener
    private var confirmed: Boolean = false

    override fun getLayout(): Int = R.layout.cast_ui_dialog

    /**
     * Reading mRootView before init assigns it throws UninitializedPropertyAccessException.
     */
    override fun getAnimationView(): View? = mRootView

    override fun init() {
        super.init()
        mRootView = findViewById(R.id.root_container)
        mConfirmBtn = findViewById(R.id.btn_left)
        mCancelBtn = findViewById(R.id.btn_right)
        mInfoView = findViewById(R.id.tv_content)
        mTitleView = findViewById(R.id.tv_title)

        // The left button (btn_left) is the confirm action and the right button (btn_right) is
        // cancel.
        mConfirmBtn.styleButton("开始检测")
        mCancelBtn.styleButton("取消")
        mTitleView.visibility = View.GONE
        mInfoView.bindText("播放中是否出现问题？（如：卡顿、黑屏、花屏、音画不同步等）", false)

        mConfirmBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The listener is notified before the dialog is dismissed.
                mConfirmListener.onConfirm()
                confirmed = true
                this@CastCommonInfoDialog.dismiss()
            }
        })
        mCancelBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mConfirmListener.onCancel()
                this@CastCommonInfoDialog.dismiss()
            }
        })
    }

    fun setInfoText(info: String) {
        mInfoView.bindText(info, false)
    }

    fun setConfirmListener(listener: ConfirmListener) {
        mConfirmListener = listener
    }

    override fun show() {
        super.show()
        // Focus is requested after super.show(), so the confirm button takes focus once the dialog
        // is showing.
        mConfirmBtn.requestFocus()
    }

    override fun dismiss() {
        super.dismiss()
        confirmed = false
    }

    /**
     * Each button gets a 6 dp corner radius and a transparent normalBg, and the remaining
     * background arguments take their defaults.
     */
    private fun CastTvAutoScaleTextView.styleButton(label: String) {
        setText(label)
        setBackground(
            createButtonBackground(
                radius = CastHostUtils.dpToPx(6.0f).toFloat(),
                normalBg = ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.transparent)
            )
        )
        setActivateAni(false)
        setIgnoreAni(true)
        setFocusBold(true)
    }

    /**
     * With bold true, the text is set even when it is null and the paint is made fake bold; with
     * bold false, a null text hides the view instead, so bindText(null, false) leaves the view
     * GONE.
     */
    private fun TextView.bindText(text: String?, bold: Boolean) {
        if (bold) {
            setText(text)
            getPaint()?.setFakeBoldText(true)
        } else {
            if (text != null) {
                setText(text)
            } else {
                visibility = View.GONE
            }
        }
    }

    // Focused state from the rounded bitmap, normal state a shape with an optional stroke
    fun createButtonBackground(
        radius: Float = if (CastHostUtils.isCastPluginEnabled())
            getApplication().resources.getDimension(R.dimen.ui_corner_radius_normal)
        else
            AbsPluginApplication.getInst().resources.getDimension(R.dimen.ui_corner_radius_normal),
        focusBg: Int = ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.white_6),
        normalBg: Int = ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.transparent),
        focusShadow: Bitmap? = getFocusBitmap(),
    ): StateListDrawable {
        val focused = CastHostUtils.makeRoundDrawable(focusShadow, radius)
        val normal = CastHostUtils.makeShape(0, focusBg, radius.toInt())
        // A stroke in the normalBg colour is added only when normalBg is non-zero; its width is
        // default_stroke_width truncated to Int, read from host or plugin resources depending on
        // whether the cast plugin is enabled.
        if (normalBg != 0) {
            normal.setStroke(
                if (CastHostUtils.isCastPluginEnabled())
                    getApplication().resources.getDimension(R.dimen.default_stroke_width).toInt()
                else
                    AbsPluginApplication.getInst().resources.getDimension(R.dimen.default_stroke_width).toInt(), normalBg
            )
        }
        return StateListDrawable().addFocusNormalStates(focused, normal)
    }

    /**
     * Each callback fires once per click on its button, just before the dialog dismisses.
     */
    interface ConfirmListener {
        fun onConfirm()
        fun onCancel()
    }

}
