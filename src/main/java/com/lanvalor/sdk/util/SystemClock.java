/*
 * Supplies TimestampProvider values from the wall clock, in milliseconds since the Unix epoch.
 */
package com.lanvalor.sdk.util;

public class SystemClock implements TimestampProvider {
	
	public SystemClock(){
	}
	
	@Override
	public long getTimestamp(){
		return System.currentTimeMillis();
	}
	
}
