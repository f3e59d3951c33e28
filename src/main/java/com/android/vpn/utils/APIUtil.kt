package com.android.vpn.utils

import com.android.vpn.models.HostnameIp
import com.android.vpn.models.VpnServer
import com.android.vpn.models.responses.BandwidthResponse
import com.android.vpn.models.responses.ConfigurationResponse
import com.android.vpn.models.responses.DNSCategory
import com.android.vpn.models.responses.FaqResponse
import com.android.vpn.models.responses.FreePlanResponse
import com.android.vpn.models.responses.GeoIpResponse
import com.android.vpn.models.responses.LoginResponse
import com.android.vpn.models.responses.MessageResponse
import com.android.vpn.models.responses.PinResponse
import com.android.vpn.models.responses.UserResponse
import com.android.vpn.models.responses.WireGuardAuthResponse
import com.android.vpn.models.wrappers.DNSFilterWrapper
import com.android.vpn.models.wrappers.EmailWrapper
import com.android.vpn.models.wrappers.InAppSubscription
import com.android.vpn.models.wrappers.LoginWrapper
import com.android.vpn.models.wrappers.MultihopWrapper
import com.android.vpn.models.wrappers.TicketWrapper
import com.android.vpn.models.wrappers.UserIdentifierWrapper
import com.android.vpn.models.wrappers.WireGuardAuthWrapper

import java.util.HashMap

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Utility class for API
 */
object APIUtil {

    // API paths and headers

    const val SETTINGS_CHECKOUT = "/v1/settings/checkout"
    const val SETTINGS_NETWORK = "/v1/settings/network"
    /**
     * Used by both the GET and the POST extend-free-plan calls below. It must stay a compile-time
     * constant because annotation arguments accept only constants.
     */
    const val EXTEND_FREE_PLAN_PATH = "/v2/user/extend"
    const val TOKEN_HEADER = "X-Token"

    val RETRY_LIMIT = 5
    val REPEAT_LIMIT = 2

    interface APIService {

        //region User Section

        /**
         * Get user information
         *
         */
        @LogRequest(route = "USER_INFO_PATH")
        @GET("/v2/user")
        @Headers("Connection: Close")
        fun getUser(@Header(TOKEN_HEADER) token: String): Call<UserResponse>


        /**
         * Create user
         *
         *
         * @param userIdentifierWrapper a [UserIdentifierWrapper] object that represents user identifier
         */
        @LogRequest(route = "CREATE_USER_PATH")
        @Headers("Connection: Close")
        @POST("/{path}")
        fun createUser(@Path("path", encoded = true) path: String, @Body userIdentifierWrapper: UserIdentifierWrapper): Call<Any>


        /**
         * Get free plan for user
         *
         *
         * @return a [FreePlanResponse] object that represents remote Free Plan
         */
        @LogRequest(route = "FREE_PLAN_PATH")
        @GET("/v2/user/create")
        @Headers("Connection: Close")
        fun getFreePlan(): Call<FreePlanResponse>

        /**
         * Get user bandwidth
         *
         *
         * @return a [BandwidthResponse] object that represents user bandwidth
         */
        @LogRequest(route = "BANDWIDTH_PATH")
        @GET("/v2/user/bandwidth")
        @Headers("Connection: Close")
        fun getBandwidth(@Header(TOKEN_HEADER) token: String): Call<BandwidthResponse>

        //endregion

        //region VPN Section

        /**
         * Check if endpoint is online
         *
         *
         * @param host a [String] that represents the host to check
         */
        @LogRequest(route = "ONLINE_PATH")
        @GET("/online")
        fun endpointOnlineCheck(@Header("Host") host: String): Call<Void>

        /**
         * Get ip
         *
         *
         * @return a [GeoIpResponse] object that represents ip address
         */
        @LogRequest(route = "GEO_IP_PATH")
        @GET("/ip")
        fun getGeoIp(): Call<GeoIpResponse>

        /**
         * Get vpn ip
         *
         *
         * @return a [GeoIpResponse] object that represents vpn ip address
         */
        @LogRequest(route = "GEO_IP_VPN_PATH")
        @GET("/geoip")
        fun getGeoIpVPN(): Call<GeoIpResponse>

