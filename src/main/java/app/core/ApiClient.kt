package app.core

import java.util.concurrent.TimeUnit

/**
 * Each create call builds a fresh HTTP client, but all of them share the single loggingInterceptor
 * instance below.
 */
object ApiClient {

    val loggingInterceptor = ad.a_2().apply {
        b = ad.a_2.a_3.BODY
    }

    fun createService(baseUrl: String?): XtreamApi? {
        val httpClient = createHttpClient()

        val builder = dd.a0_2.b_2()
        builder.a(baseUrl ?: "")
        builder.b = httpClient
        builder.d.add(ed.a_2(k9.h_2()))
        return builder.b().b(XtreamApi::class.java)
    }

    fun createRetrofit(baseUrl: String?): dd.a0_2 {
        val httpClient = createHttpClient()

        val builder = dd.a0_2.b_2()
        builder.a(baseUrl ?: "")
        builder.b = httpClient
        builder.d.add(ed.a_2(k9.h_2()))
        return builder.b()
    }

    /**
     * Both timing calls on the builder pass one minute.
     */
    fun createHttpClient(): mc.c0_2 {
        val builder = mc.c0_2.a_2()
        builder.b(1, TimeUnit.MINUTES)
        builder.d(1, TimeUnit.MINUTES)
        builder.a(loggingInterceptor)
        return mc.c0_2(builder)
    }
}
