/*
 * Retrofit adapter factory that claims only Call<T> return types and wraps each created Call in
 * RetrofitCall, so failures reach callbacks as ApiException. Other return types get null, which
 * lets Retrofit try its next factory, and a raw Call without a type argument is rejected.
 */
package app.network

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class CallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java) {
            return null
        }

        if (returnType !is ParameterizedType) {
            throw IllegalArgumentException("Failed requirement.")
        }

        val type = getParameterUpperBound(0, returnType)
        return CallAdapterImpl<Any?>(type, retrofit)
    }

    private class CallAdapterImpl<T>(private val responseType: Type, private val retrofit: Retrofit) : CallAdapter<T, Call<T>> {
        override fun responseType() = responseType
        override fun adapt(call: Call<T>): Call<T> = RetrofitCall(call, retrofit)
    }
}
