/*
 * Copies a list of RealmString into plain strings, and replaces a RealmList's contents by first
 * deleting its objects from Realm.
 */
package sticker.realm

import com.linecorp.caldanor.realm.`object`.RealmString
import io.realm.RealmList

fun RealmList<RealmString>.toStringList(): ArrayList<String> {
    val list = arrayListOf<String>()
    this.forEach {
        list.add(it.value)
    }
    return list
}

fun <T> RealmList<T>.replaceAll(elements: Collection<T>) {
    this.deleteAllFromRealm()
    this.addAll(elements)
}
