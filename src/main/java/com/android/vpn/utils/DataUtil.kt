/*
 * Stores and reads app state in the Preferences key-value store, giving each getter a default so
 * callers get a value before anything has been saved. Timestamps are saved as ISO text, remembered
 * networks as Gson JSON, and the notification choice as an enum ordinal. Some calls must pair up.
 * saveCombo records the cache time that shouldRefreshEndpoints checks. shouldShowNotice clears its
 * flag as it reads it, so one showSuccessNotice(true) yields a single true. appRunning also asks
 * NotificationUtil to create or update the connection notification.
 */
package com.android.vpn.utils

import android.os.SystemClock
import android.text.TextUtils
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.models.ConnectionNotification
import com.android.vpn.models.VpnServer
import com.android.vpn.models.wrappers.NetworkWrapper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.UUID
import kotlin.math.min
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

object DataUtil {

    internal fun saveDisconnectTimeEvent(dateTime : DateTime){
        // The full ISO-8601 formatter keeps milliseconds and the zone offset, and
        // getLastDisconnectTimeEvent parses with the same formatter, so the value round-trips.
        val fmt: DateTimeFormatter = ISODateTimeFormat.dateTime()
        Preferences.save("Disconnect time", dateTime.toString(fmt))
    }

    internal fun getLastDisconnectTimeEvent() : DateTime? {
        val fmt: DateTimeFormatter = ISODateTimeFormat.dateTime()
        val str = Preferences.get("Disconnect time", "")

        // The empty-string default marks that nothing was saved, which is reported as null.
        if (!TextUtils.isEmpty(str)){
            return fmt.parseDateTime(str)
        }
        return null
    }

    fun setSelectedNetworks(networks: List<NetworkWrapper>){
        val json = Gson().toJson(networks)
        Preferences.save("REMEMBERED_NETWORKS", json)
    }

    fun getSelectedNetworks(): ArrayList<NetworkWrapper> {
        val networks = Preferences.get("REMEMBERED_NETWORKS")
        // The anonymous TypeToken keeps the element type, so entries come back as NetworkWrapper
        // objects. Gson returns null for absent input, which the fallback turns into an empty
        // list.
        val list: ArrayList<NetworkWrapper>? = Gson().fromJson(networks,
            object : TypeToken<ArrayList<NetworkWrapper>>() {}.type)
        return list ?: arrayListOf()
    }

    fun appRunning(running: Boolean) {
        Preferences.save("App running", running)
        NotificationUtil.createOrUpdatedConnectionNotification()
    }

    internal fun isAppRunning(): Boolean {
        return Preferences.get("App running", true) //if nothing has been saved, application is opened
    }

    fun getConnectionNotification(): ConnectionNotification {
        val option = Preferences.get("CONNECTION NOTIFICATION", 0)
        // The stored ordinal indexes values(), and the default 0 selects the first constant.
        // Reordering the enum constants changes what saved values mean.
        return ConnectionNotification.values()[option]
    }

    fun saveConnectionNotification(cn: ConnectionNotification) {
        Preferences.save("CONNECTION NOTIFICATION", cn.ordinal)
    }

    fun generateRandomToken() : String{
        var token = ""
        // Each dash-free UUID gives 32 hex characters, so four chunks fill exactly 128. The min()
        // bounds cap any chunk that would overshoot.
        while (token.length < 128){
            val chunk = UUID.randomUUID().toString().replace("-", "")
            token += chunk.substring(0, min(chunk.length, 128 - token.length))
            token = token.substring(0, min(token.length, 128))
        }
        return token
    }

    fun getDeviceIdentifier(generateNew: Boolean): String {
        var deviceIdentifier = Preferences.get("DEVICE_IDENTIFIER", "")
        // generateNew forces a fresh token and overwrites the stored identifier.
        if (generateNew || TextUtils.isEmpty(deviceIdentifier)) {
            deviceIdentifier = generateRandomToken()
            Preferences.save("DEVICE_IDENTIFIER", deviceIdentifier)
        }
        AppLogger.i("DataUtil", "Device identifier loaded")
        return deviceIdentifier
    }


