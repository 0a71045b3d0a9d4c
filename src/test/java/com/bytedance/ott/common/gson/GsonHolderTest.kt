/*
 * Checks that GsonHolder.instance writes a JSONObject field as nested plain JSON and that
 * GsonUtils.instance reads it back into a JSONObject. It also checks that getExposeGson drops,
 * even when writing, a field whose Expose sets deserialize to false, while keeping fields that
 * have no annotation.
 */
package com.bytedance.ott.common.gson

import android.app.Application
import com.google.gson.annotations.Expose
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GsonHolderTest {
    class Bean {
        var params: JSONObject? = null
        var name = "tv"
        @Expose(deserialize = false)
        var local = "secret"
    }

    @Test
    fun writesAndReadsOrgJsonValuesAsPlainJson() {
        val bean = Bean().apply { params = JSONObject().put("net_mask", "255.0.0.0").put("n", 2) }
        val text = GsonHolder.instance.toJson(bean)
        // local appears in this text, so this instance ignores the Expose annotation.
        assertEquals("""{"params":{"net_mask":"255.0.0.0","n":2},"name":"tv","local":"secret"}""", text)
        val back = GsonUtils.instance.fromJson(text, Bean::class.java)
        assertEquals("255.0.0.0", back.params!!.getString("net_mask"))
        assertEquals(2, back.params!!.getInt("n"))
    }

    @Test
    fun exposeGsonLeavesOutFieldsNotToBeReadBack() {
        val text = GsonHolder.getExposeGson().toJson(Bean())
        // params is null and absent here; local is dropped although its Expose still allows
        // serialising, while name, with no annotation, stays.
        assertEquals("""{"name":"tv"}""", text)
    }
}
