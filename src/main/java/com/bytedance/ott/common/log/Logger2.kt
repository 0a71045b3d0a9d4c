package com.bytedance.ott.common.log

/**
 * verbose and debug default to no-ops, so an implementation has to supply only info, warn and
 * error.
 */
interface Logger2 {

    /**
     * Output the message after level verbose
     *
     * @param tag tag by user
     * @param msg the message
     */
    fun verbose(tag: String, msg: String) {}

    /**
     * Output the message after level debug
     *
     * @param tag tag by user
     * @param msg the message
     */
    fun debug(tag: String, msg: String) {}

    /**
     * Output the message after level info
     *
     * @param tag tag by user
     * @param msg the message
     */
    fun info(tag: String, msg: String)

    /**
     * Output the message after level warn
     *
     * @param tag tag by user
     * @param msg the message
     */
    fun warn(tag: String, msg: String)

    /**
     * Output the message after level error
     *
     * @param tag tag by user
     * @param msg the message
     */
    fun error(tag: String, msg: String)
}
