/*
 * Runs an endless loop that takes NeloEvent objects from its LogQueue and sends each one through
 * the Transport that NeloLog returns for the event's instance name.
 */
package com.navercorp.nelo2.android;

import android.os.SystemClock;
import android.util.Log;

import com.navercorp.nelo2.android.util.LogUtil;

class LogSendThread extends Thread {
	private static final String TAG = "[NELO2]";

	private LogQueue logQueue;
	private boolean debug;

	public LogSendThread(LogQueue queue) {
		super();
		this.debug = false;
		this.logQueue = queue;
	}

	public LogQueue getLogQueue() {
		return this.logQueue;
	}
	
	@Override
	public void run() {
		while (true) {
			try {
				NeloEvent e = null;
				// Checking size first lets the thread sleep a second when the queue is empty
				// instead of blocking inside get.
				int logQueSize = logQueue.size();
				if (logQueSize > 0)
					e = logQueue.get();
				else
					SystemClock.sleep(1000);
				
				if(e != null) {
					try{
						LogUtil.printDebugLog(debug, TAG, "[LogSendThread] run : send nelo log");
						Transport transport = NeloLog.getTransport( e.getInstanceName());
						// Events with no matching transport are dropped, while send errors are
						// logged and the loop moves on.
						if(transport != null)
							transport.sendNeloEvent(e);
					}catch(Exception ex){
						Log.e(TAG,"[LogSendThread] transport.sendThriftEvent(log) error occur : " + ex);
					}
				}
			} catch (Exception exception) {
				Log.e(TAG,  "[LogSendThread] run() error occur : " + exception);
			}
		}
	}

	public void setDebug(boolean debug){
		this.debug = debug;
	}
	
	public void setLogQueue(LogQueue logQueue) {
		this.logQueue = logQueue;
	}
}
