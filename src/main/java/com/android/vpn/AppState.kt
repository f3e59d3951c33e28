/*
 * Persists the app's settings, account data, server choices and pending purchases through
 * Preferences, and keeps the larger values in memory after they are first read. Simple flags and
 * numbers are read and written straight to Preferences on every call. Objects and lists are stored
 * as JSON written by Gson. Each cached getter loads its value the first time it is called and
 * reuses it afterwards. Most savers either replace the cache or set it to null so the next getter
 * reloads it, and the clear methods remove both the cache and the stored keys. Server selection
 * combines the quick server, the saved server, the configuration's default location and a closest
 * server that is computed at runtime and never persisted.
 */
package com.android.vpn

import android.annotation.SuppressLint
import android.os.Build

import com.android.billingclient.api.Purchase
import com.android.vpn.models.AppearanceState
import com.android.vpn.models.AutoConnectMode
import com.android.vpn.models.AutoConnectOption
import com.android.vpn.models.Language
import com.android.vpn.models.ProtocolType
import com.android.vpn.models.RateState
import com.android.vpn.models.VPNTunnelInternetProtocol
import com.android.vpn.models.VpnServer
import com.android.vpn.models.responses.BandwidthResponse
import com.android.vpn.models.responses.ConfigurationResponse
import com.android.vpn.models.responses.MessageResponse
import com.android.vpn.models.responses.UserResponse
import com.android.vpn.models.wrappers.DNSFilterWrapper
import com.android.vpn.models.wrappers.InAppSubscription
import com.android.vpn.models.wrappers.SubscriptionDefaultData
import com.android.vpn.repositories.PingRepository
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AppScope
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.CryptUtil
import com.android.vpn.utils.DataUtil
import com.android.vpn.utils.LanguageUtil
import com.android.vpn.utils.LogUtil
import com.android.vpn.utils.Preferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AppState {
    /**
     * Exposed as a plain static field for Java callers. It is the fallback stored name that
     * getConnectionProtocol uses when nothing has been saved.
     */
    @JvmField
    val defaultProtocol = ProtocolType.AUTOMATIC

    /**
     * Cached copy of the stored USER JSON. Only getUser and save(UserResponse) set it, and
     * clearUserData resets it. getUserName reads it directly without loading it first.
     */
    private var user: UserResponse? = null

    private var configuration: ConfigurationResponse? = null

    private var bandwidth: BandwidthResponse? = null

    private var server: VpnServer? = null

    private var quickServer: VpnServer? = null

    /**
     * Each of these nullable fields is a lazy cache. Null means "not loaded yet", never "empty".
     */
    private var shownMessageIds: HashSet<String>? = null

    private var blackList: HashSet<String>? = null

    private var inbox: ArrayList<MessageResponse>? = null

    /**
     * This field is only set by saveSubscription. getSubscription parses into a local variable, so
     * loading from Preferences leaves it null.
     */
    private var subscription: InAppSubscription? = null

    /**
     * Shared instance used by most of the JSON reads and writes in this object. The custom server
     * and multihop methods create their own Gson instead.
     */
    internal var gson: Gson = GsonBuilder().create()

    private var favoriteIds: List<Int>? = null

    /**
     * Result of AppUtil.getClosestServer. It is held in memory only, and getBestLocation,
     * checkBestLocation and isClosestServerMultihop all fill it in.
     */
    private var closestServer: VpnServer? = null

    fun getShownMessageIds(): HashSet<String> {
        if (shownMessageIds == null) {
            // The stored set is copied into a new HashSet. The returned set is the cache itself,
            // so changes a caller makes are visible to later callers but are not persisted until
            // saveShownMessageIds.
            shownMessageIds = HashSet(Preferences.getSet("SHOWN_MESSAGE_IDS", HashSet()))
        }
        return shownMessageIds!!
    }

    fun saveShownMessageIds(list: Set<String>) {
        // The cache is set to null rather than replaced, so the next getShownMessageIds reads the
        // set just saved.
        AppState.shownMessageIds = null
        Preferences.saveSet("SHOWN_MESSAGE_IDS", list)
    }

    fun getSubscription(): InAppSubscription {
        // If nothing is cached and nothing usable is stored, the shared
        // SubscriptionDefaultData.subscription is returned. It is not cached or persisted.
        if (subscription != null) return subscription!!
        val subscriptionString = Preferences.get("SUBSCRIPTION")
        var subscription: InAppSubscription? = null
        if (subscriptionString != null) {
            subscription = gson.fromJson(subscriptionString, InAppSubscription::class.java)
        }
        if (subscription == null) {
            return SubscriptionDefaultData.subscription
        }
        return subscription
    }

    fun saveSubscription(value: InAppSubscription?) {
        // A null value is ignored, leaving both the cache and the stored JSON unchanged.
        if (value == null) return
        AppState.subscription = value
        Preferences.save("SUBSCRIPTION", gson.toJson(value))
    }

    fun submittingPurchase(purchase: Purchase) {
        // Stores the purchase's raw JSON so the purchase can be rebuilt with
        // getSubmittingPurchase, for example after a restart, until clearSubmittingPurchase is
        // called.
        Preferences.save("SUBMITTING_PURCHASE", purchase.originalJson)
    }

    fun getSubmittingPurchase(): Purchase? {
        val subscriptionFromString = Preferences.get("SUBMITTING_PURCHASE")
        try {
            // A missing key makes the !! throw, and malformed JSON fails inside the Purchase
            // constructor. Both failures are caught and return null.
            return Purchase(subscriptionFromString!!, "")
        } catch (e: Exception) {
            return null
        }
    }

    fun clearSubmittingPurchase() {
        Preferences.clear("SUBMITTING_PURCHASE")
    }

    fun setAutoConnect(bool: Boolean) {
        Preferences.save("AUTO_CONNECT", bool)
    }

    fun isAutoConnectEnabled(): Boolean {
        return Preferences.get("AUTO_CONNECT", false)
    }

    fun useBioAuth(): Boolean {
        return Preferences.get("USE_BIO_AUTH", false)
    }

    fun setBioAuth(bool: Boolean) {
        Preferences.save("USE_BIO_AUTH", bool)
    }

    fun lockInBackground(): Boolean {
        // Defaults to true, so the app is locked in the background unless this has been turned
        // off.
        return Preferences.get("LOCK_APP_IN_BACKGROUND", true)
    }

    fun setLockInBackground(value: Boolean) {
        Preferences.save("LOCK_APP_IN_BACKGROUND", value)
    }

    fun getPIN() = Preferences.get("LOCK_APP_PIN")

    fun savePIN(pin: String) {
        Preferences.save("LOCK_APP_PIN", pin)
    }

    fun needShowTrafficMeter() = Preferences.get("SHOW_TRAFFIC_METER", false)

    fun setShowTrafficMeter(bool: Boolean) {
        Preferences.save("SHOW_TRAFFIC_METER", bool)
    }

    fun setEnableAutoLock(bool: Boolean) {
        Preferences.save("ENABLE_AUTO_LOCK", bool)
    }

    fun getBlackList(): HashSet<String> {
        if (blackList == null) {
            // This uses the same lazy copy-on-load pattern as getShownMessageIds. saveBlackList
            // and clearBlackList set the cache to null so the next read sees the change.
            blackList = HashSet(Preferences.getSet("BLACK_LIST", HashSet()))
        }
        return blackList!!
    }

    fun saveBlackList(list: Set<String>) {
        AppState.blackList = null
        Preferences.saveSet("BLACK_LIST", list)
    }

    fun clearBlackList() {
        this.blackList = null
        Preferences.clear("BLACK_LIST")
    }

    fun getInbox(): ArrayList<MessageResponse> {
        if (inbox != null) {
            return inbox!!
        }
        val inboxString = Preferences.get("INBOX")
        if (inboxString != null) {
            val type = object : TypeToken<ArrayList<MessageResponse>>() {}.type
            // Gson needs a TypeToken here to keep the MessageResponse element type. A plain
            // ArrayList class would give a list of generic maps.
            inbox = gson.fromJson(inboxString, type)
        }
        if (inbox == null) {
            // The empty fallback is cached but not written back, so Preferences stays without an
            // INBOX key until saveInbox is called.
            inbox = ArrayList()
        }
        return inbox!!
    }

    fun saveInbox(messages: ArrayList<MessageResponse>) {
        AppState.inbox = messages
        Preferences.save("INBOX", gson.toJson(messages))
    }


    /**
     * The port is kept as a string. When PORT is missing, the fallback is the MIN_PORT value as
     * text, and that falls back to 4000: with neither key stored the result is "4000".
     */
    fun getPort() = Preferences.get("PORT", getPort("MIN_PORT").toString())

    /**
     * Reads a numeric port under the key the caller passes, such as MIN_PORT, and defaults to
     * 4000.
     */
    fun getPort(type: String) = Preferences.get(type, 4000)

    fun savePort(port: String) {
        Preferences.save("PORT", port)
    }

    fun savePort(port: Int, type: String) {
        Preferences.save(type, port)
    }

    fun isRandomPort() = Preferences.get("RANDOM_PORT", true)

    fun useRandomPort(use: Boolean) {
        Preferences.save("RANDOM_PORT", use)
    }

    fun clearConnectionParams() {
        Preferences.clear("PORT",
                "RANDOM_PORT",
                "AUTO_CONNECT",
                "AUTOMATIC_PROTOCOL",
                "REMEMBERED_NETWORKS")
        // Per-mode options are stored under each mode's toString key by save(mode, option). These
        // keys are removed one mode at a time.
        AutoConnectMode.values().forEach { Preferences.clear(it.toString()) }
    }

    fun getAppearance(): AppearanceState {
        // The appearance is stored by enum name and defaults to SYSTEM. A stored name that no
        // AppearanceState matches makes valueOf throw IllegalArgumentException.
        return AppearanceState.valueOf(Preferences.get("APPEARANCE")
                ?: AppearanceState.SYSTEM.name)
    }

    fun save(appearance: AppearanceState) {
        Preferences.save("APPEARANCE", appearance.name)
    }

    fun getToken() = Preferences.get("user login token", "")

    fun saveToken(token: String) {
        Preferences.save("user login token", token)
    }

    fun getUserName() = Preferences.get("user login name", "")
            .let { it.ifEmpty { user?.username ?: "" } }

    fun getUserPassword() = Preferences.get("user login password", "")
            .let {
                // The stored password is encrypted. A decryption failure is logged and gives "",
                // the same as no stored password.
                if (it.isNotEmpty()) try {
                    CryptUtil.decrypt(it)
                } catch (e: Exception) {
                    LogUtil.e(e.message, e)
                    null
                } else
                    null
            }.let { it ?: "" }


    fun saveUserData(username: String, password: String) {
        try {
            // The password is encrypted before save is called. If encryption throws, neither the
            // name nor the password is written.
            Preferences.save(arrayOf("user login name", "user login password"),
                    arrayOf(username, CryptUtil.encrypt(password)))
        } catch (e: Exception) {
            LogUtil.e(e.message, e)
        }
    }

    fun clearAuth() {
        Preferences.clear("user login token",
                "user login name",
                "user login password")
    }

    fun getUser(): UserResponse {
        if (user != null) {
            return user!!
        }
        val userString = Preferences.get("USER")
        if (userString != null) {
            user = gson.fromJson(userString, UserResponse::class.java)
        }
        if (user == null) {
            // A default UserResponse is cached but not persisted when nothing usable is stored.
            user = UserResponse()
        }
        return user!!
    }

    fun save(user: UserResponse?) {
        AppState.user = user
        // A null user is allowed. It is stored as JSON null, which Gson parses back to null, so
        // the next getUser call returns a fresh default UserResponse.
        Preferences.save("USER", gson.toJson(user, UserResponse::class.java))
    }

    fun getBandwidth(): BandwidthResponse {
        if (bandwidth != null) {
            return bandwidth!!
        }
        var bandwidthString: String? = null
        try {
            // Any exception from Preferences.get is swallowed. The method then falls through to
            // the default BandwidthResponse.
            bandwidthString = Preferences.get("BANDWIDTH")
        } catch (_: Exception) {
        }
        if (bandwidthString != null) {
            bandwidth = gson.fromJson(bandwidthString, BandwidthResponse::class.java)
        }
        if (bandwidth == null) {
            bandwidth = BandwidthResponse()
        }
        return bandwidth!!
    }

    fun save(value: BandwidthResponse?) {
        // A null value is stored the same way as in save(UserResponse), and getBandwidth then
        // falls back to a default.
        bandwidth = value
        Preferences.save("BANDWIDTH", gson.toJson(value, BandwidthResponse::class.java))
    }

    fun getConfiguration(): ConfigurationResponse {
        if (configuration != null) return configuration!!
        val configurationString: String? = Preferences.get("CONFIGURATION")
        if (configurationString != null) {
            configuration = gson.fromJson(configurationString, ConfigurationResponse::class.java)
        }
        if (configuration == null) {
            // A default ConfigurationResponse is cached but not persisted when nothing usable is
            // stored.
            configuration = ConfigurationResponse()
        }
        return configuration!!
    }

    @SuppressLint("DefaultLocale")
    fun save(value: ConfigurationResponse?) {
        // The cache is replaced before anything is derived from it. The derived subscription,
        // hostname and protocol are all written before the configuration JSON itself.
        configuration = value
        value?.subscription?.let { saveSubscription(it) }

        // Only a non-empty default hostname is copied to default_vpn_hostname. A missing or empty
        // one keeps the previously stored hostname, which getBestLocation falls back to.
        if (configuration?.defaultLocation?.hostname != null && configuration?.defaultLocation?.hostname != "")
            Preferences.save("default_vpn_hostname", configuration?.defaultLocation?.hostname)
        // The protocol string is matched case-insensitively, in this order: ikev2, then openvpn,
        // then wireguard. For example, "OpenVPN" with isTcp true gives OPEN_VPN_TCP. A null
        // protocol leaves AUTOMATIC_PROTOCOL unchanged.
        configuration?.defaultLocation?.protocol?.let {
            if (it.lowercase(Locale.ROOT).contains("ikev2")) {
                saveAutomaticProtocol(ProtocolType.IKEV2)
            } else if (it.lowercase(Locale.ROOT).contains("openvpn")) {
                if (configuration?.defaultLocation?.isTcp == true)
                    saveAutomaticProtocol(ProtocolType.OPEN_VPN_TCP)
                else
                    saveAutomaticProtocol(ProtocolType.OPEN_VPN_UDP)
            } else if (it.lowercase(Locale.ROOT).contains("wireguard")) {
                // WireGuard is only chosen on API 24 (N) and above. Older devices get IKEV2
                // instead, which is also the result for any unrecognized protocol string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    saveAutomaticProtocol(ProtocolType.WIREGUARD)
                else
                    saveAutomaticProtocol(ProtocolType.IKEV2)
            } else {
                saveAutomaticProtocol(ProtocolType.IKEV2)
            }
        }

        Preferences.save("CONFIGURATION", gson.toJson(value, ConfigurationResponse::class.java))
    }

    fun getServer(): VpnServer {
        if (server != null) return server!!
        val serverString = Preferences.get("SERVER")
        if (serverString != null) {
            try {
                server = gson.fromJson(serverString, VpnServer::class.java)
            } catch (e: Exception) {
                // Unreadable stored JSON is replaced by the default server. The save call also
                // sets the cache, so the null check below is skipped.
                save(DataUtil.getDefaultVpnServer())
            }
        }
        if (server == null) {
            // The default server is cached but not persisted when the SERVER key is absent.
            server = DataUtil.getDefaultVpnServer()
        }
        return server!!
    }

    fun save(value: VpnServer) {
        AppState.server = value
        Preferences.save("SERVER", gson.toJson(value, VpnServer::class.java))
        AppLogger.i("AppState", "Saved default server ${value.hostname}")
    }

    fun saveAutomaticProtocol(value: ProtocolType) {
        Preferences.save("AUTOMATIC_PROTOCOL", value.name)
    }

    /**
     * The protocol is stored by enum name and defaults to IKEV2. save(ConfigurationResponse) is
     * what normally sets it.
     */
    fun getAutomaticProtocol() = ProtocolType.valueOf(Preferences.get("AUTOMATIC_PROTOCOL", ProtocolType.IKEV2.name))

    fun save(protocol: ProtocolType) {
        Preferences.save("CONNECTION_PROTOCOL", protocol.name)
    }

    fun getConnectionProtocol(): ProtocolType {
        // On TV builds, a missing password or a free user forces WIREGUARD whatever protocol is
        // stored.
        if (BuildUtil.isTVBuild && (getUserPassword().isEmpty() || getUser().isFree))
            return ProtocolType.WIREGUARD
        // a stored "OPEN_VPN" value is treated as the TCP variant
        if (Preferences.get("CONNECTION_PROTOCOL", defaultProtocol.name) == "OPEN_VPN")
            return ProtocolType.OPEN_VPN_TCP
        // Any other stored name must match a ProtocolType exactly, or valueOf throws.
        return ProtocolType.valueOf(Preferences.get("CONNECTION_PROTOCOL", defaultProtocol.name))
    }

    fun saveLastConnectionType(protocolType: ProtocolType) {
        Preferences.save("LAST_CONNECTION_PROTOCOL_TYPE", protocolType.name)
    }

    fun getLastConnectionType() : ProtocolType {
        // TV builds always report WIREGUARD. Other builds default to AUTOMATIC when nothing is
        // stored.
        if (BuildUtil.isTVBuild)
            return ProtocolType.WIREGUARD
        else
            return ProtocolType.valueOf(Preferences.get("LAST_CONNECTION_PROTOCOL_TYPE", "AUTOMATIC"))
    }

    fun getAutoMode() : AutoConnectMode {
        // The mode is stored as its ordinal. Reordering AutoConnectMode changes which mode a saved
        // number maps to.
        var id = Preferences.get("AUTO_CONNECT_MODE", 0)
        // A negative value, or one equal to or above the number of modes, falls back to the first
        // mode instead of indexing out of bounds.
        if (id >= AutoConnectMode.values().size || id < 0)
            id = 0

        return AutoConnectMode.values()[id]
    }

    fun save(mode: AutoConnectMode) {
        Preferences.save("AUTO_CONNECT_MODE", mode.ordinal)
        AppLogger.i("AppState", "Saved auto connect mode ${mode.ordinal}")
    }

    /**
     * Each mode's option is stored under that mode's toString key, so every mode keeps its own
     * option.
     */
    fun save(mode: AutoConnectMode, option: Int) {
        Preferences.save(mode.toString(), option)
        AppLogger.i("AppState", "Saved auto connect mode $mode, option: $option ")
    }

    fun getAutoOption(mode: AutoConnectMode): AutoConnectOption {
        // TV builds on API 29 (Q) and above default to the second option. Everything else defaults
        // to the first.
        val defaultValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && BuildUtil.isTVBuild) {
            1
        } else {
            0
        }

        var option = Preferences.get(mode.toString(), defaultValue)

        // This applies the same range guard as getAutoMode: an out-of-range stored index falls
        // back to the first option.
        if (option >= AutoConnectOption.values().size || option < 0)
            option = 0

        return AutoConnectOption.values()[option]
    }

    fun getInternetProtocolType() : VPNTunnelInternetProtocol {
        // The value is stored by enum name and defaults to IPv4_PREFERRED.
        return VPNTunnelInternetProtocol.valueOf(Preferences.get("VPN_TUNNEL_INTERNET_PROTOCOL", VPNTunnelInternetProtocol.IPv4_PREFERRED.name))
    }

    fun save(protocol: VPNTunnelInternetProtocol) {
        Preferences.save("VPN_TUNNEL_INTERNET_PROTOCOL", protocol.name)
    }

    /**
     * Besides returning the locale, this sets the JVM default locale whenever a language has been
     * stored. Callers rely on that side effect.
     */
    fun getLocale(): Locale {
        val local = Preferences.get("Language locale")
        var locale = Locale.ENGLISH
        if (local != null) {
            if (local.contains("_")) {
                // "pt_BR" splits into language "pt" and country "BR". A value without an
                // underscore, such as "de", becomes a language-only Locale.
                val strArray = local.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                locale = Locale(strArray[0], strArray[1])
            } else
                locale = Locale(local)

            Locale.setDefault(locale)
        }

        return locale
    }

    fun getLanguage(): Language {
        // Called only for its side effect of applying the stored locale as the JVM default. The
        // return value is ignored.
        getLocale()
        val local = Preferences.get("Language locale") ?: Locale.ENGLISH.language

        // The stored string has to equal a Language's locale field exactly. Otherwise the result
        // is ENGLISH.
        Language.values().forEach {
            if (local == it.locale) {
                return it
            }
        }

        return Language.ENGLISH
    }

    fun save(language: Language) {
        Preferences.save("Language locale", language.locale)
        // The locale is saved first, so getLocale parses the new value before LanguageUtil applies
        // it.
        LanguageUtil.updateConfiguration(getLocale())
    }

    fun isWireGuardOptimizationDisabled(): Boolean {
        return Preferences.get("WIREGUARD_OPTIMIZATION_DISABLED", false)
    }

    fun disableWireGuardOptimization(value: Boolean) {
        Preferences.save("WIREGUARD_OPTIMIZATION_DISABLED", value)
    }

    fun saveAccessToken(value: String?) {
        Preferences.save("WIREGUARD_ACCESS_TOKEN", value)
    }

    fun getAccessToken() : String? {
        return Preferences.get("WIREGUARD_ACCESS_TOKEN")
    }

    fun getCustomServers(): ArrayList<VpnServer> {
        // Users without canUseCustomServer always get an empty list. Stored servers are kept but
        // not returned.
        if (!getUser().canUseCustomServer) return ArrayList()
        val gson = Gson()
        val customServers = Preferences.get("CUSTOM_SERVERS")
        val type: Type = object : TypeToken<ArrayList<VpnServer>>() {}.type
        return try {
            // A missing key passes null to Gson, which returns null and gives an empty list.
            // Malformed JSON is replaced by an empty stored list.
            gson.fromJson(customServers, type) ?: ArrayList()
        } catch (e: Exception) {
            saveCustomServers(emptyList())
            ArrayList()
        }
    }

    fun saveCustomServers(servers: List<VpnServer>) {
        val gson = Gson()
        val res = gson.toJson(servers)
        Preferences.save("CUSTOM_SERVERS", res)
    }

    fun addRemoveFavorite(server: VpnServer) {
        // The id cache is set to null so getFavoriteIds reloads after this toggle.
        favoriteIds = null
        val favorites = HashSet(Preferences.getSet("FAVORITES", HashSet()))
        // Ids are kept as strings in a string set. Calling this twice with the same server adds it
        // and then removes it.
        val id = server.id.toString()

        if (favorites.contains(id)) {
            favorites.remove(id)
        } else {
            favorites.add(id)
        }
        Preferences.saveSet("FAVORITES", favorites)
    }

    fun getFavoriteIds() : List<Int> {
        if (favoriteIds == null)
            // Each stored id is parsed back with toInt. A non-numeric entry throws
            // NumberFormatException.
            favoriteIds = HashSet(Preferences.getSet("FAVORITES", HashSet())).map { it.toInt() }

        return favoriteIds!!
    }

    fun clearFavorites() {
        favoriteIds = null
        Preferences.clear("FAVORITES")
    }

    fun save(state: RateState) {
        Preferences.save("RATE_STATE", state.name)
    }

    fun getMultihop() : ArrayList<VpnServer> {
        val gson = Gson()
        val servers = Preferences.get("MULTIHOP")
        val type: Type = object : TypeToken<ArrayList<VpnServer>>() {}.type
        return try {
            // This works like getCustomServers but without the user permission check. Unreadable
            // JSON resets the stored multihop list to empty.
            gson.fromJson(servers, type) ?: ArrayList()
        } catch (e: Exception) {
            saveMultihop(emptyList())
            ArrayList()
        }
    }

    fun saveMultihop(servers: List<VpnServer>) {
        val gson = Gson()
        val serversJson = gson.toJson(servers)
        Preferences.save("MULTIHOP", serversJson)
    }

    fun clearUserData() {
        // Only the account and configuration caches and keys are reset here. The login token, name
        // and password are removed by clearAuth.
        user = null
        configuration = null
        bandwidth = null
        closestServer = null
        Preferences.clear("USER",
                "CONFIGURATION",
                "BANDWIDTH",
                "default_vpn_hostname",
                "DNS_LIST",
                "USE_CUSTOM_DNS",
                "user type",
                "Previous user type",
                "EXPIRATION_DATE",
                "can connect",
                "user uuid")
    }

    fun getDNSFilter(): DNSFilterWrapper {
        val filterString = Preferences.get("DNS_FILTER")
        var filter: DNSFilterWrapper? = null
        if (filterString != null) {
            filter = gson.fromJson(filterString, DNSFilterWrapper::class.java)
        }
        // Not cached, so every call parses the stored JSON again. Without a stored value, a new
        // default DNSFilterWrapper is returned.
        return filter ?: DNSFilterWrapper()
    }

    fun saveDNSFilter(filter: DNSFilterWrapper) {
        Preferences.save("DNS_FILTER", gson.toJson(filter, DNSFilterWrapper::class.java))
    }

    fun getDnsList() : ArrayList<String> {
        val dnsListString = Preferences.get("DNS_LIST")
        if (dnsListString != null) {
            val type = object : TypeToken<ArrayList<String>>() {}.type
            // When the key exists, the parsed list is returned as is. When it is absent, a new
            // empty list is returned.
            return gson.fromJson<ArrayList<String>>(dnsListString, type)!!
        }
        return ArrayList()
    }

    fun saveDnsList(list: ArrayList<String>) {
        Preferences.save("DNS_LIST", gson.toJson(list))
    }

    fun getLeaves() : ArrayList<String> {
        val leavesString= Preferences.get("LEAVES")
        if (leavesString != null) {
            val type = object : TypeToken<ArrayList<String>>() {}.type
            // This uses the same storage pattern as getDnsList, under the LEAVES key.
            return gson.fromJson<ArrayList<String>>(leavesString, type)!!
        }
        return ArrayList()
    }

    fun saveLeaves(leaves: ArrayList<String>) {
        Preferences.save("LEAVES", gson.toJson(leaves))
    }

    fun useCustomDns(value: Boolean) {
        Preferences.save("USE_CUSTOM_DNS", value)
    }

    fun useCustomDns() : Boolean {
        return Preferences.get("USE_CUSTOM_DNS", false)
    }

    fun allowLocalNetwork(value: Boolean) {
        Preferences.save("LOCAL_NETWORK", value)
    }

    fun isLocalNetworkAllowed() : Boolean {
        return Preferences.get("LOCAL_NETWORK", false)
    }

    fun setKillSwitch(bool: Boolean) {
        Preferences.save("KILLSWITCH", bool)
    }

    fun killSwitchEnabled() : Boolean {
        return Preferences.get("KILLSWITCH", false) 
    }

    fun autoLockEnabled() : Boolean {
        return Preferences.get("ENABLE_AUTO_LOCK", true)
    }

    fun setReferrer(referrer: String) {
        Preferences.save("REFERRER", referrer)
    }

    fun getReferrer() : String? {
        return Preferences.get("REFERRER")
    }

    fun skipVersion(build: Int) {
        // Build numbers are stored as strings in a set, so skipping the same build twice keeps one
        // entry.
        val skippedVerions =  HashSet(Preferences.getSet("SKIPPED_APP_VERSIONS", HashSet()))
        skippedVerions.add(build.toString())
        Preferences.saveSet("SKIPPED_APP_VERSIONS", skippedVerions)
    }

    fun isAppVersionSkipped(build: Int): Boolean {
        val skippedVerions =  HashSet(Preferences.getSet("SKIPPED_APP_VERSIONS", HashSet()))
        return skippedVerions.contains(build.toString())
    }

    fun clearSkippedVersions() {
        favoriteIds = null
        Preferences.clear("SKIPPED_APP_VERSIONS")
    }

    fun clearServer() {
        server = null
        Preferences.clear("SERVER")
    }

    fun getQuickServer() : VpnServer? {
        if (quickServer != null)
            return quickServer
        val serverString = Preferences.get("QUICK_SERVER")
        if (serverString != null) {
            try {
                quickServer = gson.fromJson(serverString, VpnServer::class.java)
            } catch (e: Exception) {
                // An unreadable quick server is cleared to null in memory and in Preferences, so
                // the method returns null.
                saveQuickServer(null)
            }
        }
        return quickServer
    }

    fun saveQuickServer(value: VpnServer?) {
        quickServer = value
        // Null is stored as JSON null, which getQuickServer reads back as no quick server.
        Preferences.save("QUICK_SERVER", gson.toJson(value, VpnServer::class.java))
        AppLogger.i("AppState", "Saved quick server ${value?.hostname ?: ""}")
    }

    fun getVpnServer() : String {
        // Only the in-memory quickServer field is checked here. A quick server that is stored but
        // not yet loaded through getQuickServer is not considered.
        quickServer?.let {
            // A non-default quick server wins. A quick server marked as default defers to
            // getBestLocation.
            return if (!it.isDefaultServer)
                it.hostname!!
            else
                getBestLocation()
        }
        // A saved server with id -1 also defers to getBestLocation. Any other saved server
        // supplies its hostname, or "" if the hostname is null.
        if (getServer().id != -1)
            return getServer().hostname ?: ""
        else
            return getBestLocation()
    }

    fun getBestLocation(): String {
        // The fallback hostname comes from the cached configuration if it is non-empty, otherwise
        // from default_vpn_hostname, otherwise "". It is computed before the closest server is
        // checked.
        val location = getConfiguration().defaultLocation?.hostname?.takeIf { it.isNotEmpty() }
                ?: Preferences.get("default_vpn_hostname") ?: ""
        val closest = closestServer
        if (closest != null) {
            closest.hostname?.let {
                return it
            }
        } else {
            // On the first call, the closest server is computed synchronously on the calling
            // thread. If that yields no hostname, the configuration fallback is returned.
            closestServer = AppUtil.getClosestServer()
            closestServer?.hostname?.let {
                return it
            }
        }
        return location
    }

    fun checkBestLocation() {
        // Runs on the IO dispatcher, so pinging and the closest-server lookup stay off the
        // caller's thread.
        AppScope.get().launch(Dispatchers.IO) {
            if (closestServer != null) {
                // An existing choice is left alone while the VPN is connected.
                if (MyApplication.isVpnConnected) return@launch

                try {
                    // The closest server is recomputed when pingServer, called with 3000, returns
                    // more than 2000, or when the ping throws.
                    if (PingRepository.instance.pingServer(closestServer!!, 3000) > 2000)
                        closestServer = AppUtil.getClosestServer(true)
                } catch (e: Exception) {
                    closestServer = AppUtil.getClosestServer(true)
                }
            } else {
                // With no closest server yet, one is computed, passing true only when the VPN is
                // not connected.
                closestServer = AppUtil.getClosestServer(!MyApplication.isVpnConnected)
            }
        }
    }

    fun isClosestServerMultihop(entry: Boolean) : Boolean {
        if (closestServer == null)
            closestServer = AppUtil.getClosestServer()

        return if (entry)
            // If no closest server can be found, the comparison with false fails, so both entry
            // and exit report false.
            closestServer?.skipMultihopIn == false
        else
            closestServer?.skipMultihopOut == false
    }

    fun getClosestServer() : VpnServer? {
        return closestServer
    }

    fun acknowledgingPurchase(purchase: Purchase) {
        Preferences.save("ACKNOWLEDGING_PURCHASE", purchase.originalJson)
    }

    fun getAcknowledgingPurchase(): Purchase? {
        val subscriptionFromString = Preferences.get("ACKNOWLEDGING_PURCHASE")
        try {
            // This mirrors getSubmittingPurchase: a missing key or unparseable JSON gives null.
            return Purchase(subscriptionFromString!!, "")
        } catch (_: Exception) {
            return null
        }
    }

    fun clearAcknowledgingPurchase() {
        Preferences.clear("ACKNOWLEDGING_PURCHASE")
    }

    fun getPaidLocations() : Int  {
        // Returns the stored count, or 75 when none has been saved.
        return Preferences.get("PAID_LOCATIONS", 75)
    }

    fun savePaidLocations(value: Int)  {
        Preferences.save("PAID_LOCATIONS", value)
    }

    fun clearMessagesData(){
        // Both message caches are reset together with their keys, so getShownMessageIds and
        // getInbox return empty collections on their next calls.
        shownMessageIds = null
        inbox = null
        Preferences.clear("SHOWN_MESSAGE_IDS", "INBOX")
    }
}
