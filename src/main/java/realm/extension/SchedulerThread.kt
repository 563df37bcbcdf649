/*
 * A background-priority HandlerThread whose looper obtainLooper hands out when called off the main
 * thread.
 */
package realm.extension

import android.os.HandlerThread
import android.os.Process

class SchedulerThread : HandlerThread("Scheduler-Realm-BackgroundThread", Process.THREAD_PRIORITY_BACKGROUND)
