/*
 * Shared stateless instance that ObdeNexViewModel passes to obdeNexRepository.getAll; apply calls
 * no RealmQuery methods, and invoke casts its argument to RealmQuery, calls apply and returns
 * b0.a.
 */
package com.linecorp.usersticker.model.viewmodel;

import androidx.annotation.NonNull;

import com.linecorp.usersticker.realm.object.ObdeNexObject;

import io.realm.RealmQuery;

import kotlin.b0;
import kotlin.j0.c.l;
import kotlin.j0.d.n;

final class AllQuery extends n implements l {
    public static final AllQuery instance = new AllQuery();

    public final void apply(@NonNull RealmQuery<ObdeNexObject> query) {
        kotlin.j0.d.l.g(query, "$this$getAll");
    }

    AllQuery() {
        super(1);
    }

    @Override
    public Object invoke(Object query) {
        this.apply((RealmQuery) query);
        return b0.a;
    }
}
