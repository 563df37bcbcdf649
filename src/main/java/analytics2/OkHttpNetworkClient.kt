/*
 * Implements NetworkClient with OkHttp. For each get or post, it derives a client carrying that
 * request's connect and read timeouts and builds an OkHttp request from the given headers, URL and
 * method. It then runs the request synchronously and wraps the outcome in a NetworkResponse.
 * Failures while sending or while reading the body are caught and returned as a NetworkResponse
 * holding the exception, not thrown.
 */
package analytics2

import network.NetworkClient
import network.NetworkRequest
import network.NetworkResponse
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

public class OkHttpNetworkClient(private val okHttpClient: OkHttpClient) :
    NetworkClient {

    private enum class HttpMethod {
        GET, POST
    }

    private fun execute(call: Call, request: NetworkRequest): NetworkResponse {
        // Only the call itself is guarded here: a failure to connect or send returns early with
        // the exception and skips the body read.
        val response: Response = try {
            call.execute()
        } catch (e: Exception) {
            return NetworkResponse(request, e)
        }

        return try {
            // use closes the response even when reading the body throws. That failure is also
            // returned as a response, and a missing body gives null.
            response.use {
                NetworkResponse(
                    request,
                    response.code,
                    response.headers.toMap(),
                    response.body?.string(),
                )
            }
        } catch (e: Exception) {
            NetworkResponse(request, e)
        }
    }

    /**
     * Derives a per-request client from the shared one, and newBuilder keeps the connection pool
     * and dispatcher. Values are milliseconds, so 5000 means five seconds.
     */
    private fun withTimeouts(client: OkHttpClient, request: NetworkRequest): OkHttpClient =
        client
            .newBuilder()
            .run {
                connectTimeout(request.connectTimeout, TimeUnit.MILLISECONDS)
                readTimeout(request.readTimeout, TimeUnit.MILLISECONDS)
                build()
            }

    private fun buildRequest(request: NetworkRequest, method: HttpMethod): Request =
        Request
            .Builder()
            .headers(request.headerFields.toHeaders())
            .url(request.url)
            .apply {
                when (method) {
                    HttpMethod.GET -> get()
                    HttpMethod.POST -> post(request.body.toRequestBody())
                }
            }
            .build()

    override fun get(networkRequest: NetworkRequest): NetworkResponse =
        withTimeouts(okHttpClient, networkRequest)
            .newCall(buildRequest(networkRequest, HttpMethod.GET))
            .let { call -> execute(call, networkRequest) }

    override fun post(networkRequest: NetworkRequest): NetworkResponse =
        withTimeouts(okHttpClient, networkRequest)
            .newCall(buildRequest(networkRequest, HttpMethod.POST))
            .let { call -> execute(call, networkRequest) }
}
