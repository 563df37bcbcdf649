/*
 * Defines a generic reactive CRUD contract over Realm objects of type T, which returns their
 * mapped R forms instead of the Realm objects.
 */
package app.campaign

import com.linecorp.caldanor.model.MappedRealmObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.exceptions.RealmPrimaryKeyConstraintException

interface RealmRepository<T : RealmObject, R : MappedRealmObject> {

    fun deleteById(id: Long): Completable

    @Throws(RealmPrimaryKeyConstraintException::class)
    fun create(init: (T, Realm) -> Unit): Single<R>

    fun updateById(id: Long, update: (T, Realm) -> Unit): Completable

    /**
     * The query lambda receives the RealmQuery so that it can add conditions before the list is
     * read.
     */
    fun queryAsList(query: (RealmQuery<T>) -> Unit): Single<List<R>>

    fun getById(id: Long): Single<R>
}
