package com.bytedance.ott.common.api.spi

// Names under which the bytecast, webcast and sink wrapper files use these SPI types.
typealias Device = Device2
typealias MessageCallback = StatusCallback
typealias MessageProcessor = EventCallback
typealias SinkStateListener = TextChannelApi
