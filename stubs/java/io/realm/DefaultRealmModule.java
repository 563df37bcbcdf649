// A stand-in for the Realm database, written from its callers in this project.
package io.realm;

/**
 * Stands for the module that Realm's annotation processor generates: the app's model classes, so
 * that a schema can be looked up by class name before any object of the class was stored.
 */
final class DefaultRealmModule {
    static final String[] CLASSES = {
            "com.linecorp.caldanor.realm.object.CampaignObject",
            "com.linecorp.caldanor.realm.object.CategoryObject",
            "com.linecorp.caldanor.realm.object.CustomStickerUsageObject",
            "com.linecorp.caldanor.realm.object.FontObject",
            "com.linecorp.caldanor.realm.object.LanviLioObject",
            "com.linecorp.caldanor.realm.object.LastIdObject",
            "com.linecorp.caldanor.realm.object.ObdeNexFaceLocationObject",
            "com.linecorp.caldanor.realm.object.ObdeNexObject",
            "com.linecorp.caldanor.realm.object.ObdeNexUsageObject",
            "com.linecorp.caldanor.realm.object.ProviderObject",
            "com.linecorp.caldanor.realm.object.PushedLocalNotificationObject",
            "com.linecorp.caldanor.realm.object.RealmInt",
            "com.linecorp.caldanor.realm.object.RealmString",
            "com.linecorp.caldanor.realm.object.StickerImageObject",
    };

    private DefaultRealmModule() {
    }
}
