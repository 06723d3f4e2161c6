/*
 * Declares the Retrofit HTTP endpoints the app calls. Almost every method targets player_api.php
 * and sends username and password as query parameters. An action parameter picks what comes back,
 * either as typed models or as raw Gson JsonArray or JsonObject. postShortEpg sends the same kind
 * of fields form-encoded in a POST body. getClientUser uses a separate path and a single key
 * parameter. Each method only builds a Retrofit Call, and nothing goes over the network until the
 * caller executes or enqueues it.
 */
package app.core

import com.velbevel.devplayer.firebase.models.User
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.SingleEPGModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.models.UserAuthModelClass
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit generates the implementation at runtime through Retrofit.create, and every relative
 * path here resolves against that Retrofit instance's base URL. The same player_api.php path
 * serves different data depending on the action string, and only the Gson return type tells the
 * converter how to parse the reply.
 */
interface ApiService {

    /**
     * FormUrlEncoded puts the Field values into the request body instead of the URL. Retrofit
     * leaves out any Field or Query whose value is null, so a null stream_id simply drops that
     * parameter.
     */
    @FormUrlEncoded
    @POST("player_api.php")
    fun postShortEpg(
        @Field("username") username: String?,
        @Field("password") password: String?,
        @Field("action") action: String?,
        @Field("stream_id") stream_id: String?,
    ): Call<SingleEPGModel>?

    @GET("player_api.php")
    fun authenticate(
        @Query("username") username: String?,
        @Query("password") password: String?
    ): Call<UserAuthModelClass>?

    @GET("player_api.php")
    fun getActionData(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?
    ): Call<JsonArray>?

    @GET("player_api.php")
    fun getShortEpg(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
        @Query("stream_id") stream_id: String?
    ): Call<SingleEPGModel>?

    @GET("player_api.php")
    fun getShortEpgWithLimit(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
        @Query("stream_id") stream_id: String?,
        @Query("limit") limit: Int?,

        ): Call<SingleEPGModel>?

    @GET("clients/CLIENT_KEY_PLACEHOLDER")
    fun getClientUser(@Query("key") user_mac_address: String?): Call<User>?

    @GET("player_api.php")
    fun getVodInfo(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
        @Query("vod_id") vod_id: String?
    ): Call<JsonObject>?

    @GET("player_api.php")
    fun getSeriesInfo(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
        @Query("series_id") series_id: String
    ): Call<JsonObject>?

    @GET("player_api.php")
    fun getCategories(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?
    ): Call<ArrayList<CategoryModel>>?

    @GET("player_api.php")
    fun getStreams(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?
    ): Call<ArrayList<StreamDataModel>>?


}
