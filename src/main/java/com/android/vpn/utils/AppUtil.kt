/*
 * Groups the app's stateless helpers in the AppUtil singleton: local IPv4 listing, HTTP log lines,
 * locale, fonts, dialogs, widget refresh broadcasts, traffic text and IP or DNS-name checks.
 * Closest-server selection reads the current server list from ServersViewModel and the device
 * location from GeoIPViewModel, ranks servers with distanceTo, and writes the winner's hostname
 * into the automatic multihop rules it saves back through AppState. Both view-model values must be
 * filled before getClosestServer is called, or it returns null. The shared format field set up by
 * createNumberFormat is what getRepresentationTraffic uses to print gigabyte values.
 */
package com.android.vpn.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.location.Location
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.models.VpnServer
import com.android.vpn.models.responses.GeoIpResponse
import com.android.vpn.repositories.PingRepository
import com.android.vpn.viewmodels.GeoIPViewModel
import com.android.vpn.viewmodels.ServersViewModel
import com.android.vpn.widgets.ConnectionToggleWidgetProvider
import com.android.vpn.widgets.ConnectionToggleWithSettingsWidgetProvider
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.text.NumberFormat
import java.util.Locale
import retrofit2.Invocation
import retrofit2.http.Path
import okhttp3.Request
import okhttp3.Response

