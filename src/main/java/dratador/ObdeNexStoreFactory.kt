package dratador

import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import com.linecorp.caldanor.realm.`object`.ObdeNexObject
import app.framecache.ObdeNexCache
import app.realm.dao.RealmDao
import kotlinx.coroutines.CoroutineDispatcher

object ObdeNexStoreFactory {

    fun create(
        suspendableObdeNexDao: RealmDao<ObdeNexObject, ObdeNex>,
        obdeNexUsageDao: ObdeNexUsageDao,
        suspendableCaldaNorService: SuspendableCaldaNorService,
        obdeNexFileManager: ObdeNexCache,
        ioDispatcher: CoroutineDispatcher
    ): ObdeNexStore {
        // Arguments are passed by name, so their order here need not match the constructor. The
        // result is typed as the interface, which keeps ObdeNexRepositoryImpl out of callers'
        // signatures.
        return ObdeNexRepositoryImpl(
            suspendableObdeNexDao = suspendableObdeNexDao,
            obdeNexUsageDao = obdeNexUsageDao,
            suspendableCaldaNorService = suspendableCaldaNorService,
            obdeNexFileManager = obdeNexFileManager,
            ioDispatcher = ioDispatcher
        )
    }
}
