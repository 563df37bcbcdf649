/*
 * Decorates a Retrofit Call so that asynchronous results are normalized: successful responses pass
 * through, while non-2xx responses and transport errors both reach onFailure as ApiException. The
 * other methods forward to the delegate, and callbacks receive this wrapper rather than the inner
 * call.
 */
package app.network

import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import okhttp3.Request
import java.io.IOException

class RetrofitCall<T>(private val delegate: Call<T>, private val retrofit: Retrofit) : Call<T> {
    /**
     * Synchronous execution is not translated: a non-2xx Response is returned as is, and
     * exceptions propagate unwrapped.
     */
    override fun execute(): Response<T> {
        return delegate.execute()
    }

    override fun enqueue(callback: Callback<T>) {
        delegate.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    callback.onResponse(this@RetrofitCall, response)
                } else {
                    val exception = ApiException.fromResponse(response, retrofit)
                    callback.onFailure(this@RetrofitCall, exception)
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                val exception = when (t) {
                    is IOException -> ApiException.createNetwork(t, retrofit)
                    else -> ApiException.createUnexpected(t, retrofit)
                }

                callback.onFailure(this@RetrofitCall, exception)
            }
        })
    }

    override fun isExecuted(): Boolean {
        return delegate.isExecuted
    }

    override fun clone(): Call<T> {
        // Clones the delegate and wraps it again, so the cloned call keeps the error mapping.
        return RetrofitCall(delegate.clone(), retrofit)
    }

    override fun cancel() {
        delegate.cancel()
    }

    override fun isCanceled(): Boolean {
        return delegate.isCanceled
    }

    override fun request(): Request {
        return delegate.request()
    }

    override fun timeout(): Timeout {
        return delegate.timeout()
    }
}