        /**
         * Get Suggestions
         *
         *
         * @return a [List] of [Any] that represents suggestions
         */
        @LogRequest(route = "SUGGESTIONS_PATH")
        @GET("/suggestions")
        fun getSuggestions(
            @Query("q") query: String,
            @Query("segment") segment: String,
            @Query("partner") partner: String,
            @Query("format") format: String
        ): Call<List<Any>>

        /**
         * Get network
         *
         * @param path a [String] object that represents the network path to load servers from
         */
        @LogRequest(route = "NETWORK_PATH", showParams = true)
        @GET("/{path}")
        @Headers("Connection: Close")
        fun getNetwork(@Path("path", encoded = true) path: String, @Header(TOKEN_HEADER) token: String?):
                Call<List<VpnServer>>

        /**
         * Lookup servers
         *
         * @param locale a [String] that represents the locale
         */
        @LogRequest(route = "LOOKUP_PATH")
        @GET("/v3/network/lookup/{locale}")
        @Headers("Connection: Close")
        fun getLookup(@Header(TOKEN_HEADER) token: String, @Path("locale") locale: String): Call<List<VpnServer>>


        //endregion

        //region Authentication Section

        /**
         * User login
         *
         *
         * @param logInBody a [LoginWrapper] object that represents user log in information
         */
        @LogRequest(route = "LOGIN_PATH")
        @Headers("Connection: Close")
        @POST("/v1/login")
        fun login(@Header("X-Auth") authHeader: String, @Body logInBody: LoginWrapper): Call<LoginResponse>


        /**
         * Token Log in
         *
         *
         * @param token an [HashMap] object that represents token to log in with
         */
        @LogRequest(route = "TOKEN_LOGIN_PATH")
        @POST("/v1/login/token")
        @Headers("Connection: Close")
        fun tokenLogin(@Body token: HashMap<String, String>): Call<LoginResponse>

        /**
         * Refresh token.
         *
         *
         * @param token2 a [HashMap] object that represents refresh parameters
         */
        @LogRequest(route = "REFRESH_TOKEN_PATH")
        @POST("/v1/access-token/refresh")
        @Headers("Connection: Close")
        fun refreshToken(@Header(TOKEN_HEADER) token: String, @Body token2: HashMap<String, String>): Call<Map<String, String>>


        /**
         * Get DNS categories
         *
         */
        @LogRequest(route = "DNS_CATEGORIES_PATH")
        @GET("/categorization/categories.json")
        @Headers("Connection: Close")
        fun getDNSCategories(): Call<List<DNSCategory>>


        //endregion

        //region Message Section

        /**
         * Get user inbox
         *
         *
         * @return a [List] of [MessageResponse] that represents user messages
         */
        @LogRequest(route = "INBOX_PATH")
        @GET("/v1/messages")
        @Headers("Connection: Close")
        fun getInbox(@Header(TOKEN_HEADER) token: String): Call<List<MessageResponse>>

        /**
         * Get message details
         *
         *
         * @param id a [String] object that represents message id
         * @return a [MessageResponse] that represents the message
         */
        @LogRequest(route = "MESSAGE_DETAILS_PATH", showParams = true)
        @GET("/v1/messages/{id}/{locale}")
        @Headers("Connection: Close")
        fun getMessageDetails(@Header(TOKEN_HEADER) token: String, @Path("id") id: String, @Path("locale") locale: String): Call<MessageResponse>


        /**
         * Mark specific message as read
         *
         *
         * @param id a [String] object that represents message id
         */
        @LogRequest(route = "MESSAGE_PUT_PATH", showParams = true)
        @PUT("/v1/messages/{id}")
        @Headers("Connection: Close")
        fun markMessageRead(@Header(TOKEN_HEADER) token: String, @Path("id") id: String): Call<Any>

        /**
         * Mark specific message as opened
         *
         *
         * @param id a [String] object that represents message id
         */
        @LogRequest(route = "MESSAGE_OPENED_PATH", showParams = true)
        @PUT("/v1/messages/{id}/opened")
        @Headers("Connection: Close")
        fun markMessageOpened(@Header(TOKEN_HEADER) token: String, @Path("id") id: String): Call<Any>

        /**
         * Delete specific message
         *
         *
         * @param id a [String] object that represents message id
         */
        @LogRequest(route = "MESSAGE_DELETE_PATH", showParams = true)
        @DELETE("/v1/messages/{id}")
        @Headers("Connection: Close")
        fun deleteMessage(@Header(TOKEN_HEADER) token:String, @Path("id") id: String): Call<Any>

