// A stand-in for Firebase Remote Config's Kotlin extensions, written from their callers in this
// project.
package com.google.firebase.remoteconfig

import com.google.firebase.Firebase

/** The remote config of the default Firebase app. */
val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()
