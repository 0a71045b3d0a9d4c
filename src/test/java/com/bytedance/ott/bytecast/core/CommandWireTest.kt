/*
 * Checks the wire format of cast commands by Gson round trips. One test parses a sample play
 * message into PlayMessage and turns it into the sending device with toDevice, including the aid
 * inside the common_params string. The other serializes a MessageCommand and reads it back,
 * checking the JSON keys on the way out and content on the way in.
 */
package com.bytedance.ott.bytecast.core

import com.bytedance.ott.bytecast.core.command.BaseCommand
import com.bytedance.ott.bytecast.core.command.MessageCommand
import com.bytedance.ott.bytecast.core.utils.toDevice
import com.bytedance.ott.bytecast.protocol.model.PlayMessage
import com.bytedance.ott.common.gson.GsonHolder
import com.bytedance.ott.common.gson.GsonUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CommandWireTest {

    /** The play message a source sends (the host's sample, shortened) parses with its sender. */
    @Test
    fun playMessageCarriesInfoAndSender() {
        val text = """{"play_info":{"resolution_info_list":[{"resolution":"360P","show_resolution":"360P","url":"http://127.0.0.1/v.mp4"}],
            "start_position":5000,"target_resolution":"360P","title":"Clip","video_id":"","video_type":0},"action":"play","code":1008,
            "common_params":"{\"aid\":1128,\"net_mask\":\"0.0.0.0\"}","device_name":"phone","ip":"127.0.0.1","port":38287,
            "need_ack":0,"uuid":"9e96b12b"}"""
        // The expose Gson is used, the same one the play message is read with elsewhere.
        val play = GsonHolder.getExposeGson().fromJson(text, PlayMessage::class.java)
        assertEquals("play 1008 9e96b12b", "${play.action} ${play.code} ${play.uuid}")
        // getUrlForResolution gives the url of target_resolution 360P, the only entry.
        assertEquals("Clip 5000 http://127.0.0.1/v.mp4", play.playInfo!!.run { "$title $startPosition ${getUrlForResolution()}" })
        // common_params arrives as a JSON string; aid is read from the parsed form as an int.
        val sender = play.toDevice()
        assertEquals("127.0.0.1 38287 phone 1128", "${sender.ip} ${sender.port} ${sender.deviceName} ${sender.commonParams.getInt("aid")}")
        assertTrue(sender.isValid && sender.isBdLink)
    }

    /** A sent message puts action, message and the sender under the same keys a received one is read from. */
    @Test
    fun sentMessageReadsBackAsContent() {
        val sent = MessageCommand().apply {
            action = "webEvent"
            message = "hi"
            ip = "127.0.0.1"
            port = 9
            extraParams = "{\"aid\":1}"
        }
        // extraParams is written under common_params, the key a received message is read from.
        val json = JSONObject(GsonUtils.instance.toJson(sent))
        assertEquals("webEvent hi 127.0.0.1 {\"aid\":1}", "${json["action"]} ${json["message"]} ${json["ip"]} ${json["common_params"]}")
        val read = GsonUtils.instance.fromJson(json.toString(), MessageCommand::class.java)
        // content on the read-back command gives the sent message text.
        assertEquals("hi", read.content)
        assertEquals(1003, BaseCommand(1003).cmd)
    }
}
