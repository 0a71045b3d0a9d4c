/*
 * Shows a QR code built from the sink id for cloud binding and, once a successful non-empty device
 * list arrives, reveals an entry that opens BindDeviceInfoScene with those devices and their max
 * count. onViewCreated finds the views, shows the loading state, swaps in the QR code or the
 * failure state, then registers a device-list callback. That callback writes devices and
 * maxBindNum on the main thread; the click handler and onResume read them. A one-shot pre-draw
 * listener on the window's decor view sets the top margins of three index markers from their tips'
 * font metrics. onCreate and onDestroy log entry and stay-time events.
 */
package com.alvabex.tv.cast.biz.cloud

import android.graphics.BitmapFactory
import android.graphics.Paint
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.bytedance.ott.common.api.spi.DeviceListListener
import com.bytedance.ott.common.bean.CloudDevice
import com.alvabex.hostcommon.proxy.common.applog.AppLogCompat
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.event.CastEventReporter
import com.alvabex.tv.cast.biz.utils.runOnMain
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.initializer.sink.CastSinkFacade
import com.alvabex.tv.plugin.scene.TvBaseScene
import kotlin.math.abs

class CloudBindScene : TvBaseScene(), ViewTreeObserver.OnPreDrawListener {

    /**
     * Shown only by a successful device callback; onResume hides it again while devices is empty.
     */
    private var hasBindDeviceView: View? = null
    private var qrCodeView: ImageView? = null
    private var qrCodeFailedContainer: View? = null
    private var qrCodeLoading: View? = null
    private var qrCodeFailedDesc: View? = null
    private var cloudIndex1: View? = null
    private var cloudIndex2: View? = null
    private var cloudIndex3: View? = null
    /**
     * Kept so onPreDraw removes the listener from the same observer it was added to.
     */
    private var preDrawObserver: ViewTreeObserver? = null

    /**
     * Cleared and refilled by each successful non-empty callback; this list object is what the
     * entry's click handler hands to BindDeviceInfoScene.
     */
    private val devices = mutableListOf<CloudDevice>()
    /**
     * Stays 0 until a successful callback sets it.
     */
    private var maxBindNum = 0

