package com.android.vpn.repositories

import com.android.vpn.AppState
import com.android.vpn.Constants
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.WireGuardAuthResponse
import com.android.vpn.models.wrappers.WireGuardAuthWrapper
import com.android.vpn.retrofit.NetworkClientModule
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.utils.APIUtil
import com.android.vpn.utils.AppLogger
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The WireGuard REST API of a VPN gateway (POST /v1.0.0/accessToken, /connect and /disconnect on
 * https://<gateway ip>:<Constants.WG_PORT>). The gateway is addressed by IP, so its certificate is
 * checked against the private trust anchors (certs.private leaves) and not against the host name.
 */
class WireGuardRepository : BaseRepository() {
    private var sslClient: OkHttpClient? = null
    private var clientLeaves: List<String>? = null

    /**
     * The client is rebuilt when the trusted leaves changed since it was built, for example after
     * the network settings were fetched for the first time.
     */
    private fun getClient(): OkHttpClient {
        val leaves = ArrayList(Constants.LEAVES.ifEmpty { AppState.getLeaves() })
        val client = sslClient
        if (client != null && leaves == clientLeaves) {
            return client
        }

        // The servers repository's client (User-Agent, logging), trusting today's leaves, for any host name
        VpnServersRepository.instance().initClients()
        val sslContext = NetworkClientModule.getSSLContext()
        val newClient = VpnServersRepository.instance().sslClient!!.newBuilder()
            .sslSocketFactory(sslContext.first.socketFactory, sslContext.second)
            .hostnameVerifier { _, _ -> true }
            .build()

        sslClient = newClient
        clientLeaves = leaves
        return newClient
    }

    /**
     * An IPv6 gateway is put in brackets, so "2001:db8::1" gives "https://[2001:db8::1]:432".
     */
    private fun getService(serverIp: String): APIUtil.APIService {
        val host = if (serverIp.contains(":") && !serverIp.startsWith("[")) "[$serverIp]" else serverIp
        val url = "https://$host:${Constants.WG_PORT}"
        return RetrofitServiceFactory.instance().getCustom(getClient(), url, false)
    }

    /**
     * Requests an access token, with the account credentials or with a stale token in
     * authWrapper.accessToken. The listener gets the token, or null data and the error.
     * T lets callers type their listener as APIResponse<String> or APIResponse<String?>.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : String?> getWireGuardAccessToken(
        serverIp: String,
        authWrapper: WireGuardAuthWrapper,
        listener: APIResponse<T>
    ) {
        val call = try {
            getService(serverIp).getWireGuardToken(authWrapper)
        } catch (e: Exception) {
            AppLogger.e("WireGuardRepository", "Access token request not sent: ${e.message}")
            listener.onResponse(ResponseWrapper(null, getError(e, e.message)))
            return
        }
        send(call, listener as APIResponse<String?>)
    }

    /**
     * Sends the public key (and caps) and gets the tunnel parameters. An HTTP error reaches the
     * listener with its status in error.code (401 bad token, 403 forbidden, 410 WireGuard gone).
     */
    fun authenticate(
        serverIp: String,
        authWrapper: WireGuardAuthWrapper,
        listener: APIResponse<WireGuardAuthResponse?>
    ) {
        val call = try {
            getService(serverIp).authWireGuard(authWrapper)
        } catch (e: Exception) {
            AppLogger.e("WireGuardRepository", "Connect request not sent: ${e.message}")
            listener.onResponse(ResponseWrapper(null, getError(e, e.message)))
            return
        }
        send(call, listener)
    }

    /** Sends [call]; the listener gets the body, or null data and the error. */
    private fun <T> send(call: Call<T>, listener: APIResponse<T?>) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    listener.onResponse(ResponseWrapper(response.body(), null))
                } else {
                    listener.onResponse(ResponseWrapper(null, getError(response)))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                listener.onResponse(ResponseWrapper(null, getError(t, t.message)))
            }
        })
    }

    /**
     * Ends the session named by authWrapper.sessionToken. The answer is only logged.
     */
    fun logout(serverIp: String, authWrapper: WireGuardAuthWrapper) {
        val call = try {
            getService(serverIp).logoutWireGuard(authWrapper)
        } catch (e: Exception) {
            AppLogger.e("WireGuardRepository", "Disconnect request not sent: ${e.message}")
            return
        }
        call.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                AppLogger.i("WireGuardRepository", "Disconnect answered ${response.code()}")
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                AppLogger.i("WireGuardRepository", "Disconnect failed: ${t.message}")
            }
        })
    }

    /**
     * These requests have no endpoint-check retry, so these hooks do nothing.
     */
    override fun onOnlineChecked() {}

    override fun reachedEndOfList(error: String) {}

    companion object {
        private var repo: WireGuardRepository? = null

        fun instance(): WireGuardRepository {
            if (repo == null) repo = WireGuardRepository()
            return repo!!
        }
    }
}
