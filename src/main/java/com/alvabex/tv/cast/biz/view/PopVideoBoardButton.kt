/*
 * Builds a fixed 130 by 42 dp focusable button from an inflated layout holding a description
 * TextView and a radio icon, with a right margin and a default background applied in init. Focus
 * and activation drive its look: setActivated and setFocusChange set fake bold and call
 * initIconColor, which tints the icon with the focus, active or normal colour in that order of
 * priority. parseIconColor can replace those three colours. refreshBackground swaps the background
 * for a StateListDrawable built from a VIP gradient or a rounded focus bitmap plus a transparent
 * rounded shape.
 */
package com.alvabex.tv.cast.biz.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.background.helper.setXsgBackground
import com.alvabex.tv.cast.biz.utils.CornerStyle
import com.alvabex.tv.cast.biz.utils.createBackground
import com.alvabex.tv.cast.biz.utils.TargetAppChecker
import com.alvabex.tv.cast.biz.utils.addFocusNormalStates
import com.alvabex.tv.cast.biz.utils.ext.ResourceUtils
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.utils.getApplication as getApplication2
import com.alvabex.tv.plugin.common.app.AbsPluginApplication

/**
 * 弹出面板的按钮
 */
class PopVideoBoardButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ShadowRelativeLayout(context, attrs, defStyleAttr) {

    private var mWidth: Int = CastHostUtils.dpToPx(130F)
    private var mHeight: Int = CastHostUtils.dpToPx(42F)
    private val mStyle = CornerStyle.Style0
    /**
     * This radius is used for every shape built in refreshBackground; which resource it comes from
     * depends on TargetAppChecker.isTargetApp().
     */
    private val mCornerRadius =
        ResourceUtils.getDimension(if (TargetAppChecker.isTargetApp()) R.dimen.ui_corner_radius_label_2dp else R.dimen.ui_corner_radius_normal).toInt()

    /**
     * Default icon tints, resolved against the host application; parseIconColor may overwrite
     * them.
     */
    private var mIconNormalColor = ContextCompat.getColor(CastHostUtils.instance.getHostApplication(), R.color.ui_white_70)
    private var mIconActiveColor = ContextCompat.getColor(CastHostUtils.instance.getHostApplication(), R.color.ui_white_90)
    private var mIconFocusColor = ContextCompat.getColor(CastHostUtils.instance.getHostApplication(), R.color.ui_text_focused_normal)

    private lateinit var mRoot: View
    private lateinit var mDesc: TextView
    private lateinit var mRadio: AppCompatImageView

    init {
        // Only index 0 is read: the description text, which may be null.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PopVideoBoardButton)
        val desc = typedArray.getString(0)
        typedArray.recycle()

        mRoot = LayoutInflater.from(context).inflate(R.layout.cast_layout_pop_video_board_button, this)
        mDesc = mRoot.findViewById(R.id.tv_desc)
        mRadio = mRoot.findViewById(R.id.tv_radio)

        // Params must be RelativeLayout params or null, otherwise the cast throws. When null a new
        // set is made, and in both cases width and height are forced to mWidth by mHeight.
        var lp = layoutParams as RelativeLayout.LayoutParams?
        if (lp == null) {
            lp = RelativeLayout.LayoutParams(mWidth, mHeight)
        }
        lp.width = mWidth
        lp.height = mHeight
        // The same dimension id is resolved through the plugin application's resources when the
        // cast plugin is enabled, otherwise through AbsPluginApplication's.
        if (CastHostUtils.instance.isCastPluginEnabled()) {
            lp.rightMargin =
                getApplication2().resources.getDimension(R.dimen.ui_margin_right_18dp)
                    .toInt()
        } else {
            lp.rightMargin =
                AbsPluginApplication.getInst().resources.getDimension(R.dimen.ui_margin_right_18dp)
                    .toInt()
        }
        layoutParams = lp

        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

        gravity = Gravity.CENTER

        clipChildren = false

        setXsgBackground(
            this,
            createBackground()
        )

        // isActivated is still false here, so the icon starts with the normal tint.
        initIconColor(false)

        // A null or empty description leaves the layout's own text in place.
        if (!TextUtils.isEmpty(desc)) {
            mDesc.text = desc
        }

        setBorderWidth(0)

        if (TargetAppChecker.isTargetApp()) {
            setScaleSize(1.0f)
        } else {
            setScaleXSize(1.0f)
            setScaleYSize(1.0f)
        }
    }

