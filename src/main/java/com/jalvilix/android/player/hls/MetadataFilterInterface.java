/*
 * Callback contract taking a metadata byte buffer and its length.
 */
package com.jalvilix.android.player.hls;

public interface MetadataFilterInterface {
    void filter(byte[] buf, int len);
}
