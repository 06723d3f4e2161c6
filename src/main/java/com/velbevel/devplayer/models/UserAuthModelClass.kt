package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

/**
 * The login reply of player_api.php. Gson leaves a part null when its key is absent.
 */
class UserAuthModelClass {
    @SerializedName("user_info")
    var userInfo: UserInfo? = null

    @SerializedName("server_info")
    var serverInfo: ServerInfo? = null

    /** auth is 1 when the credentials were accepted; exp_date is a Unix time in seconds. */
    class UserInfo {
        @SerializedName("auth")
        var auth: Int = 0

        @SerializedName("status")
        var status: String? = null

        @SerializedName("username")
        var username: String? = null

        @SerializedName("password")
        var password: String? = null

        @SerializedName("exp_date")
        var expDate: String? = null

        @SerializedName("is_trial")
        var isTrial: String? = null

        @SerializedName("active_cons")
        var activeCons: String? = null

        @SerializedName("created_at")
        var createdAt: String? = null

        @SerializedName("max_connections")
        var maxConnections: String? = null
    }

    class ServerInfo {
        @SerializedName("url")
        var url: String? = null

        @SerializedName("port")
        var port: String? = null
    }
}