    /**
     * A null list leaves all three colours unchanged, and each lookup falls back to the current
     * colour when nothing matches. New colours only show on the next initIconColor call, such as
     * from setActivated or a focus change.
     */
    fun parseIconColor(iconColorStateList: ColorStateList?) {
        iconColorStateList?.run {
            mIconNormalColor = this.getColorForState(intArrayOf(), mIconNormalColor)
            mIconActiveColor = this.getColorForState(intArrayOf(android.R.attr.state_activated), mIconActiveColor)
            mIconFocusColor = this.getColorForState(intArrayOf(android.R.attr.state_focused), mIconFocusColor)
        }
    }

    /**
     * Activation shows the radio icon and bolds the text. The tint is recomputed with the current
     * focus, so a focused button keeps the focus colour.
     */
    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        setIconVisible(activated)
        mDesc.paint.isFakeBoldText = activated
        initIconColor(hasFocus())
    }

    fun setIconVisible(visible: Boolean) {
        UIUtils.setViewVisibility(mRadio, if (visible) View.VISIBLE else View.GONE)
    }

    fun setDesc(desc: CharSequence) {
        mDesc.text = desc
    }

    /**
     * Goes through the setActivated override, so a reused view hides the icon, drops the bold and
     * returns to the normal tint unless focused.
     */
    fun onViewRecycled() {
        isActivated = false
    }

    fun getDesc(): TextView {
        return mDesc
    }


    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        setFocusChange(gainFocus)
    }

    fun setFocusChange(gainFocus: Boolean) {
        // Text stays bold after losing focus if the button is activated.
        mDesc.paint.isFakeBoldText = if (gainFocus) true else isActivated
        initIconColor(gainFocus)
        if (CastHostUtils.instance.needUnion()) {
            invalidate()
        }
    }

    fun initIconColor(gainFocus: Boolean) {
        // Focus wins over activation. Focused and activated gives mIconFocusColor, unfocused and
        // activated gives mIconActiveColor, and neither gives mIconNormalColor.
        val color = if (gainFocus) mIconFocusColor else (if (isActivated) mIconActiveColor else mIconNormalColor)
        mRadio.setColorFilter(color)
    }

    fun refreshBackground(isVip: Boolean = false) {
        val unSelectedShape = CastHostUtils.instance.makeShape(
            Color.TRANSPARENT,
            ContextCompat.getColor(CastHostUtils.instance.getHostApplication(), R.color.white_6),
            mCornerRadius
        )
        val gradientShape = if (isVip) {
            CastHostUtils.instance.makeGradientRectShape(
                Color.TRANSPARENT,
                ContextCompat.getColor(CastHostUtils.instance.getHostApplication(), R.color.ui_vip_bg_end_normal),
                ContextCompat.getColor(CastHostUtils.instance.getHostApplication(), R.color.ui_vip_bg_start_normal),
                mCornerRadius,
                GradientDrawable.Orientation.BR_TL
            )
        } else {
            CastHostUtils.instance.makeRoundDrawable(
                CastHostUtils.instance.getFocusBitmap(),
                mCornerRadius.toFloat()
            )
        }
        // setIsVip is only called with true, so a later call with false builds the non-VIP shapes
        // but leaves that inherited flag as it was.
        if (isVip){
            setIsVip(isVip)
        }
        // Both shapes are combined through addFocusNormalStates and set as the background,
        // replacing the one from init.
        val sltDrawable = StateListDrawable().addFocusNormalStates(gradientShape, unSelectedShape)
        setXsgBackground(this,sltDrawable)
    }
}
