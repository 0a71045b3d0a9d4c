/*
 * Declares the command channel to a device: sending an action with a message, registering an
 * EventCallback per action, and asking whether a command is supported. Each method defaults to
 * CommandHandlerDefaults, so an implementation that overrides nothing sends nothing, keeps no
 * processors and supports no command.
 */
package com.bytedance.ott.common.api.spi

interface DeviceCommandHandler {
    /**
     * 发送数据到设备
     * @param device 端控信息
     * @param action 对应的动作event
     * @param message 具体字符串信息
     */
    fun sendToDevice(
        device: Device2,
        action: String,
        message: String,
        callback: StatusCallback?
    ) : Unit = CommandHandlerDefaults.sendToDevice(this, device, action, message, callback)

    /**
     * 为对应的action注册processor
     * @param action 对应的action
     * @param processor 对应的处理器
     */
    fun registerProcessor(action: String, processor: EventCallback) : Unit =
        CommandHandlerDefaults.registerProcessor(this, action, processor)

    /**
     * 判断command是否支持处理
     * @param command 需要判断的command类型
     */
    fun isSupported(command: String): Boolean = CommandHandlerDefaults.isSupported(this, command)

    /**
     * Fallbacks reachable from Java: the two Unit methods do nothing and never invoke the
     * callback, and isSupported answers false for every command.
     */
    object CommandHandlerDefaults {
        @JvmStatic
        fun sendToDevice(
            handler: DeviceCommandHandler,
            device: Device2,
            action: String,
            message: String,
            callback: StatusCallback?
        ) {
        }

        @JvmStatic
        fun registerProcessor(handler: DeviceCommandHandler, action: String, processor: EventCallback) {
        }

        @JvmStatic
        fun isSupported(handler: DeviceCommandHandler, command: String): Boolean = false
    }
}
