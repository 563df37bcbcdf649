/*
 * Adds refresh to a paginated list. refresh() marks the adapter as refreshing and pushes a paging
 * event, and each response then either replaces the list or goes through the normal load path. Two
 * callbacks report state to the UI: onRefreshing mirrors isRefreshing, and onRefreshingEnabled
 * turns the refresh control off while a plain load runs and back on when it ends.
 */
package com.linecorp.usersticker.adapter

import android.content.Context
import com.linecorp.usersticker.extension.handleError
import com.linecorp.usersticker.network.ApiErrors
import com.linecorp.usersticker.paging.PagingKey
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import retrofit2.Response

abstract class RefreshableAdapter<E>(val context: Context) : PaginatedAdapter<E>() {

    var isRefreshing = false
        set(value) {
            field = value
            onRefreshing(value)
        }
    /**
     * Both callbacks are lateinit and must be assigned before load, refresh or any write to
     * isRefreshing, or the call throws.
     */
    lateinit var onRefreshingEnabled: (Boolean) -> Unit
    lateinit var onRefreshing: (Boolean) -> Unit

    override fun getPagingObservable(observable: (PagingKey<Long>) -> Observable<Response<List<E>>>):
            Observable<Response<List<E>>> {
        // switchMap drops a still-running request when a new paging key arrives. retry
        // resubscribes after any error raised before it, but a 401 turned into an error below
        // comes after the retry and reaches the subscriber.
        return pagingSubject.switchMap { param ->
            observable(param)
                .observeOn(AndroidSchedulers.mainThread())
                .handleError(context) {
                    notifyLoadFailure()
                }
                .retry()
                .flatMap { response ->
                    if (response.code() == 401) {
                        Observable.error<Response<List<E>>>(ApiErrors.createError(response.raw().request().url().toString(), response))
                    } else {
                        if(isRefreshing) notifyRefreshSuccess(response)
                        else notifyLoadSuccess(response)

                        Observable.just(response)
                    }
                }
        }
    }

    override val isLoading: Boolean
        get() = super.isLoading || isRefreshing

    override fun load() {
        onRefreshingEnabled(false)
        super.load()
    }

    fun refresh() {
        isRefreshing = true
        pagingSubject.onNext(PagingKey.PagingEvent)
    }

    override fun notifyLoadSuccess(response: Response<List<E>>) {
        onRefreshingEnabled(true)
        super.notifyLoadSuccess(response)
    }

    override fun notifyLoadFailure() {
        isRefreshing = false
        onRefreshingEnabled(true)
        super.notifyLoadFailure()
    }

    private fun notifyRefreshSuccess(response: Response<List<E>>) {
        isRefreshing = false
        // Old items are cleared before the response is passed on, so a refresh replaces the list
        // and also re-enables the refresh control.
        removeAll()
        notifyLoadSuccess(response)
    }

}
