/*
 * Holds one localized author name as a Realm record, keyed by language code with the display text
 * in value. The public getters and setters go through the realmGet$/realmSet$ accessors, so a
 * Realm-managed proxy subclass can route them to the database while an unmanaged instance just
 * uses the two fields.
 */
package com.linecorp.caldanor.realm.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_linecorp_usersticker_realm_object_AuthorNameObjectRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import kotlin.jvm.internal.Intrinsics;

public class AuthorNameObject extends RealmObject
        implements com_linecorp_usersticker_realm_object_AuthorNameObjectRealmProxyInterface
{
    /**
     * As primary key, the language code lets a Realm hold at most one name per language.
     */
    @PrimaryKey
    private String languageCode;
    private String value;

    /**
     * Both fields start as empty strings rather than null, in line with the non-null checks in the
     * public setters.
     */
    public AuthorNameObject()
    {
        // Only a Realm proxy subclass takes this branch; it binds the object context before the
        // setters below run.
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$languageCode("");
        realmSet$value("");
    }

    public final String getLanguageCode()
    {
        return realmGet$languageCode();
    }

    public final String getValue()
    {
        return realmGet$value();
    }

    @Override
    public String realmGet$languageCode()
    {
        return this.languageCode;
    }

    @Override
    public String realmGet$value()
    {
        return this.value;
    }

    @Override
    public void realmSet$languageCode(String languageCode)
    {
        this.languageCode = languageCode;
    }

    @Override
    public void realmSet$value(String value)
    {
        this.value = value;
    }

    /**
     * A null argument throws here before anything is stored, so this path cannot leave the key
     * null.
     */
    public final void setLanguageCode(String languageCode)
    {
        Intrinsics.checkNotNullParameter(languageCode, "<set-?>");
        realmSet$languageCode(languageCode);
    }

    public final void setValue(String value)
    {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        realmSet$value(value);
    }
}
