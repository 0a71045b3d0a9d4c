/*
 * Holds the index, name and unbind views of one device row, with the fields writable only inside
 * the holder so a binder reads them. init looks the views up, gives the unbind text a colour state
 * list and a focus-dependent background. That background is a StateListDrawable: the
 * bg_focus_rectangle bitmap, decoded from the host application's resources, rounded to 15dp for
 * the focused state, and a white_6 rounded shape with a 0.5dp stroke for the normal state.
 */
package com.alvabex.tv.cast.biz.cloud

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.utils.addFocusNormalStates
import com.alvabex.tv.cast.biz.utils.getFocusBitmap
import com.alvabex.tv.cast.biz.view.CastTvAutoScaleTextView
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils

class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var deviceIndexView: TextView? = null
        private set

    var deviceNameView: TextView? = null
        private set

    var unBindView: CastTvAutoScaleTextView? = null
        private set

    init {
        deviceIndexView = view.findViewById(R.id.device_index)
        deviceNameView = view.findViewById(R.id.device_name)
        unBindView = view.findViewById(R.id.un_bind)
        unBindView?.setTextColor(view.resources.getColorStateList(R.color.un_bind_text_color))
        val application = CastHostUtils.getHostApplication()
        val defaultImage = BitmapFactory.decodeResource(
            application?.resources,
            R.drawable.bg_focus_rectangle
        )
        unBindView?.background = createButtonBackground(corners = 15F, bitmap = defaultImage, strokeWidth = 0.5f)
        unBindView?.setFocusBold(true);
    }

    /**
     * corners and strokeWidth are in dp and converted to px here, e.g. corners 15 becomes
     * dpToPx(15) for both states. Colour and bitmap defaults are resolved from the host
     * application on each call that omits them.
     */
    private fun createButtonBackground(
        corners: Float = 0F,
        fillColor: Int = ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.white_6),
        strokeColor: Int = ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.white_6),
        bitmap: Bitmap? = getFocusBitmap(),
        strokeWidth: Float = .0f
    ): StateListDrawable {
        val resources = CastHostUtils.getHostApplication().resources
        val rectangleActivated = RoundedBitmapDrawableFactory.create(resources, bitmap)
        val cornerPx = CastHostUtils.dpToPx(corners)
        rectangleActivated.cornerRadius = cornerPx.toFloat()
        val rectangleNormal = CastHostUtils.makeShape(Color.TRANSPARENT, fillColor, cornerPx)
        // With the default colours the stroke is added, but strokeWidth defaults to 0dp.
        if (strokeColor != Color.TRANSPARENT) {
            rectangleNormal.setStroke(CastHostUtils.dpToPx(strokeWidth), strokeColor)
        }
        val stateListDrawable = StateListDrawable()
        return addFocusNormalStates(stateListDrawable, rectangleActivated, rectangleNormal)
    }
}
