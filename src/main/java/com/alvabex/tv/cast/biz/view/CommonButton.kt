/*
 * A focusable button that puts an icon, a text label and a content container, inflated from a
 * layout, inside the ButtonFrameLayout base. XML attributes read in init go through
 * applyAttributes, and code can call the same method later to restyle the button. Focus and
 * activated changes re-tint the icon through a color matrix built from colors taken out of a text
 * color state list, and switch the label's fake bold. Backgrounds come from CastHostUtils
 * builders, and updateShadow rebuilds the shadow from fields kept by the base class. The image,
 * desc, contentLayout and rootView properties are lateinit, so inflateView must run before any
 * accessor or setter touches them.
 */
package com.alvabex.tv.cast.biz.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.utils.CastState
import com.alvabex.tv.cast.biz.utils.ShadowDrawableBuilder
import com.alvabex.tv.cast.biz.utils.addFocusNormalStates
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.utils.getApplication2
import com.alvabex.tv.plugin.common.app.AbsPluginApplication

open class CommonButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ButtonFrameLayout(context, attrs, defStyleAttr) {

    /**
     * Guards inflateView so that a second applyAttributes call reuses the existing children
     * instead of inflating the layout again.
     */
    private var inflated = false
    private var keyDispatchListener: KeyEventListener? = null

    /**
     * When true, setActivated hides the icon while the button is activated and shows it otherwise.
     */
    private var iconVisibleWithStateActive: Boolean = false

    private var descColorStateList: ColorStateList? = null

    /**
     * The three desc colors start from host palette entries and are replaced by updateColors when
     * a descColorList is supplied; the focus and active colors feed the icon tint matrices.
     */
    private var descNormalColor = ContextCompat.getColor(CastHostUtils.instance.hostApplication, R.color.white_90)

    private var descActiveColor = ContextCompat.getColor(CastHostUtils.instance.hostApplication, R.color.white_70)

    private var descFocusColor = ContextCompat.getColor(CastHostUtils.instance.hostApplication, R.color.black)

    /**
     * Shared by drawBorder; getDrawable makes its own Paint.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    /**
     * Only true lets onDraw turn off the parent's clipping and paint the border bitmap.
     */
    private var clipChildrenEnabled = false
    private var bitmap: Bitmap? = null
    private var bitmapWidth: Int = 0
    private var bitmapHeight: Int = 0
    /**
     * Shifts the border bitmap back toward the right edge; see drawBorder for the position math.
     */
    private var bitmapOffset: Int = 0

    protected lateinit var image: ImageView
    private lateinit var rootView: View
    private lateinit var desc: TextView
    private lateinit var contentLayout: LinearLayout
    var commonButtonRadius = 0f
    var commonButtonShape: Int = GradientDrawable.RECTANGLE
    private var descFocusBold = true
    var descBoldWithStateActive = true
    private var gradientOrientation: GradientDrawable.Orientation? = null
    /**
     * Last icon resource applied; getDrawable decodes this id again, so it must name a bitmap
     * resource when that is called.
     */
    var resId = 0
    /**
     * Seeded from the attribute, then overwritten with the real width in onSizeChanged; drawBorder
     * uses it as the right edge.
     */
    var contentWidth = 0f
    var contentHeight = 0f
    /**
     * Stored by setPressing and not read anywhere in the code shown here.
     */
    private var pressing = false

    init {
        initAttributes(context, attrs, defStyleAttr)
    }

