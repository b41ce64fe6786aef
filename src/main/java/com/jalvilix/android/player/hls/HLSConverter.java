/*
 * Static HLS conversion facade whose methods keep their call shape but do no conversion work:
 * every convertUrl overload funnels into the form that returns the url as given, and queries
 * return 0 or false. The cache directory is the only state the methods write. videoComplete, error
 * and signalNextUrl forward to the static listener when it is non-null.
 */
package com.jalvilix.android.player.hls;

import android.util.Log;

import java.io.File;

/**
 * Stub of the HLS converter API; conversion is a no-op and returns the URL unchanged.
 */
public class HLSConverter 
{
    private static final String TAG = "HLSConverter";
    /**
     * Set by setCacheDir and by the convertUrl overload that takes a directory; nothing here reads
     * it.
     */
    static File sCacheDir = null;
    /**
     * Target of the forwarding methods, each of which checks for null first.
     */
    static HLSEventListener sListener = null;

    static boolean sIsPaused = false;
    static boolean sIsStopped = false;

    public static void setCacheDir(File dir){
        sCacheDir = dir;
    }

    /**
     * Each overload chains down to convertUrl(url, vodOffset, with_dir_prefix), passing 0 when no
     * offset is given.
     */
    public static String convertUrl(String url, File cache_dir, boolean with_dir_prefix){
        return convertUrl(url, cache_dir, 0,with_dir_prefix);
    }

    public static void setMetaDataFilter(MetadataFilterInterface mFilter)
    {

    }


    /**
     * Passing a directory here changes the shared static cache directory for later calls.
     */
    public static String convertUrl(String url, File cache_dir, long vodOffset, boolean with_dir_prefix){
        setCacheDir(cache_dir);
        return convertUrl(url, vodOffset, with_dir_prefix);
    }

    public static String convertUrl(String url, boolean with_dir_prefix){
        return convertUrl(url,0, with_dir_prefix);
    }
    
    public static String convertUrl(String url, long vodOffset, boolean with_dir_prefix){
        return url;
    }

    public static long getPosition(double position) {
        return 0;
    }

    public static long getPlayhead() 
    {
        return 0;
    }

    public static void setEventListener(HLSEventListener lis) 
    {
    }

    public static void resetPlayer(long playhead)
    {

    }

    /**
     * Delegates to the no-argument pause; onAppResume likewise calls resume.
     */
    public static void onAppPause()
    {
        pause();
    }

    public static void pause(){

    }

    public static void pause(double pausePeriod)
    {

    }
    
    public static void onAppResume() {
        resume();
        
    }

	public static void resume()
    {
	    Log.d(TAG, "HLSConverter resume called !!");
    }

    public static boolean seek(int value)
    {

        return false;
    }

    public static boolean changeBitrate(int bitrate){
        return false;
    }

    public static void stopNativeConverter()
    {

    }

    public static void stop()
    {
	    Log.d(TAG, "HLSConverter stop called !!");
    }

    public static void destroy()
    {
    }

    public static long getDuration()
    {
        return 0 ;
    }

    public static boolean isSequenceFinished()
    {
        return false;
    }

    public static void videoComplete()
    {
        if(sListener != null)
            sListener.videoComplete();
    }

    /**
     * The listener hears the error first, then stop runs, which only logs.
     */
    public static void error(int errorVal) {
        if(sListener != null)
            sListener.errorOccurred(errorVal);
        stop();
    }
    
    public static void signalNextUrl() {
        if(sListener != null)
            sListener.onNextUrlComingSoon();
    }
}
