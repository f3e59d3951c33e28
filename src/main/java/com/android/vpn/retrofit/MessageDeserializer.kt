/*
 * Gson deserializer that builds a MessageResponse field by field from one JSON object, then
 * attaches a single payload chosen by the message type. The common fields are read first. The type
 * then selects a promo payload, a plain body payload or an in-app purchase layout made from a list
 * of content items. Missing keys leave fields null, and a null input gives an otherwise empty
 * response. Any other type gets no payload.
 */
package com.android.vpn.retrofit

import com.android.vpn.models.responses.Content
import com.android.vpn.models.responses.GaPayload
import com.android.vpn.models.responses.InAppPayload
import com.android.vpn.models.responses.MessageResponse
import com.android.vpn.models.responses.PromoPayload
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.joda.time.DateTime

class MessageDeserializer : JsonDeserializer<MessageResponse> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): MessageResponse {
        val jsonObject = json?.asJsonObject
        val response = MessageResponse()

        // title falls back to the text key when title is absent. Absent boolean keys stay null
        // rather than becoming false.
        response.title = jsonObject?.get("title")?.asString ?: jsonObject?.get("text")?.asString
        response.canDelete = jsonObject?.get("canDelete")?.asBoolean
        response.canMarkRead = jsonObject?.get("canMarkRead")?.asBoolean
        response.autoOpen = jsonObject?.get("autoOpen")?.asBoolean
        response.isRead = jsonObject?.get("isRead")?.asBoolean
        response.type = jsonObject?.get("type")?.asString
        response.id = jsonObject?.get("id")?.asString
        // expires is a count of seconds from now, turned into an absolute time in millis. For
        // example, expires 3600 gives now plus one hour. With no key, the expiry is the current
        // moment.
        response.expiryMillis = DateTime.now().plusSeconds(jsonObject?.get("expires")?.asInt ?: 0).millis

        when (response.type) {
            "p1" -> {
                // A missing payload object leaves both link and graphicPath null.
                val payload = jsonObject?.getAsJsonObject("payload")
                val promoPayload = PromoPayload()

                with(promoPayload) {
                    link = payload?.get("link")?.asString
                    graphicPath = payload?.get("graphic_path")?.asString
                }

                response.promoPayload = promoPayload
            }
            "ga1", "ga2" -> {
                val payload = jsonObject?.getAsJsonObject("payload")
                val gaPayload = GaPayload()

                gaPayload.body = payload?.get("body")?.asString
                response.gaPayload = gaPayload
            }
            "buyInApp" -> {
                val payload = jsonObject?.getAsJsonObject("payload")
                val inAppPayload = InAppPayload()
                val contentArray = payload?.getAsJsonArray("content")
                val contentList: ArrayList<Content> = ArrayList()

                // The bound is 0 when content is missing, so the non-null assertion below runs
                // only when the array exists.
                for (i in 0 until (contentArray?.size() ?: 0)) {
                    val content = contentArray!![i].asJsonObject

                    // Items whose type is missing or unknown are dropped, so the list can be
                    // shorter than the array. Each kind copies only its own keys: text takes
                    // weight, urlButton takes bgcolor and url, and buyButton takes bgcolor and
                    // product. size maps to textSize for all three.
                    when (content.get("type")?.asString) {
                        "text" -> {
                            val contentObj = Content()
                            contentObj.type = "text"
                            contentObj.content = content.get("content")?.asString
                            contentObj.color = content.get("color")?.asString
                            contentObj.textSize = content.get("size")?.asFloat
                            contentObj.weight = content.get("weight")?.asString
                            contentList.add(contentObj)
                        }
                        "urlButton" -> {
                            val contentObj = Content()
                            contentObj.type = "urlButton"
                            contentObj.content = content.get("content")?.asString
                            contentObj.color = content.get("color")?.asString
                            contentObj.bgColor = content.get("bgcolor")?.asString
                            contentObj.url = content.get("url")?.asString
                            contentObj.textSize = content.get("size")?.asFloat
                            contentList.add(contentObj)
                        }
                        "buyButton" -> {
                            val contentObj = Content()
                            contentObj.type = "buyButton"
                            contentObj.content = content.get("content")?.asString
                            contentObj.color = content.get("color")?.asString
                            contentObj.bgColor = content.get("bgcolor")?.asString
                            contentObj.product = content.get("product")?.asString
                            contentObj.textSize = content.get("size")?.asFloat
                            contentList.add(contentObj)
                        }
                    }
                }

                // The content list is assigned even when it is empty.
                inAppPayload.content = contentList
                inAppPayload.bgPath = payload?.get("bg_path")?.asString
                inAppPayload.fallbackUrl = payload?.get("fallbackUrl")?.asString
                inAppPayload.fallbackButton = payload?.get("fallbackButton")?.asString

                response.inAppPayload = inAppPayload
            }
        }

        return response
    }
}
