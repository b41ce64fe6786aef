package com.lanvalor.sdk.util;

// Interface for returning time stamps
public interface TimestampProvider
{
    /**
     * The unit and epoch of the value are left to the implementation.
     */
    long getTimestamp();
}
