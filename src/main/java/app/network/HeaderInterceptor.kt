package app.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp interceptor that injects a single HTTP header ([name]: [value]) into every outgoing request.
 */
class HeaderInterceptor(private val name: String, private val value: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header replaces any existing value with this name rather than adding a second one.
        val request = chain.request().newBuilder()
                .header(name, value)
                .build()

        return chain.proceed(request)
    }
}