    fun getBaseUrl(): String {
        return Preferences.get("base_url", "https://api.hide.me/")
    }

    fun setBaseUrl(baseUrl: String) {
        Preferences.save("base_url", baseUrl)
    }

    fun getBaseIp(): String {
        return Preferences.get("base_url_ip", "https://api.hide.me/")
    }

    fun setBaseIp(baseUrl: String) {
        Preferences.save("base_url_ip", baseUrl)
    }

    fun getComboString(): String? {
        return Preferences.get("COMBO_STRING")
    }

    fun getComboDate(): String? {
        return Preferences.get("COMBO_DATE")
    }

    fun getComboAPI(): String? {
        return Preferences.get("COMBO_API")
    }

    fun saveCombo(combo: String?, date: String, url: String) {
        // The trim predicate strips leading and trailing characters up to and including space,
        // control characters among them. A null combo is saved as null.
        Preferences.save("COMBO_STRING", combo?.trim { it <= ' ' })
        Preferences.save("COMBO_DATE", date)
        Preferences.save("COMBO_CACHE_TIME", System.currentTimeMillis())
        Preferences.save("COMBO_API", url)
    }

    fun getDefaultVpnServer(): VpnServer {
        val bestLocation = MyApplication.get().getString(R.string.BestLocation)
        val selectedServerId = Preferences.get("SELECTED_SERVER_ID", -1)
        // The fourth constructor argument reads this same key with a different default. The two
        // match once a name is saved and differ only before that.
        val selectedServer = Preferences.get(
            "SELECTED_SERVER",
            MyApplication.get().getString(R.string.Network_DefaultSelection)
        )
        val selectedServerCountryCode =
            Preferences.get("SELECTED_SERVER_COUNTRY_CODE", "default_flag")
        return VpnServer(
            selectedServerId,
            selectedServer,
            selectedServerCountryCode,
            Preferences.get("SELECTED_SERVER", bestLocation)
        )
    }

    fun resetVPNSessionTime() {
        // elapsedRealtime counts from boot, so wall-clock changes do not affect later durations.
        Preferences.save("VPN_session_time", SystemClock.elapsedRealtime())
    }

    fun startVPNSessionTime() {
        Preferences.save("VPN_session_time", SystemClock.elapsedRealtime())
    }

    fun getVPNSessionTime(): Long {
        // With nothing stored, the default is the current time, so a session length computed from
        // it comes out near zero.
        return Preferences.get("VPN_session_time", SystemClock.elapsedRealtime())
    }

    fun setDismissedErrorConnectionId(id: Long) {
        Preferences.save("dismissed_connection_id", id)
    }

    fun getDismissedErrorConnectionId(): Long {
        // The defaults differ from getErrorConnectionId's -1, so two unset ids never compare
        // equal.
        return Preferences.get("dismissed_connection_id", -2L)
    }

    fun setErrorConnectionId(id: Long) {
        Preferences.save("error_connection_id", id)
    }

    fun getErrorConnectionId(): Long {
        return Preferences.get("error_connection_id", -1L)
    }

    fun resetErrorIds() {
        Preferences.clear("error_connection_id", "dismissed_connection_id")
    }

    fun shouldShowNotice(): Boolean {
        val connect = Preferences.get("Show success notice", false)
        Preferences.clear("Show success notice")
        return connect
    }

    fun shouldRefreshEndpoints(): Boolean {
        val comboCacheTime: Long = Preferences.get("COMBO_CACHE_TIME", 0L)
        // Integer division turns milliseconds into whole days. For example, 23 hours 59 minutes
        // gives 0, so the result is false. With no saved cache time the default 0 makes the age
        // enormous, so the result is true.
        return (((System.currentTimeMillis() - comboCacheTime) / 1000 / 60) / 60) / 24 >= 1
    }

    fun showSuccessNotice(show : Boolean) {
        Preferences.save("Show success notice", show)
    }

    fun showReconnectMessage(): Boolean {
        return Preferences.get("show reconnect msg", true)
    }

    internal fun disableReconnectMessage() {
        Preferences.save("show reconnect msg", false)
    }
}