        /**
         * Delete user account
         */
        @LogRequest(route = "MESSAGE_DELETE_ACCOUNT", showParams = true)
        @DELETE("/v2/user")
        @Headers("Connection: Close")
        fun deleteAccount(@Header(TOKEN_HEADER) token: String): Call<Any>

        //endregion

        // region Purchase Section

        /**
         * Submit a new purchase
         *
         *
         * @param purchase an [HashMap] object that represents purchase information to store
         */
        @LogRequest(route = "PURCHASE_PATH")
        @POST("/v2/user/purchase")
        @Headers("Connection: Close")
        fun submitPurchase(@Header(TOKEN_HEADER) token: String, @Body purchase: HashMap<String, Any?>): Call<Any>


        /**
         * Restore a purchase
         *
         *
         * @param purchase an [HashMap] object that represents purchase information to restore
         */
        @LogRequest(route = "RESTORE_PATH")
        @POST("/v2/purchase/restore")
        @Headers("Connection: Close")
        fun restorePurchase(@Body purchase: HashMap<String, Any?>): Call<Any>


        /**
         * Extend free plan
         */
        @LogRequest(route = "EXTEND_FREE_PLAN_PATH")
        @GET(EXTEND_FREE_PLAN_PATH)
        @Headers("Connection: Close")
        fun getExtendFreePlan(@Header(TOKEN_HEADER) token: String): Call<FreePlanResponse>

        /**
         * Extend free user
         */
        @LogRequest(route = "EXTEND_FREE_PLAN_PATH")
        @POST(EXTEND_FREE_PLAN_PATH)
        @Headers("Connection: Close")
        fun extendFreeUser(@Header(TOKEN_HEADER) token: String): Call<Any>

        // endregion

        /**
         * Migrate user
         *
         *
         * @param locale a [String] that represents the language
         */
        @LogRequest(route = "MIGRATE_USER", showParams = true)
        @POST("/v2/user/migrate/{language}")
        @Headers("Connection: Close")
        fun migrateUser(@Header(TOKEN_HEADER) token: String, @Path("language") locale: String): Call<Any>


        /**
         * Set user credentials
         *
         *
         * @param params: an [HashMap] of [String] objects that represents credentials info
         *
         */
        @LogRequest(route = "SET_CREDENTIALS", showParams = true)
        @POST("/v2/user/credentials")
        @Headers("Connection: Close")
        fun setCredentials(@Header(TOKEN_HEADER) token: String, @Body params: HashMap<String, String>): Call<Any>

        /**
         * Get user email
         *
         */
        @LogRequest(route = "USER_MAIL_PATH")
        @GET("/v1/user/email")
        @Headers("Connection: Close")
        fun getUserMail(@Header(TOKEN_HEADER) token: String): Call<EmailWrapper>


        //region User Section

        /**
         * Get configuration
         *
         * @return a [ConfigurationResponse] that represents user config
         */
        @LogRequest(route = "CONFIGURATION_PATH")
        @GET("/v3/configuration/{locale}")
        @Headers("Connection: Close")
        fun getConfiguration(@Header(TOKEN_HEADER) token: String, @Path("locale") locale: String): Call<ConfigurationResponse>

        /**
         * enable DNS filter
         */
        @LogRequest(route = "ENABLE_DNS_FILTER_PATH")
        @POST("/filter")
        @Headers("Connection: Close")
        fun enableDNSFilter(@Body dnsFilterWrapper: DNSFilterWrapper): Call<Any>

        /**
         * logout WireGuard
         */
        @LogRequest(route = "WIREGUARD_LOGOUT_PATH")
        @POST("/v1.0.0/disconnect")
        @Headers("Connection: Close")
        fun logoutWireGuard(@Body data: WireGuardAuthWrapper): Call<Void>

        /**
         * Resolve Url IP
         *
         * @param value a [String] that represents the url to resolve
         */
        @LogRequest(route = "RESOLVE_URL_PATH", showParams = true)
        @GET("/v2/network/resolve/{url}")
        @Headers("Connection: Close")
        fun resolveUrlIP(@Path("url") value: String): Call<HostnameIp>

