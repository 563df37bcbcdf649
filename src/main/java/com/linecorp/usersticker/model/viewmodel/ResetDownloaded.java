/*
 * ObdeNexViewModel.removeDownload hands the shared instance to obdeNexRepository.update; invoke
 * casts its two arguments to ObdeNexObject and Realm, calls apply and returns b0.a.
 */
package com.linecorp.usersticker.model.viewmodel;

import androidx.annotation.NonNull;

import com.linecorp.usersticker.realm.object.ObdeNexObject;

import io.realm.Realm;

import kotlin.b0;
import kotlin.j0.c.p;
import kotlin.j0.d.l;
import kotlin.j0.d.n;

/**
 * Stateless shared instance that clears a ObdeNexObject's downloaded flag when passed to a
 * repository update.
 */
final class ResetDownloaded extends n implements p {
    public static final ResetDownloaded instance = new ResetDownloaded();

    public final void apply(@NonNull ObdeNexObject toBeUpdatedObdeNexRealmObject, @NonNull Realm realm) {
        l.g(toBeUpdatedObdeNexRealmObject, "toBeUpdatedObdeNexRealmObject");
        l.g(realm, "$noName_1");
        // Only the downloaded field is written; the frame's files are deleted by removeDownload
        // after this update, and the Realm argument is not otherwise used.
        toBeUpdatedObdeNexRealmObject.setDownloaded(false);
    }

    ResetDownloaded() {
        super(2);
    }

    @Override
    public Object invoke(Object realmObject, Object realm) {
        // Arguments of any other type throw ClassCastException here.
        this.apply((ObdeNexObject) realmObject, (Realm) realm);
        return b0.a;
    }
}
