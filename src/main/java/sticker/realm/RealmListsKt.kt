package sticker.realm

import com.linecorp.caldanor.realm.`object`.RealmString
import io.realm.RealmList

fun toStringList(realmStringList: RealmList<RealmString>): ArrayList<String> {
    val list = arrayListOf<String>()
    realmStringList.forEach {
        list.add(it.value)
    }
    return list
}

/**
 * Deletes the current objects from the Realm itself, not only their links. This needs a write
 * transaction.
 */
fun <T> RealmList<T>.replaceAll(elements: Collection<T>) {
    this.deleteAllFromRealm()
    this.addAll(elements)
}
