/*
 * Collects a plain-text device report as bytes: build properties, package name, runtime heap,
 * system and process memory, internal storage and displays, optionally followed by an exception
 * stack trace. getDeviceInformationString writes every line through a PrintStream into an
 * in-memory buffer, calling getDiskSpaceInfo and the Runtime helpers along the way, and returns
 * the buffer's bytes. Sections that need a context are skipped or replaced by a placeholder when
 * the handle or its Android context is null.
 */
package com.navercorp.nelo2.android;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.navercorp.nelo2.android.util.DisplayUtil;
import com.navercorp.nelo2.android.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

class DeviceInfo {
    private static final String TAG = "[NELO2]";

    /**
     * Any exception inside the try is only logged, and the lines written before it are still
     * returned because close and toByteArray come after the catch.
     */
    public static byte[] getDeviceInformationString(NeloHandle handle, Throwable exception){
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	PrintStream ps = new PrintStream(baos);
    	try{    		
    		ps.println("Product: " + Build.PRODUCT);
    		ps.println("CPU_ABI: " + Build.CPU_ABI);
    		ps.println("TAGS: " + Build.TAGS);
    		ps.println("VERSION_CODES.BASE: 1");
    		ps.println("MODEL: " + Build.MODEL);
    		ps.println("SDK: " + Build.VERSION.SDK_INT);
    		ps.println("VERSION.RELEASE: " + Build.VERSION.RELEASE);
    		ps.println("DEVICE: " + Build.DEVICE);
    		ps.println("DISPLAY: " + Build.DISPLAY);
    		ps.println("BRAND: " + Build.BRAND);
    		ps.println("BOARD: " + Build.BOARD);
    		ps.println("FINGERPRINT: " + Build.FINGERPRINT);
    		if(handle !=null && handle.androidContext != null){
	    		if( StringUtils.isNotEmpty(handle.androidContext.getPackageName()) )
	    			ps.println("PACKAGE: " + handle.androidContext.getPackageName());
    		}
    		ps.println("ID: " + Build.ID);
    		ps.println("MANUFACTURER: " + Build.MANUFACTURER);
    		ps.println("USER: " + Build.USER);

    		
    		// Runtime figures are bytes divided by 1024 and then cast to int, so 3,148,000 bytes
    		// reports 3074 kB with the remainder dropped.
    		int total = (int) (getTotalMemory()/1024);
    		int free = (int) (getFreeMemory()/1024);
    		// getUsedMemory reads total and free again, so used may differ from total minus free
    		// if the heap changes between calls.
    		int used = (int) (getUsedMemory()/1024);
    		ps.println("[Runtime memory] total: " + total + "kB, used: " + used + "kB, free: " + free + "kB");

    		// This placeholder is printed when there is no context or getSystemService returns
    		// null.
    		String memInfoMsg = "[MemoryInfo] No Information";
    		if( handle != null && handle.androidContext != null) {
	            ActivityManager activityManager = (ActivityManager) handle.androidContext.getSystemService(Context.ACTIVITY_SERVICE);
	            if(activityManager != null) {
	            	  ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	            	  activityManager.getMemoryInfo(memoryInfo);
	            	  memInfoMsg = "[MemoryInfo] availMem: " + (int) (memoryInfo.availMem/1024) + "kB, lowMemory: " + memoryInfo.lowMemory;
	            }
    		}
            ps.println(memInfoMsg);
            
            // Debug.MemoryInfo fields are already in kB, so they are printed without conversion.
            Debug.MemoryInfo hwMemoryInfo = new Debug.MemoryInfo();
        	Debug.getMemoryInfo(hwMemoryInfo);
            ps.println("[Debug.MemoryInfo] dalvikPss: " + hwMemoryInfo.dalvikPss + "kB"
            		+ ", dalvikPrivateDirty: " + hwMemoryInfo.dalvikPrivateDirty +"kB"
            		+ ", dalvikSharedDirty: " + hwMemoryInfo.dalvikSharedDirty +"kB"
            		+ ", nativePss: " + hwMemoryInfo.nativePss + "kB"
            		+ ", nativePrivateDirty: " + hwMemoryInfo.nativePrivateDirty +"kB"
            		+ ", nativeSharedDirty: " + hwMemoryInfo.nativeSharedDirty +"kB"
            		+ ", otherPss: " + hwMemoryInfo.otherPss +"kB"
            		+ ", otherPrivateDirty: " + hwMemoryInfo.otherPrivateDirty +"kB"
            		+ ", otherSharedDirty: " + hwMemoryInfo.otherSharedDirty +"kB");
            
            getDiskSpaceInfo("Internal Disk", ps, Environment.getDataDirectory());
            
    		if(handle != null && handle.androidContext != null){
    			// print adds no line break, so a following stack trace starts right after the
    			// display text unless that text ends in one.
    			ps.print("[Display] " + DisplayUtil.collectDisplays(handle.androidContext));
			}
    		if (exception != null)
    			exception.printStackTrace(ps);
    	}catch (Exception e) {
    		Log.e(TAG, "[DeviceInfo] getDeviceInformationString error occur : " + e.getMessage());
		}
		// Closing before reading the buffer makes sure everything written through the PrintStream
		// has reached baos.
		ps.close();
    		
    	return baos.toByteArray();
    }
	
	/**
	 * Sizes are block count times block size, in kB: with 4096-byte blocks, 1,000,000 total and
	 * 250,000 available, this prints total 4,000,000 kB, free 1,000,000 kB and used 3,000,000 kB.
	 */
	private static void  getDiskSpaceInfo(String diskName, PrintStream ps, File path){
		try {
			if(path == null)
				ps.println("[DiskInfo." + diskName + "] No information");
			else {
				StatFs stats = new StatFs(path.getPath());
				final long blockSize = stats.getBlockSize();
				final long totalBlocks = stats.getBlockCount();
				final long availableBlocks = stats.getAvailableBlocks();
				// Used counts every block not available to apps, so it also includes blocks the
				// file system reserves.
				final long usedBlocks = totalBlocks - availableBlocks;
				// All operands are long, so multiplying before dividing by 1024 avoids int
				// overflow and keeps precision.
				final long totalSize = blockSize * totalBlocks / 1024;
				final long availSize = availableBlocks * blockSize / 1024;
				final long usedSize = usedBlocks * blockSize / 1024;

				ps.println("[DiskInfo." + diskName + "] total: " + totalSize + "kB, used: "  + usedSize + "kB, free: " + availSize + "kB");
			}
		} catch (Exception e) {
			// Any failure, such as StatFs rejecting the path, falls back to a placeholder whose
			// layout differs from the null-path line.
			ps.println("[DiskInfo] " + diskName + " No information");
		}
	}

	/**
	 * These helpers report bytes for the current Java heap as seen by Runtime.
	 */
	static long getTotalMemory() { return Runtime.getRuntime().totalMemory(); }
	static long getFreeMemory() { return Runtime.getRuntime().freeMemory(); }
	static long getUsedMemory() { return getTotalMemory() - getFreeMemory(); }
}