    fun setPressing(pressing: Boolean) {
        this.pressing = pressing
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Attributes are read by raw index within the CommonButton styleable, so the indices must
        // stay in step with that declaration's order.
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.CommonButton,
            defStyleAttr,
            0
        )
        val descString: String? = a.getString(8)
        val background: Int = a.getResourceId(0, 0)
        val descColorStateList: ColorStateList? = a.getColorStateList(14)
        val descColorList: ColorStateList? = a.getColorStateList(9)
        val descSize: Float = a.getDimension(5, 0f)
        val imgIconDimen: Float = a.getDimension(12, 0f)
        val gradientType: Int = a.getInteger(2, 0)
        val contentWidth: Float = a.getDimension(7, 0f)
        val contentHeight: Float = a.getDimension(6, 0f)
        val imgSrc: Int = a.getResourceId(11, 0)
        val btnRadius: Float = a.getDimension(3, 0f)
        val hasFocusSelect: Boolean = a.getBoolean(15, false)
        val btnShape: Int = a.getInteger(4, 0)
        val descFocusBold = a.getBoolean(1, false)
        val descBoldWithActive = a.getBoolean(13, false)
        val extraClipChild = a.getBoolean(16, false)
        // The typed array is recycled before applyAttributes, so every value is copied into locals
        // first.
        a.recycle()
        applyAttributes(
            descString,
            background,
            descColorStateList,
            descColorList,
            descSize,
            imgIconDimen,
            gradientType,
            contentWidth,
            contentHeight,
            imgSrc,
            btnRadius,
            btnShape,
            descFocusBold,
            hasFocusSelect,
            extraClipChild,
            descBoldWithActive
        )
    }

    fun applyAttributes(
        descString: String?,
        backgroundResId: Int,
        descColorStateList: ColorStateList?,
        descColorList: ColorStateList?,
        descSize: Float,
        imgIconDimen: Float,
        gradientType: Int,
        contentWidth: Float,
        contentHeight: Float,
        imgSrc: Int,
        btnRadius: Float,
        btnShape: Int,
        descFocusBold: Boolean,
        hasFocusSelect: Boolean,
        extraClipChild: Boolean,
        descBoldWithActive: Boolean
    ) {
        this.contentWidth = contentWidth
        this.contentHeight = contentHeight
        this.resId = imgSrc
        commonButtonRadius = btnRadius
        commonButtonShape = btnShape
        this.descFocusBold = descFocusBold
        // Any gradientType other than 1 or 2, including the default 0, maps to LEFT_RIGHT.
        gradientOrientation = when (gradientType) {
            1 -> GradientDrawable.Orientation.TL_BR
            2 -> GradientDrawable.Orientation.TR_BL
            else -> GradientDrawable.Orientation.LEFT_RIGHT
        }

        // Must run before the steps below, which all touch the lateinit child views.
        inflateView()

        if ((backgroundResId > 0)) {
            rootView.setBackgroundResource(backgroundResId)
        }

        // A radius of 0 or less keeps whatever background the view already had; with focus select
        // both selector colors are transparent.
        if (btnRadius > 0) {
            if (hasFocusSelect) {
                background = CastHostUtils.instance.makeColorfulButtonSelector(
                    btnRadius,
                    ContextCompat.getColor(CastHostUtils.instance.hostApplication, R.color.transparent),
                    ContextCompat.getColor(CastHostUtils.instance.hostApplication, R.color.transparent)
                )
            } else {
                background = CastHostUtils.instance.makeColorfulButtonSelector(btnRadius)
            }
        }

        // An empty or null string leaves the layout's own text in place.
        if (!TextUtils.isEmpty(descString)) {
            desc.text = descString
        }

        // Truncates the pixel dimension, so 120.7f becomes 120; the height is only changed when
        // positive, so it keeps its layout value otherwise.
        if (contentWidth > 0) {
            contentLayout.layoutParams.width = contentWidth.toInt()
        } else {
            contentLayout.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        if (contentHeight > 0) {
            contentLayout.layoutParams.height = contentHeight.toInt()
        }

        // descColorStateList tints only the label text, while descColorList below also drives the
        // icon tint colors.
        if (null != descColorStateList) {
            desc.setTextColor(descColorStateList)
        }

        // A resource id of 0 means no icon, and the icon view is GONE so it takes no space.
        if (imgSrc > 0) {
            setIconRes(imgSrc)
            image.visibility = View.VISIBLE
        } else {
            image.visibility = View.GONE
        }

        if (descColorList != null) {
            this.descColorStateList = descColorList
            updateColors(descColorList)
            // Re-tints at once so the icon matches the current state and does not wait for the
            // next focus or activation change.
            updateColorFilter()
        }

        if (descSize > 0) {
            desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize)
        }
        // Only ever turns bold on here; a false value leaves the paint as it is.
        if (descBoldWithActive) {
            desc.paint.isFakeBoldText = true
        }

        if (imgIconDimen > 0) {
            image.layoutParams.width = imgIconDimen.toInt()
            image.layoutParams.height = imgIconDimen.toInt()
        }
    }

    private fun inflateView() {
        if (!inflated) {
            rootView = View.inflate(context, R.layout.cast_view_common_btn, this)
            image = rootView.findViewById(R.id.iv_icon)
            desc = rootView.findViewById(R.id.tv_text)
            contentLayout = rootView.findViewById(R.id.ll_content)
            inflated = true
        }
        // Set on every call, including calls after the first inflation.
        shadowCreated = true
    }

    /**
     * 给TextView设置右侧图标
     */
    fun setTextRightIcon(icon: Drawable?) {
        // setCompoundDrawables uses the drawable's existing bounds, so the caller must set bounds
        // on icon first or it will not show; the 4dp gap is converted to pixels.
        desc.includeFontPadding = false
        desc.compoundDrawablePadding = UIUtils.dip2Px(context, 4f).toInt()
        desc.setCompoundDrawables(null, null, icon, null)
    }

    /**
     * 给desc设置底部margin
     */
    fun setDescMarginBottom(bottomMargin: Float) {
        // The dp value becomes pixels and is truncated, so 6.5dp at density 2 gives 13px; only the
        // bottom slot carries a real value.
        UIUtils.updateLayoutMargin(desc, -3, -3, -3, UIUtils.dip2Px(context, bottomMargin).toInt())
    }

    /**
     * 给icon设置右侧margin
     */
    fun setIconMarginRight(rightMargin: Float) {
        UIUtils.updateLayoutMargin(image, -3, -3, UIUtils.dip2Px(context, rightMargin).toInt(), -3)
    }

    /**
     * Border drawing is opt-in through clipChildrenEnabled, and the parent is assumed to be a
     * ViewGroup.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (clipChildrenEnabled) {
            (parent as ViewGroup).clipChildren = false
            drawBorder(canvas)
        }
    }

    fun drawBorder(canvas: Canvas?) {
        // Nothing is drawn without a bitmap or while neither this view nor, with duplicated parent
        // state, its parent has focus.
        if (bitmap == null || !isFocusedOrParentFocused()) {
            return
        }
        canvas?.save()
        // The bitmap sits entirely above the top edge, its right part overhanging the right edge;
        // for contentWidth 200, bitmapWidth 40 and offset 10 its left edge is at x=170.
        canvas?.drawBitmap(
            bitmap!!,
            contentWidth - (bitmapWidth - bitmapOffset),
            -bitmapHeight.toFloat(),
            paint
        )
        canvas?.restore()
    }

    /**
     * Sets a state list background: a gradient (VIP) or the focus bitmap when focused, a plain shape otherwise.
     */
    fun refreshBackground(isVip: Boolean = false) {
        val normalDrawable = CastHostUtils.instance.makeShape(
            0,
            ContextCompat.getColor(CastHostUtils.instance.hostApplication, R.color.white_6),
            commonButtonRadius.toInt()
        )
        val focusDrawable: Drawable = if (isVip) {
            CastHostUtils.instance.makeGradientRectShape(
                0,
                ContextCompat.getColor(CastHostUtils.instance.hostApplication, R.color.ui_vip_bg_end_normal),
                ContextCompat.getColor(CastHostUtils.instance.hostApplication, R.color.ui_vip_bg_start_normal),
                commonButtonRadius.toInt(),
                GradientDrawable.Orientation.BR_TL
            )
        } else {
            CastHostUtils.instance.makeRoundDrawable(
                CastHostUtils.instance.getFocusBitmap(),
                commonButtonRadius
            )
        }
        // The state list gets the focus drawable and the plain white_6 shape, with corners from
        // commonButtonRadius truncated to an Int.
        background = addFocusNormalStates(
            StateListDrawable(),
            focusDrawable,
            normalDrawable
        )
    }

    fun isFocusedOrParentFocused(): Boolean {
        if (hasFocus()) {
            return true
        }
        // The parent counts only when this view mirrors its parent's state; a non-ViewGroup parent
        // gives false.
        if (!isDuplicateParentStateEnabled) {
            return false
        }
        val parent = parent
        return if (parent is ViewGroup) {
            parent.hasFocus()
        } else false
    }

    fun getTextView(): TextView {
        return desc
    }

    open fun getIconView(): ImageView {
        return image
    }

    fun setImageAlpha(alpha: Float) {
        image.alpha = alpha
    }

    fun setImageIconSize(size: Int) {
        image.layoutParams.width = size
        image.layoutParams.height = size
    }

    open fun setDescString(descString: CharSequence) {
        desc.text = descString
    }

    fun setNormalBackground(normalBackgroundColor: Int) {
        // The radius comes from the current commonButtonRadius, so set that first.
        background = CastHostUtils.instance.makeColorfulButtonSelector(commonButtonRadius, normalBackgroundColor)
    }

    /**
     * JvmOverloads lets Java callers pass zero, one or both colors; an omitted color falls back to
     * the VIP gradient palette entries.
     */
    @JvmOverloads
    fun setGradientBackground(
        displayStartColor: Int = ContextCompat.getColor(CastHostUtils.instance.hostApplication, R.color.vip_tv_gradient_start_color),
        displayEndColor: Int = ContextCompat.getColor(CastHostUtils.instance.hostApplication, R.color.vip_tv_gradient_end_color)
    ) {
        background = CastHostUtils.instance.makeGradientButtonSelector(
            commonButtonRadius,
            startColor = displayStartColor,
            endColor = displayEndColor
        )
    }

    fun setIcon(drawable: Drawable) {
        // Unlike setIconRes, this does not update resId, so a later getDrawable still decodes the
        // older resource.
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.setImageDrawable(drawable)
        UIUtils.setViewVisibility(image, View.VISIBLE)
    }

    fun setIconRes(resourceId: Int) {
        resId = resourceId
        // The drawable is resolved against the plugin application when the cast plugin is enabled,
        // otherwise against the plugin framework's instance; a missing drawable throws Error and
        // does not fail quietly.
        val drawable = when {
            CastHostUtils.instance.isCastPluginEnabled() -> {
                ContextCompat.getDrawable(getApplication2(), resourceId)
            }
            else -> {
                ContextCompat.getDrawable(AbsPluginApplication.getInst(), resourceId)
            }
        } ?: throw Error("drawable is null")
        image.setImageDrawable(drawable)
        UIUtils.setViewVisibility(image, View.VISIBLE)
    }

    fun getDrawable(): Drawable {
        // Decodes resId into a mutable ARGB_8888 copy and draws it onto itself with a paint
        // colored descFocusColor; the result is a new BitmapDrawable.
        val mutableBitmap = BitmapFactory.decodeResource(resources, resId).copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(mutableBitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = descFocusColor
        canvas.drawBitmap(mutableBitmap, 0f, 0f, paint)
        return BitmapDrawable(mutableBitmap)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps contentWidth equal to the laid-out width, so drawBorder always places the border
        // against the real right edge.
        contentWidth = w.toFloat()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // A listener that returns true consumes the event, and super is then skipped; null or
        // false falls through to normal dispatch.
        return keyDispatchListener?.onKeyEvent(event) == true || super.dispatchKeyEvent(event)
    }

    fun setOnKeyDispatchListener(listener: KeyEventListener?) {
        keyDispatchListener = listener
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        updateColorFilter()
        // The label is bold while focused, or while activated when descBoldWithStateActive is set;
        // losing focus on an activated button therefore keeps it bold.
        if (descFocusBold) {
            desc.paint.isFakeBoldText = gainFocus || (descBoldWithStateActive && isActivated)
        }
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        updateColorFilter()
        if (iconVisibleWithStateActive) {
            image.visibility = if (activated) View.GONE else View.VISIBLE
        }

        // Activation runs the base class zoom in and deactivation runs zoom out, both with the
        // Idle cast state.
        if (showScaleAnimInOtherState) {
            if (activated) {
                zoomIn(CastState.Idle)
            } else {
                zoomOut(CastState.Idle)
            }
        }

        // Since descBoldWithStateActive defaults to true, activation by default overrides any bold
        // set earlier.
        if (descBoldWithStateActive) {
            desc.paint.isFakeBoldText = activated
        }
    }

    /**
     * Tints the icon with the focus or activated color, or leaves it unchanged in the normal state.
     */
    private fun updateColorFilter() {
        // LottieButton subclasses keep their icon colors untouched.
        if (this is LottieButton) return
        // The first three rows replace RGB with the constant focus color and the alpha row scales
        // alpha by 1.5, capped at 255: a pixel with alpha 100 becomes alpha 150 in descFocusColor.
        val focusOuterFilter = floatArrayOf(
            0f, 0f, 0f, 0f, Color.red(descFocusColor).toFloat(),
            0f, 0f, 0f, 0f, Color.green(descFocusColor).toFloat(),
            0f, 0f, 0f, 0f, Color.blue(descFocusColor).toFloat(),
            0f, 0f, 0f, 1.5f, 0f
        )

        // Same color swap with the active color, but alpha is scaled by 0.7, so alpha 100 becomes
        // 70.
        val activeOuterFilter = floatArrayOf(
            0f, 0f, 0f, 0f, Color.red(descActiveColor).toFloat(),
            0f, 0f, 0f, 0f, Color.green(descActiveColor).toFloat(),
            0f, 0f, 0f, 0f, Color.blue(descActiveColor).toFloat(),
            0f, 0f, 0f, 0.7f, 0f
        )

        // Identity matrix; the icon keeps its own colors.
        val normalOuterFilter = floatArrayOf(
            1f, 0f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        )

        image.setColorFilter(
            when {
                isFocused -> ColorMatrixColorFilter(focusOuterFilter)
                isActivated -> ColorMatrixColorFilter(activeOuterFilter)
                else -> ColorMatrixColorFilter(normalOuterFilter)
            }
        )
    }

    private fun updateColors(colorList: ColorStateList?) {
        // An empty state set returns the list's default color; states the list lacks fall back to
        // the current field value, and a null list sets all three to 0, which is transparent.
        descNormalColor = colorList?.getColorForState(intArrayOf(), descNormalColor) ?: 0
        descActiveColor = colorList?.getColorForState(intArrayOf(android.R.attr.state_activated), descActiveColor) ?: 0
        descFocusColor = colorList?.getColorForState(intArrayOf(android.R.attr.state_focused), descFocusColor) ?: 0
    }

    fun setIconVisibilityWithStateActive(visible: Boolean) {
        iconVisibleWithStateActive = visible
    }

    fun setTextColor(textColor: Int) {
        desc.setTextColor(textColor)
    }

    fun setTextColor(colorList: ColorStateList?) {
        colorList?.let {
            // Only a non-null list replaces the text color; null is ignored.
            desc.setTextColor(colorList)
            invalidate()
        }
    }

    fun setTextBold(isBold: Boolean) {
        desc.paint.isFakeBoldText = isBold
    }

    fun setDescEms(ems: Int) {
        desc.maxEms = ems
    }

    fun setDescEllipsize(ellipsize: TextUtils.TruncateAt) {
        // Single-line mode is forced because ellipsizing here assumes one line.
        desc.isSingleLine = true
        desc.ellipsize = ellipsize
    }

    fun setDescFocusBold(descFocusBold: Boolean) {
        this.descFocusBold = descFocusBold
    }

    fun setWidth(width: Int) {
        // Changes the existing layout params in place without calling requestLayout, so the new
        // width only shows on the next layout pass.
        layoutParams.width = width
    }

    override fun updateShadow() {
        // The shadow is rebuilt only when flagged as stale and shadows are enabled, and the flag
        // is cleared first so that later calls skip the work.
        if (showShadow && needShadowUpdate && CastFeatureFlags.instance.isEnableShadow()) {
            needShadowUpdate = false
            if (shadowHelper == null) {
                shadowHelper = ShadowDrawableBuilder()
            }
            // Both corner values are half the view height, giving round ends: a 60px tall button
            // gets a 30px radius.
            shadowDrawable = shadowHelper!!.getDrawable(viewWidth, viewHeight, viewHeight / 2f, viewHeight / 2f)
        }
    }
}
