/*
 * Loads a list page by page and shows a footer row while a page loads or after it fails.
 * getPagingObservable turns each key sent into pagingSubject into a request. A response stores the
 * next-page id from its header and appends its items, while an error marks the footer failed.
 * Binding a row near the end calls load, which sends the next key only when an id is stored, and
 * the footer's callback also calls load.
 */
package com.linecorp.usersticker.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.linecorp.usersticker.R
import com.linecorp.usersticker.adapter.ui.FooterItemUi
import com.linecorp.usersticker.adapter.viewholder.FooterViewHolder
import com.linecorp.usersticker.paging.PagingKey

import e.a.b.m.c_2

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

import j.a.a

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import retrofit2.Response

abstract class PaginatedAdapter<E> : BaseAdapter<E>() {
    /**
     * INVISIBLE means no footer row is counted; LOADING and FAILED add one row after the items.
     */
    private var currentFooterState: FooterViewHolder.FooterState = FooterViewHolder.FooterState.INVISIBLE

    /**
     * Null means no further page is known, which stops both load and shouldLoadNext.
     */
    private var resultAfterId: Long? = null
    /**
     * With the default of 1 and 20 items and no footer, binding position 19 passes the test 19 >=
     * 20 - 1 and loads the next page.
     */
    var preLoadItemCount = DEFAULT_PRE_LOAD_ITEM_COUNT

    protected var pagingSubject: c_2<PagingKey<Long>> = c_2.d()

    open fun getPagingObservable(observable: (PagingKey<Long>) -> Observable<Response<List<E>>>): Observable<Response<List<E>>> {
        // switchMap drops a request still running when a newer key arrives. An error is logged,
        // marks the footer FAILED and ends that request with no items, so the outer stream keeps
        // taking keys.
        return pagingSubject.switchMap { key ->
             observable(key)
                 .observeOn(AndroidSchedulers.mainThread())
                 .onErrorResumeNext { error ->
                     a.f(error, "Failed to load paginated list: " + observable.javaClass)
                     notifyLoadFailure()
                     Observable.empty<Response<List<E>>>()
                 }
                 .retry()
                 .doOnNext { response -> notifyLoadSuccess(response) }
        }
    }

    private fun hasNextPage(): Boolean {
        return resultAfterId != null
    }

    private fun isFooterInvisible(): Boolean {
        return currentFooterState == FooterViewHolder.FooterState.INVISIBLE
    }

    private fun isFooterVisible(): Boolean {
        return currentFooterState != FooterViewHolder.FooterState.INVISIBLE
    }

    private fun isLastPosition(position: Int): Boolean {
        // itemCount includes the footer row whenever it is counted.
        return position + 1 == itemCount
    }

    private fun shouldLoadNext(position: Int): Boolean {
        return position >= itemCount - preLoadItemCount && hasNextPage() && isFooterInvisible() && !isLoading()
    }

    open fun isLoading(): Boolean {
        return currentFooterState == FooterViewHolder.FooterState.LOADING
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
            .let {
                when {
                    // The footer is counted only when there are items, so an empty list shows no
                    // footer.
                    isFooterVisible() && isNotEmpty() -> it + 1
                    else -> it
                }
            }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            isLastPosition(position) && isFooterVisible() -> TYPE_VIEW_FOOTER
            else -> super.getItemViewType(position)
        }
    }

    protected open fun load() {
        resultAfterId?.let { afterId ->
            updateFooterState(FooterViewHolder.FooterState.LOADING)
            pagingSubject.onNext(PagingKey.Next(afterId))
        }
    }

    protected open fun notifyLoadSuccess(response: Response<List<E>>) {
        updateFooterState(FooterViewHolder.FooterState.INVISIBLE)

        // A missing header, or a value that is not a number, leaves no next page.
        val header = response.headers().values("LINE-CREATORS-MARKET-API-NEXT-RESULT-AFTER")
        resultAfterId = when {
            header.isEmpty() -> null
            else -> try {
                header[0].toLong()
            } catch (e: NumberFormatException) {
                null
            }
        }

        response.body()?.let { items ->
            addAll(items)
        }
    }

    protected open fun notifyLoadFailure() {
        updateFooterState(FooterViewHolder.FooterState.FAILED)
    }

    // Notifies the footer change on the UI thread, then stores the new state
    private fun updateFooterState(state: FooterViewHolder.FooterState) {
        // The notify runs before currentFooterState changes, so itemCount still reflects the old
        // state. Going from INVISIBLE inserts at the old count, which is the new footer's
        // position. Leaving LOADING for INVISIBLE removes at the old count minus one, which is the
        // footer's position.
        doAsync {
            uiThread {
                when (currentFooterState) {
                    FooterViewHolder.FooterState.INVISIBLE -> if (state != FooterViewHolder.FooterState.INVISIBLE) notifyItemInserted(itemCount)
                    FooterViewHolder.FooterState.LOADING -> {
                        when (state) {
                            FooterViewHolder.FooterState.FAILED -> notifyItemChanged(itemCount - 1)
                            FooterViewHolder.FooterState.INVISIBLE -> notifyItemRemoved(itemCount - 1)
                            else -> Unit
                        }
                    }
                    FooterViewHolder.FooterState.FAILED -> notifyItemChanged(itemCount - 1)
                    else -> Unit
                }

                currentFooterState = state
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_VIEW_FOOTER -> {
                val width = parent.context.dimen(R.dimen.footer_item_width)
                FooterViewHolder(FooterItemUi(width).createView(AnkoContext.create(parent.context, parent, false)))
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FooterViewHolder -> holder.bind(currentFooterState) { load() }
            else -> super.onBindViewHolder(holder, position)
        }

        // Runs after binding any row, but it cannot fire while the footer is shown, since
        // shouldLoadNext needs an invisible footer.
        if (shouldLoadNext(position)) {
            load()
        }
    }

    override fun removeAll() {
        // Clearing the id stops further loads until a successful response stores a new one.
        resultAfterId = null

        super.removeAll()
    }

    companion object {
        /**
         * HeaderAdapter uses 2 for its header type.
         */
        const val TYPE_VIEW_FOOTER = 1
        private const val DEFAULT_PRE_LOAD_ITEM_COUNT = 1
    }
}
