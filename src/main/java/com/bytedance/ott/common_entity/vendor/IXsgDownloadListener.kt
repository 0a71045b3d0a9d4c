package com.bytedance.ott.common_entity.vendor

/**
 * Every callback has an empty default body, so implementers override only the events they need.
 * code defaults to null and msg to empty.
 */
interface IXsgDownloadListener {
    /**
     * 下载开始的回调。
     */
    fun onDownloadStart() {

    }

    /**
     * 下载结束的回调。
     * @param success 下载结束的状态。true 成功，false 失败。
     * @param code 下载结束的错误码。
     * @param msg 下载结束的失败信息。
     */
    fun onDownloadEnd(success: Boolean, code: Int? = null, msg: String = "") {

    }

    /**
     * 下载进度的回调。
     * @param progress 下载的进度。
     */
    fun onDownloadProgressChange(progress: Float) {

    }

    /**
     * 安装开始的回调。
     */
    fun onInstallStart() {

    }

    /**
     * 安装结束的回调。
     * @param success 安装结束的状态。true 成功，false 失败。
     * @param code 安装结束的错误码。
     * @param msg 安装结束的失败信息。
     */
    fun onInstallEnd(success: Boolean, code: Int? = null, msg: String = "") {

    }

    /**
     * 打开Xsg结果的回调。
     */
    fun onOpenXsgResult(success: Boolean, code: Int? = null, msg: String = "") {

    }
}
