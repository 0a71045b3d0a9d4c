/*
 * Checks that DefaultDevice parses a device from JSON text or a JSONObject, and that broken, empty
 * or null input gives null. The round trip through toJson2 and fromJson must give an equal device,
 * so equals and the serialised form have to agree on every field asserted here.
 */
package com.bytedance.ott.common.bean

import android.app.Application
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DefaultDeviceTest {
    /**
     * common_params is a nested object here; its keys come back through getExtraParams, not as
     * device fields.
     */
    private val json = """{"ip":"192.168.1.7","port":8090,"device_name":"Phone","common_params":{"net_mask":"255.255.255.0"}}"""

    @Test
    fun parsesADeviceFromJsonTextAndObject() {
        val device = DefaultDevice.parseDevice(json)!!
        assertEquals("192.168.1.7", device.ip)
        assertEquals(8090, device.port)
        assertEquals("Phone", device.deviceName)
        assertEquals("255.255.255.0", device.getExtraParams().optString("net_mask"))
        assertTrue(device.isValid() && device.isBdLink)
        assertTrue(device.activeDevice is DefaultDevice)
        // Written back and read again, it is the same device.
        assertEquals(device, DefaultDevice.fromJson(device.toJson2()))
        assertEquals(device, DefaultDevice.fromJson(json))
    }

    @Test
    fun badOrSparseJsonGivesNoUsableDevice() {
        assertNull(DefaultDevice.parseDevice("{not json"))
        assertNull(DefaultDevice.parseDevice(""))
        assertNull(DefaultDevice.parseDeviceJson(null))
        // Parseable JSON with only a name still yields a device, so it is isValid, not parsing,
        // that rejects one without ip and port.
        assertFalse(DefaultDevice.parseDeviceJson(JSONObject("""{"device_name":"x"}"""))!!.isValid())
    }
}
