// A stand-in for Firebase's Kotlin entry point (com.google.firebase.Firebase), written from its
// callers in this project. Its extension properties (such as Firebase.remoteConfig) give the
// default instances.
package com.google.firebase

object Firebase
