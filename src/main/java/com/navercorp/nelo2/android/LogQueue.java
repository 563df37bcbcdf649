/*
 * Bounded FIFO buffer of NeloEvent objects passed from producers to a consumer thread. put and get
 * synchronize on the queue instance, and get waits on that monitor until put adds an event and
 * calls notifyAll.
 */
package com.navercorp.nelo2.android;

import android.util.Log;

import com.navercorp.nelo2.android.util.LogUtil;

import java.util.LinkedList;

class LogQueue {
    private static final String TAG = "[NELO2-LGOCAT] LogQue";
    private static int MAX_QUEUE_SIZE = 2000;
	
    private LinkedList<NeloEvent> queue = null;
	
	private boolean debug = false;
	
	public LogQueue(){
		queue = new LinkedList<NeloEvent>();
	}
	
	/**
	 * Blocks until an event arrives. An interrupt is only logged and the wait resumes, so get
	 * never returns null.
	 */
	public synchronized NeloEvent get(){
		NeloEvent e = queue.poll();

		while (e == null) {
			try {
				wait();
				e = queue.poll();
			} catch (InterruptedException ie) {
				Log.e(TAG, "[LogQueue] get InterruptedException occured : " + ie);
			}
		}

		LogUtil.printDebugLog(debug, TAG, "[LogQueue] get  called");		//just log for development
		return e;
	}
	
	public synchronized boolean put(NeloEvent e) {
		int queSize = queue.size();
		LogUtil.printDebugLog(debug, TAG, "[LogQueue] put : current / max > " + queSize + " / " + MAX_QUEUE_SIZE);
		// At the 2000-entry limit the oldest event is removed before the null check, even when e
		// is null.
		if (queSize >= MAX_QUEUE_SIZE) {
			queue.poll();
		}

		if (e == null) {
			return false;
		}

		queue.offer(e);
		notifyAll();
		return true;
	}

	public void setDebug(boolean debug){
		this.debug = debug;
	}
	
	public synchronized int size(){
		if(queue == null) return -1;
		
		return queue.size();
	}

}
