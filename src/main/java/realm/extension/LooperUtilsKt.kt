/*
 * On the main thread this returns the main looper; on any other thread it starts a new
 * SchedulerThread and returns that thread's looper.
 */
package realm.extension

import android.os.Looper

fun obtainLooper(): Looper {
    return if (Looper.myLooper() != Looper.getMainLooper()) {
        val schedulerThread = SchedulerThread()
        schedulerThread.start()
        schedulerThread.looper
    } else {
        Looper.getMainLooper()
    }
}
