/*
 * Makes each Retrofit Single or Completable call emit ApiException on failure. get asks the
 * RxJava3 factory for an adapter and wraps it. adapt then sends every error through
 * toAppException. Any other return type passes get but throws IllegalStateException when adapt
 * runs.
 */
package app.network

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.io.IOException
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

class ErrorWrappingCallAdapterFactory private constructor() : CallAdapter.Factory() {
    /**
     * The RxJava3 factory is built on the first get call and reused for every later return type.
     */
    private val lazyFactory = lazy { RxJava3CallAdapterFactory.create() }

    private val delegate: RxJava3CallAdapterFactory
        get() = lazyFactory.value

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *> {
        val callAdapter = delegate.get(returnType, annotations, retrofit)!!
        return ErrorWrappingCallAdapter(retrofit, callAdapter as CallAdapter<Any, *>)
    }

    private class ErrorWrappingCallAdapter<R>(
        private val retrofit: Retrofit,
        private val delegate: CallAdapter<R, *>
    ) : CallAdapter<R, Any> {
        /**
         * Passing the delegate's type through lets Retrofit pick the same body converter as it
         * would without wrapping.
         */
        override fun responseType(): Type = delegate.responseType()

        // Replaces errors of the delegate's Single or Completable with an ApiException.
        override fun adapt(call: Call<R>): Any {
            val raw = delegate.adapt(call)
            return when (raw) {
                is Single<*> -> raw.onErrorResumeNext { throwable ->
                    Single.error(throwable.toAppException())
                }
                is Completable -> raw.onErrorResumeNext { throwable ->
                    Completable.error(throwable.toAppException())
                }
                else -> error("compatible observable not found.")
            }
        }

        /**
         * ApiException is checked first so already-mapped errors are not wrapped twice.
         * HttpException must come before the IOException and catch-all branches.
         */
        private fun Throwable.toAppException(): ApiException = when (this) {
            is ApiException -> this
            is HttpException -> ApiException.Factory.fromHttpException(this, retrofit)
            is IOException -> ApiException.Factory.createNetwork(this, retrofit)
            else -> ApiException.Factory.createUnexpected(this, retrofit)
        }
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to get an instance.
         */
        fun createFactory(): CallAdapter.Factory = ErrorWrappingCallAdapterFactory()
    }
}