        /**
         * WireGuard Token
         */
        @LogRequest(route = "WIREGUARD_TOKEN_PATH")
        @POST("/v1.0.0/accessToken")
        @Headers("Connection: Close")
        fun getWireGuardToken(@Body params: WireGuardAuthWrapper): Call<String>

        /**
         * WireGuard auth
         */
        @LogRequest(route = "WIREGUARD_AUTH_PATH")
        @POST("/v1.0.0/connect")
        @Headers("Connection: Close")
        fun authWireGuard(@Body params: WireGuardAuthWrapper): Call<WireGuardAuthResponse>

        /**
         * Redirect Multihop
         */
        @LogRequest(route = "REDIRECT_MULTIHOP_PATH")
        @POST("/redirect")
        @Headers("Connection: Close")
        fun redirectMultihop(@Body data: MultihopWrapper): Call<Any>

        /**
         * A GET that carries only the token header and sends no body.
         */
        @LogRequest(route = "LOGOUT_PATH")
        @GET("/v1/user/logout")
        @Headers("Connection: Close")
        fun logout(@Header(TOKEN_HEADER) token: String): Call<Any>

        /**
         * Request the base url as plain text
         */
        @LogRequest(route = "NO_PATH")
        @GET(".")
        @Headers("Content-Type: text/plain")
        fun noPath(): Call<String>

        /**
         * Sent without a token header and without "Connection: Close", so its connection may be
         * reused.
         */
        @LogRequest(route = "UPDATE_APK")
        @GET("/v1/update/apk")
        fun updateApk(): Call<Any>

        /**
         * Check a job status
         */
        @LogRequest(route = "CHECK_JOB_STATUS_PATH", showParams = false)
        @GET("/{path}")
        fun checkJobStatus(@Path("path", encoded = true) path: String): Call<Any>

        /**
         * Delete a job
         *
         * @param path a [String] that represents the job path
         */
        @LogRequest(route = "DELETE_JOB_PATH", showParams = false)
        @DELETE("/{path}")
        fun deleteJob(@Path("path", encoded = true) path: String):  Call<Any>

        //endregion

        @LogRequest(route = "CHECKOUT_PATH", showParams = false)
        @GET(APIUtil.SETTINGS_CHECKOUT)
        fun getCheckoutDetails() : Call<InAppSubscription>
    }

    //contact support api service

    interface ContactSupportService {
        /**
         * The ticket travels in the body alone, and no X-Token header is added to this request.
         */
        @LogRequest(route = "SUPPORT_TICKET_PATH")
        @POST("/api/v1/support/ticket")
        @Headers("Connection: Close")
        fun sendTicket(@Body ticketBody: TicketWrapper): Call<Any>
    }

    // AndroidTV Service
    interface TVService {
        /**
         * Both TV calls send a map as the body and read the same PinResponse type. Neither adds a
         * token header.
         */
        @LogRequest(route = "GET_PIN_PATH")
        @POST("/api/public/tv/request")
        @Headers("Connection: Close")
        fun getPin(@Body params: HashMap<String, String>): Call<PinResponse>

        @LogRequest(route = "GET_TOKEN_PATH")
        @POST("/api/public/tv/check")
        @Headers("Connection: Close")
        fun getToken(@Body params: HashMap<String, String>): Call<PinResponse>

        /**
         * lang fills a single path segment. Because encoded is false, Retrofit percent-encodes it,
         * so a "/" becomes %2F rather than a new segment.
         */
        @LogRequest(route = "GET_FAQ_PATH")
        @GET("/{lang}/software/android/faq.json")
        @Headers("Connection: Close")
        fun getFaq(@Path("lang") path: String): Call<List<FaqResponse>>
    }

    /**
     * Returns the Location header value, or null. Names are compared ignoring case, so "location"
     * and "Location" both match, and the first matching name wins.
     */
    fun getJobLocation(response: Response<Any>): String? {
        LogUtil.d("getJobLocation $response")
        for (headerKey: String in response.headers().names()) {
            if ("location".equals(headerKey, ignoreCase = true)) {
                return response.headers().get(headerKey)
            }
        }
        // Reached when no header name matches, including when there are no headers at all.
        return null
    }

    // marks a request with the route name used for logging
    @MustBeDocumented
    @kotlin.annotation.Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class LogRequest(val route: String, val showParams: Boolean = false)
}
