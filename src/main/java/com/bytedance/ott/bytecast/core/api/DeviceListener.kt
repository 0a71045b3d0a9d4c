package com.bytedance.ott.bytecast.core.api

// A listener for source devices.
interface DeviceListener
