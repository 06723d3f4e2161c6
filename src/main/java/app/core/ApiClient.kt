/*
 * Builds Retrofit clients that parse JSON with Gson over OkHttp. Both factory methods build a new
 * OkHttpClient through createHttpClient on every call, and all of those clients share the one
 * logging interceptor held below.
 */
package app.core

import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {

    /**
     * At level NONE the interceptor passes traffic through without logging it. Every client built
     * here holds this same instance, so changing its level changes logging for all of them at
     * once.
     */
    val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
    }

    fun createService(baseUrl: String?): ApiService? {
        val httpClient = createHttpClient()

        val builder = Retrofit.Builder()
        builder.baseUrl(baseUrl ?: "")
        builder.client(httpClient)
        builder.addConverterFactory(GsonConverterFactory.create(Gson()))
        return builder.build().create(ApiService::class.java)
    }

    fun createRetrofit(baseUrl: String?): Retrofit {
        val httpClient = createHttpClient()

        val builder = Retrofit.Builder()
        builder.baseUrl(baseUrl ?: "")
        builder.client(httpClient)
        builder.addConverterFactory(GsonConverterFactory.create(Gson()))
        return builder.build()
    }

    fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // Connect and read timeouts are each one minute. The write timeout is left at OkHttp's
        // default.
        builder.connectTimeout(1, TimeUnit.MINUTES)
        builder.readTimeout(1, TimeUnit.MINUTES)
        builder.addInterceptor(loggingInterceptor)
        return builder.build()
    }
}