    private var startTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 0 means onCreate never ran, which onDestroy checks before logging a stay time.
        startTime = SystemClock.elapsedRealtime()
        AppLogCompat.onEventV3(
            "enter_category",
            "tab_name", "mine",
            "category_name", "enter_cloud",
            "source", "mine",
            "enter_type", "click"
        )
    }

    override fun onDestroy() {
        if (startTime > 0) {
            // elapsedRealtime includes time spent in deep sleep, so this stay time does too.
            val stayTime = SystemClock.elapsedRealtime() - startTime
            AppLogCompat.onEventV3(
                "stay_category",
                "tab_name", "mine",
                "category_name", "enter_cloud",
                "source", "mine",
                "enter_from", "click_category",
                "stay_time", "$stayTime"
            )
        }
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false, so the inflated layout root is returned rather than container.
        return inflater.inflate(R.layout.cast_layout_cloud_bind, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first: the three calls below only act on the fields it fills, and those calls
        // are null-safe, so without it they would do nothing.
        initViews()
        showQrLoading()
        initQrCode()
        registerDeviceCallback()
    }

    private fun initViews() {
        hasBindDeviceView = findViewById(R.id.cast_has_bind_device)
        qrCodeView = findViewById(R.id.cloud_qr_code_view)
        qrCodeFailedContainer = findViewById(R.id.cloud_qr_code_failed_loading_container)
        qrCodeLoading = findViewById(R.id.cloud_qr_code_loading)
        qrCodeFailedDesc = findViewById(R.id.cloud_qr_code_failed_desc)
        cloudIndex1 = findViewById(R.id.cloud_index_1)
        cloudIndex2 = findViewById(R.id.cloud_index_2)
        cloudIndex3 = findViewById(R.id.cloud_index_3)

        // The rounded background uses 16.5dp corners, converted to px before rounding.
        val corners = CastHostUtils.dpToPx(16.5F)
        val defaultImage = BitmapFactory.decodeResource(
            activity?.resources,
            R.drawable.bg_focus_rectangle
        )
        val roundImage = CastHostUtils.makeRoundDrawable(defaultImage, corners.toFloat())
        hasBindDeviceView?.background = roundImage
        hasBindDeviceView?.setOnClickListener {
            // Passes the devices and max count as they stand at click time; before any successful
            // callback the entry is hidden.
            navigationScene?.push(BindDeviceInfoScene(devices, maxBindNum))
            CastEventReporter.reportCloudBindClick(devices.size)
        }

        // onPreDraw removes this listener after one call, so the margins are computed once per
        // view creation.
        preDrawObserver = activity?.window?.decorView?.viewTreeObserver
        preDrawObserver?.addOnPreDrawListener(this)
    }

    /**
     * For each of the three index views, sets the top margin from its tips TextView's font
     * metrics, centring a 16dp size against that text. An index is skipped when its tips view or
     * paint is absent.
     */
    private fun updateIndexTips() {
        val corners = CastHostUtils.dpToPx(16F)
        val cloudIndex1FontMetrics =
            findViewById<TextView>(R.id.cloud_index_1_tips)?.paint?.fontMetricsInt
        if (cloudIndex1FontMetrics != null) {
            val lp = cloudIndex1?.layoutParams as? ViewGroup.MarginLayoutParams
            lp?.topMargin = calcTopMargin(corners, cloudIndex1FontMetrics)
            cloudIndex1?.layoutParams = lp
        }
        val cloudIndex2FontMetrics =
            findViewById<TextView>(R.id.cloud_index_2_tips)?.paint?.fontMetricsInt
        if (cloudIndex2FontMetrics != null) {
            val lp = cloudIndex2?.layoutParams as? ViewGroup.MarginLayoutParams
            lp?.topMargin = calcTopMargin(corners, cloudIndex2FontMetrics)
            cloudIndex2?.layoutParams = lp
        }
        val cloudIndex3FontMetrics =
            findViewById<TextView>(R.id.cloud_index_3_tips)?.paint?.fontMetricsInt
        if (cloudIndex3FontMetrics != null) {
            val lp = cloudIndex3?.layoutParams as? ViewGroup.MarginLayoutParams
            lp?.topMargin = calcTopMargin(corners, cloudIndex3FontMetrics)
            cloudIndex3?.layoutParams = lp
        }
    }

    /**
     * centeredSize is the size to centre, here a 16dp corner value in px, against the text's font
     * metrics. Example: ascent -28, descent 7, top -32, bottom 9 gives textSize 35 and realSize 41.
     * With centeredSize 16 that is (35-16)/2 + |-32-(-28)| = 9 + 4 = 13. Integer
     * division truncates odd halves.
     */
    private fun calcTopMargin(centeredSize: Int, fontMetrics: Paint.FontMetricsInt): Int {
        val textSize = fontMetrics.descent - fontMetrics.ascent
        val realSize = fontMetrics.bottom - fontMetrics.top
        // When the font box is no taller than the text box, the size is centred in the full box:
        // ascent -28, descent 7, top -28, bottom 7 gives realSize 35 and (35-16)/2 = 9.
        return if (realSize <= textSize) {
            (realSize - centeredSize) / 2
        } else {
            // A size between textSize and realSize is aligned within the box, less the extra space
            // below the descent: with the metrics in the doc above and centeredSize 37, (41-37-2)
            // - (37-35)/2 = 2 - 1 = 1.
            if (centeredSize < textSize) {
                (textSize - centeredSize) / 2 + abs(fontMetrics.top - fontMetrics.ascent)
            } else if (centeredSize < realSize) {
                (realSize - centeredSize - (fontMetrics.bottom - fontMetrics.descent)) -
                        (centeredSize - textSize) / 2
            } else {
                // A centeredSize at least as tall as the full font box gets no margin.
                0
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A non-empty list leaves the visibility set by the callback unchanged.
        if (devices.isEmpty()) {
            UIUtils.setViewVisibility(hasBindDeviceView, View.GONE)
        }
    }

    private fun initQrCode() {
        val sid = CastSinkFacade.sinkId
        // A null or empty sink id goes straight to the failure state; within this class it is read
        // only on view creation.
        if (!TextUtils.isEmpty(sid)) {
            showQrCode(sid)
        } else {
            showQrFailed()
        }
    }

    private fun showQrLoading() {
        // The loading spinner and failure text share this container, so it stays visible in both
        // states.
        UIUtils.setViewVisibility(qrCodeFailedContainer, View.VISIBLE)
        UIUtils.setViewVisibility(qrCodeLoading, View.VISIBLE)
        UIUtils.setViewVisibility(qrCodeView, View.GONE)
        UIUtils.setViewVisibility(qrCodeFailedDesc, View.GONE)
    }

    private fun showQrCode(sinkId: String?) {
        // Hiding the container hides both the spinner and the failure text; the QR image is 236dp
        // square.
        UIUtils.setViewVisibility(qrCodeFailedContainer, View.GONE)
        UIUtils.setViewVisibility(qrCodeView, View.VISIBLE)
        CastHostUtils.loadQrCode(
            qrCodeView,
            sinkId,
            CastHostUtils.dpToPx(236F),
            CastHostUtils.dpToPx(236F)
        )
    }

    private fun showQrFailed() {
        UIUtils.setViewVisibility(qrCodeFailedContainer, View.VISIBLE)
        UIUtils.setViewVisibility(qrCodeLoading, View.GONE)
        UIUtils.setViewVisibility(qrCodeView, View.GONE)
        UIUtils.setViewVisibility(qrCodeFailedDesc, View.VISIBLE)
    }

    private fun registerDeviceCallback() {
        try {
            CastSinkFacade.addCallback(BindDeviceCallback(this))
        } catch (e: Exception) {
            // If registration throws, no callback will report the show event, so it is reported
            // here with the current device count.
            CastEventReporter.reportCloudBindShow(devices.size)
        }
    }

    override fun onPreDraw(): Boolean {
        updateIndexTips()
        // Returning true lets this first frame draw; the layoutParams changes above request a new
        // layout.
        preDrawObserver?.removeOnPreDrawListener(this)
        return true
    }

    /**
     * Holds the scene strongly and reaches its private fields directly.
     */
    class BindDeviceCallback(private val scene: CloudBindScene) : DeviceListListener {
        override fun onDeviceList(isSuccess: Boolean, list: MutableList<CloudDevice>?, maxNum: Int) {
            // Views and the device list are touched only on the main thread. Each successful
            // callback replaces the list. The show event is reported on every callback.
            runOnMain {
                // A failed call, an empty or null list, or a scene whose activity is null leaves
                // the list, max count and entry visibility unchanged.
                if (!isSuccess) {
                } else if (list.isNullOrEmpty() || scene.activity == null) {
                } else {
                    UIUtils.setViewVisibility(scene.hasBindDeviceView, View.VISIBLE)
                    // Moves D-pad focus onto the entry as soon as it appears.
                    scene.hasBindDeviceView?.requestFocus()
                    scene.devices.clear()
                    scene.devices.addAll(list)
                    scene.maxBindNum = maxNum
                }
                CastEventReporter.reportCloudBindShow(scene.devices.size)
            }
        }

    }
}