object AppUtil {
    @Throws(SocketException::class)
    fun getLocalIPs(): String? {
        var ips = ""
        val interfaces = NetworkInterface.getNetworkInterfaces()
        while (interfaces.hasMoreElements()) {
            val ni = interfaces.nextElement()
            val tun = ni.displayName
            // Interfaces are filtered by display name only, and a null name is skipped as well.
            if (tun == null || tun == "lo" || tun.startsWith("tun")
                || tun.startsWith("rmnet") || tun.startsWith("ipsec") || tun.startsWith("wg")
            ) {
                continue
            }

            // skip if ip array is null or empty
            if (ni.interfaceAddresses.isNullOrEmpty()) {
                continue
            }

            // get ipv4 only
            ni.interfaceAddresses.forEach {

                // skip if address or inetAddress is null
                if (it.address == null || it.address.hostAddress == null) {
                    // return@forEach leaves only this address's lambda, so the loop goes on to the
                    // next address.
                    return@forEach
                }

                // IPv6 addresses are dropped here.
                if (it.address is Inet4Address) {
                    ips += " ${
                        String.format(
                            Locale.ENGLISH, "%s/%d",
                            it.address.hostAddress, it.networkPrefixLength
                        )
                    }"
                }
            }
        }
        // Each entry was appended with a leading space, so trimming removes the one before the
        // first entry.
        ips = ips.trim()
        return if (ips.isEmpty()) null else ips
    }

    /**
     * Yields "" both when the package lookup fails and when versionName is null.
     */
    fun getVersion(context: Context): String {
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return pInfo.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    fun getInterceptorResponse(request: Request, response: Response, elapsedNanos: Long): String {
        try {
            // Retrofit tags the requests it builds with an Invocation. Without that tag,
            // logRequest is null, no arguments are collected and the route prints as "UNKNOWN".
            val invocation = request.tag(Invocation::class.java)
            val logRequest = invocation?.method()?.getAnnotation(
                APIUtil.LogRequest::class.java
            )
            val params = ArrayList<Any?>()
            // Method.parameters needs API 26, so older devices always log an empty argument list.
            // Only arguments whose parameter carries @Path are kept, in declared order. For (@Path
            // id, @Body body) called with (42, x), the log shows [42].
            if (logRequest?.showParams == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val methodParameters = invocation?.method()?.parameters ?: emptyArray()
                val arguments = invocation?.arguments()
                for (i in methodParameters.indices) {
                    val param = methodParameters[i]
                    val pathAnnotation = param.getAnnotation(Path::class.java)
                    if (pathAnnotation != null && arguments != null) {
                        val argument = arguments[i]
                        params.add(argument)
                    }
                }
            }
            return ("Response{protocol=" + response.protocol
                    + ", code=" + response.code
                    + ", method=" + request.method
                    + ", route=" + (logRequest?.route ?: "UNKNOWN")
                    + ", rt=" + (elapsedNanos / 1e6).toInt() + "ms"
                    + ", arguments=" + params + '}')
        } catch (e: Exception) {
        }
        // Any exception while building the line falls through to this fixed result.
        return "UNKNOWN"
    }

    /**
     * Shared by getRepresentationTraffic. Its English locale always uses '.' as the decimal mark.
     */
    internal var format: NumberFormat = createNumberFormat()

    /**
     * Returns metres from Location.distanceBetween, whose first result slot holds the distance.
     * Any missing coordinate gives Float.MAX_VALUE, so getClosestServer's strict comparison never
     * picks such a server.
     */
    fun distanceTo(server: VpnServer, geoIP: GeoIpResponse?): Float {
        val serverLat = if (server.geo != null) server.geo?.latitude else null
        val serverLon = if (server.geo != null) server.geo?.longitude else null
        val devLat = geoIP?.latitude
        val devLon = geoIP?.longitude
        val results = FloatArray(2)
        if (serverLat != null && serverLon != null && devLat != null && devLon != null) {
            Location.distanceBetween(serverLat, serverLon, devLat, devLon, results)
        } else {
            return Float.MAX_VALUE
        }
        return results[0]
    }

    /**
     * Keeps at most one fraction digit and drops trailing zeros: 2500/1024 = 2.44 prints as "2.4",
     * and 1.0 prints as "1".
     */
    fun createNumberFormat(): NumberFormat {
        val numberFormat: NumberFormat = NumberFormat.getInstance(Locale("en"))
        numberFormat.maximumFractionDigits = 1
        return numberFormat
    }

    /**
     * "pt_BR" becomes Locale("pt", "BR") and "en" becomes Locale("en"). The split needs text on
     * both sides of the first underscore, and any parts after a second underscore are ignored.
     */
    fun changeLocale(lang: String, resources: Resources) {
        val myLocale: Locale = if (lang.contains("_")) {
            val (first, second) = lang.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            Locale(first, second)
        } else {
            Locale(lang)
        }

        Locale.setDefault(myLocale)
        // A fresh Configuration is used, so only the locale is pushed to
        // resources.updateConfiguration.
        val config = Configuration()
        config.setLocale(myLocale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Picks the nearest eligible server or child to the device's geo-IP location. It then rewrites
     * the automatic multihop rules and persists them.
     */
    fun getClosestServer(checkPing: Boolean = false): VpnServer? {
        var bestServer: VpnServer? = null
        val servers = ServersViewModel.servers.value

        var distance = java.lang.Float.MAX_VALUE

        var geoIP = GeoIPViewModel.data.value
        // With no geo data yet, a new GeoIpResponse is used, so distances depend on its default
        // coordinates.
        if (geoIP == null) {
            geoIP = GeoIpResponse()
        }

        if (servers == null || servers.isEmpty()) {
            return bestServer
        }

        // Only an explicit isConnected == false goes on. Null or true returns null before the
        // multihop rules are touched.
        if (geoIP.isConnected != false) {
            return null
        }

        // iterate servers to check who is the closest
        for (server in servers) {
            // check if server is available
            if (!server.isAvailable
                || server.isStream
                || (AppState.getUser().canUseMultihop && (server.skipMultihopIn || server.skipMultihopOut)) || server.noBest
            ) {
                continue
            }

            // measure distance to the server
            val diff = distanceTo(server, geoIP)
            // Strict < keeps the earlier of two equal distances. With checkPing, a closer
            // candidate wins only if its ping, given a 3000 timeout, returns under 2000. A ping
            // exception simply leaves the candidate out, and each ping runs inline within this
            // loop.
            if (diff < distance) {
                if (checkPing) {
                    try {
                        if (PingRepository.instance.pingServer(server, 3000) < 2000) {
                            distance = diff
                            bestServer = server
                        }
                    } catch (ignored: Exception) {
                    }
                } else {
                    distance = diff
                    bestServer = server
                }
            }

            // check children
            for (child in server.children ?: emptyList()) {
                val childDiff = distanceTo(child, geoIP)
                if (childDiff < distance) {
                    if (checkPing) {
                        try {
                            if (PingRepository.instance.pingServer(child, 3000) < 2000) {
                                distance = childDiff
                                bestServer = child
                            }
                        } catch (ignored: Exception) {
                        }
                    } else {
                        distance = childDiff
                        bestServer = child
                    }
                }
            }
        }

        // handle multihop
        val multihops = AppState.getMultihop()
        for (rule in multihops) {
            // Rules whose entry id is -1 mean "best server". They take the winner's hostname, or
            // keep their old one when no server was found.
            if (rule.entryId != null && rule.entryId == -1) {
                rule.hostname = bestServer?.hostname ?: rule.hostname
            }

            if (rule.exitServer != null && rule.exitServer?.id == -1) {
                rule.exitServer?.hostname = bestServer?.hostname ?: rule.exitServer?.hostname
            }
        }

        // The rules are saved even when nothing changed.
        AppState.saveMultihop(multihops)
        return bestServer
    }

    /**
     * Lines are concatenated without separators, so "a\nb" reads back as "ab". A null filename or
     * a missing asset returns null.
     */
    fun readFromAssets(context: Context, filename: String?): String? {
        try {
            val reader =
                BufferedReader(InputStreamReader(context.assets.open(filename!!)))

            // do reading, usually loop until end of file reading
            val sb = StringBuilder()
            var mLine = reader.readLine()
            while (mLine != null) {
                sb.append(mLine) // process line
                mLine = reader.readLine()
            }
            reader.close()
            return sb.toString()
        } catch (e: Exception) {
        }
        return null
    }

    // use correct font
    fun setCustomFont(view: TextView, context: Context, attrs: AttributeSet) {
        // Loads assets/fonts/<customFont> from the AppButton_customFont attribute. When the
        // attribute is absent or the file fails to load, the view's typeface is reset to null. The
        // TypedArray is recycled on both paths.
        val a = context.obtainStyledAttributes(attrs, R.styleable.AppButton)
        val customFont = a.getString(R.styleable.AppButton_customFont)
        var tf: Typeface? = null
        try {
            tf = Typeface.createFromAsset(context.assets, "fonts/${customFont!!}")
        } catch (e: Exception) {
            Log.e("", "Unable to load typeface: ${e.message}")
            view.typeface = null
            a.recycle()
            return
        }
        view.typeface = tf
        a.recycle()
    }

    fun showError(msg: String) {
        var act: Activity? = null
        // The message is shown only while the weakly held top activity is alive, not finishing and
        // not destroyed; otherwise it is silently dropped. Since it builds a dialog, it must be
        // called on the UI thread.
        if (MyApplication.topActivity != null) {
            act = MyApplication.topActivity?.get()
            if (act != null && !act.isFinishing && !act.isDestroyed) {
                val dialog = AlertDialog.Builder(act)
                    .setTitle(MyApplication.get().getString(R.string.app_name))
                    .setMessage(msg)
                    .setCancelable(true)
                    .setPositiveButton(
                        MyApplication.get().getString(R.string.Common_OK)
                    ) { di: DialogInterface, _: Int -> di.dismiss() }
                    .show()
            }
        }
    }

    fun isTablet(context: Context): Boolean {
        // LARGE and XLARGE size classes both pass, because XLARGE has the larger numeric value.
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    // Notify the widgets about the VPN state
    fun updateWidgets(isVpnConnected: Boolean) {
        // Sends an explicit broadcast to each provider class, using action "refresh_action" and
        // the "isVpnConnected" extra. The receivers must read these same keys.
        val widgetClasses = arrayOf<Class<*>>(
            ConnectionToggleWidgetProvider::class.java,
            ConnectionToggleWithSettingsWidgetProvider::class.java
        )
        for (widgetClass in widgetClasses) {
            val intent = Intent(MyApplication.get(), widgetClass)
                .putExtra("isVpnConnected", isVpnConnected)
            intent.action = "refresh_action"
            MyApplication.get().sendBroadcast(intent)
        }
    }

    /**
     * The value is in megabytes. Below 1024 it prints as an integer with the MB suffix, e.g. 512
     * gives "512" plus MB. From 1024 up it is divided by 1024 and printed through format, e.g.
     * 1536 gives "1.5" plus GB.
     */
    fun getRepresentationTraffic(context: Context, value: Int): String {
        return if (value < 1024) {
            String.format(
                "%s%s",
                value,
                context.getString(R.string.TrafficRuler_MB)
            )
        } else {
            String.format(
                "%s%s", format.format(value / 1024f), context.getString(
                    R.string.TrafficRuler_GB
                )
            )
        }
    }

    fun isIPv6(ip: String): Boolean {
        try {
            val inet = InetAddress.getByName(ip)
            return inet is Inet6Address
        } catch (ignored: Exception) {
        }
        return false
    }

    /**
     * Requires a total length of 1–253 with an optional trailing dot, and at least two labels of
     * 1–63 letters, digits, hyphens or underscores. A label may not start or end with a hyphen,
     * and may have an underscore only as its first character. So "_dmarc.example.com" matches,
     * while "a_b.com" and "localhost" do not.
     */
    private const val VALID_DOMAIN_PATTERN = "^(?=.{1,253}\\.?$)(?:(?!-|[^.]+_)[A-Za-z0-9-_]{1,63}(?<!-)(?:\\.|$)){2,}$"

    /**
     * Validate dns name
     *
     * @param dnsName dns hostname
     * @return true if dns name is valid, otherwise false
     */
    fun isValidDNSName(dnsName: String): Boolean {
        // The regex is compiled anew on each call.
        return Regex(VALID_DOMAIN_PATTERN).matches(dnsName)
    }
}
