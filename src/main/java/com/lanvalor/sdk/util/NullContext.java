/*
 * Gives SDK code a Context object it can call without a real application context behind it. Each
 * overridden method does the same two things: it passes one fixed warning to YMLogger.w, and it
 * then returns nothing, null, false, 0, an empty array, a fixed marker string or
 * PERMISSION_DENIED. No method keeps state or reads its arguments, so calls may come in any order
 * and any number of times. The warnings reach the Android log only when YMLogger's level is Warn
 * or higher; at its default of None every call here is silent.
 */
package com.lanvalor.sdk.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.support.annotation.Nullable;
import android.view.Display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

// Stand-in Context for when the SDK's context was not properly initialized;
// every call logs a warning and returns an empty result (the Context members it does not
// override are left to ContextWrapper, whose base is null)
public class NullContext extends ContextWrapper
{
    public NullContext()
    {
        // getBaseContext() is not overridden, so it hands back this null; code that unwraps
        // contexts through getBaseContext() ends up holding null rather than another NullContext.
        super(null);
    }

    /**
     * Nothing is started and the Intent is never read; apart from the warning, the null return is
     * the only sign the caller gets.
     */
    @Nullable
    @Override
    public ComponentName startService(Intent service)
    {
        // Every method below begins with this same call, and its tag and text are literals, so the
        // log line does not say which method was reached.
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Both sendBroadcast overloads drop the Intent, so no receiver gets it, and the permission
     * string in the second overload is never checked.
     */
    @Override
    public void sendBroadcast(Intent intent)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * Null, not an empty AssetManager, so a caller that opens an asset through this result gets a
     * NullPointerException at its own call site, after the warning has been logged.
     */
    @Override
    public AssetManager getAssets()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;

    }

    /**
     * With null resources, any getString, getColor or similar lookup on the result throws
     * NullPointerException, so callers that may hold this context must null-check first.
     */
    @Override
    public Resources getResources()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public PackageManager getPackageManager()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Queries, inserts and observer registration all go through the resolver, so a null here stops
     * every provider access before it starts.
     */
    @Override
    public ContentResolver getContentResolver()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * A null Looper cannot be used to build a Handler; code that needs the main thread must obtain
     * its Looper some other way.
     */
    @Override
    public Looper getMainLooper()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Returns null, not this, so code that calls getApplicationContext() to avoid holding a
     * short-lived context gets null and loses even the NullContext.
     */
    @Override
    public Context getApplicationContext()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * The theme id is ignored and getTheme still returns null afterwards; there is no stored theme
     * to change.
     */
    @Override
    public void setTheme(int resid)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public Resources.Theme getTheme()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * With a null loader, Class.forName(name, true, ctx.getClassLoader()) falls back to the
     * bootstrap loader and cannot see the app's own classes.
     */
    @Override
    public ClassLoader getClassLoader()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Unlike most getters here, the three String getters return fixed non-null text, so
     * concatenation, logging and equals() on the result run without a null check.
     */
    @Override
    public String getPackageName()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return "NullContext - Invalid";
    }

    /**
     * Null, so reading a field such as flags or targetSdkVersion from the result throws; any
     * branch on those values has to guard against it.
     */
    @Override
    public ApplicationInfo getApplicationInfo()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Same fixed text as getPackageName; it is a label, not a path to any APK or resource file.
     */
    @Override
    public String getPackageResourcePath()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return "NullContext - Invalid";
    }

    @Override
    public String getPackageCodePath()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return "NullContext - Invalid";
    }

    /**
     * Name and mode are ignored and no preferences object exists, so both reading a saved value
     * and saving one through this context need a null check on the result.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * The signature allows FileNotFoundException, but nothing is thrown; a missing file shows up
     * only as null, so a catch block alone does not cover this case.
     */
    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * No file is created; writing to the result before a null check throws NullPointerException,
     * not an IOException.
     */
    @Override
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * false for every name, and nothing on disk is touched.
     */
    @Override
    public boolean deleteFile(String name)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return false;
    }

    @Override
    public File getFileStreamPath(String name)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * getFilesDir, getNoBackupFilesDir, getObbDir, getCacheDir and getCodeCacheDir all return
     * null, so new File(getCacheDir(), "x") resolves "x" against the process working directory
     * instead of an app folder.
     */
    @Override
    public File getFilesDir()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File getNoBackupFilesDir()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Nullable
    @Override
    public File getExternalFilesDir(String type)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Every array getter returns an empty array, never null, so a for-each over the result runs
     * zero times and length is 0, while result[0] throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public File[] getExternalFilesDirs(String type)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new File[0];
    }

    @Override
    public File getObbDir()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File[] getObbDirs()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new File[0];
    }

    @Override
    public File getCacheDir()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File getCodeCacheDir()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Nullable
    @Override
    public File getExternalCacheDir()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File[] getExternalCacheDirs()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new File[0];
    }

    @Override
    public File[] getExternalMediaDirs()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new File[0];
    }

    /**
     * An empty listing, even if files written through a real context exist on disk, because
     * nothing is looked up.
     */
    @Override
    public String[] fileList()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new String[0];
    }

    /**
     * The named directory is neither created nor looked up; null comes back for any name and mode.
     */
    @Override
    public File getDir(String name, int mode)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Neither overload opens or creates a database, and the cursor factory and error handler are
     * never invoked; callers get null instead of an SQLiteDatabase.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * false for every name, whether or not a database of that name exists.
     */
    @Override
    public boolean deleteDatabase(String name)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return false;
    }

    /**
     * Returns null for any name, unlike databaseList, which returns an empty array.
     */
    @Override
    public File getDatabasePath(String name)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public String[] databaseList()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new String[0];
    }

    /**
     * Wallpaper reads return null or 0 and the three writes only log; the Bitmap and InputStream
     * are neither read nor closed, so a stream passed to setWallpaper stays open and is still the
     * caller's to close.
     */
    @Override
    public Drawable getWallpaper()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public Drawable peekWallpaper()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * With width and height both 0, an integer ratio such as screenWidth /
     * getWallpaperDesiredMinimumWidth() throws ArithmeticException for division by zero.
     */
    @Override
    public int getWallpaperDesiredMinimumWidth()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return 0;
    }

    @Override
    public int getWallpaperDesiredMinimumHeight()
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return 0;
    }

    @Override
    public void setWallpaper(Bitmap bitmap) throws IOException
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void setWallpaper(InputStream data) throws IOException
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void clearWallpaper() throws IOException
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * All four activity launchers ignore their Intents and options; no activity starts, and being
     * void they give the caller no sign of it except the warning.
     */
    @Override
    public void startActivity(Intent intent)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void startActivities(Intent[] intents)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void startActivities(Intent[] intents, @Nullable Bundle options)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * Declared to throw SendIntentException but never does; the IntentSender, fill-in Intent and
     * flags are not used.
     */
    @Override
    public void startIntentSender(IntentSender intent, @Nullable Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void startIntentSender(IntentSender intent, @Nullable Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * Ordered broadcasts are dropped too, and resultReceiver is never called back, so code
     * expecting a result carrying initialCode, initialData or initialExtras never receives one.
     */
    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * The per-user and sticky variants below behave the same way: nothing is sent, stored or
     * removed, whatever the UserHandle.
     */
    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendStickyBroadcast(Intent intent)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void removeStickyBroadcast(Intent intent)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendStickyBroadcastAsUser(Intent intent, UserHandle user)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void removeStickyBroadcastAsUser(Intent intent, UserHandle user)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * The receiver and filter are not kept, so the receiver is never called, and with no sticky
     * broadcast ever stored the result is always null.
     */
    @Nullable
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Nullable
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Since nothing was registered, there is nothing to remove, so this returns quietly for any
     * receiver, including one never passed to registerReceiver.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * false, meaning no service was stopped, which agrees with startService never starting one.
     */
    @Override
    public boolean stopService(Intent service)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return false;
    }

    /**
     * false and no binding, so conn's onServiceConnected is never called, and pairing this call
     * with unbindService still only logs.
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return false;
    }

    @Override
    public void unbindService(ServiceConnection conn)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * false, so no instrumentation runs; the profile file and arguments are ignored.
     */
    @Override
    public boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return false;
    }

    /**
     * null for every service name, so a cast such as (ConnectivityManager)
     * getSystemService(CONNECTIVITY_SERVICE) gives null and the next method call on it throws.
     */
    @Override
    public Object getSystemService(String name)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * All six check methods return PERMISSION_DENIED (-1), so a test such as result ==
     * PackageManager.PERMISSION_GRANTED (0) is false and callers take their no-permission branch.
     */
    @Override
    public int checkPermission(String permission, int pid, int uid)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkCallingPermission(String permission)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkCallingOrSelfPermission(String permission)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    /**
     * The enforce methods only log and return normally without throwing, so code after an enforce
     * call carries on.
     */
    @Override
    public void enforcePermission(String permission, int pid, int uid, String message)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforceCallingPermission(String permission, String message)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforceCallingOrSelfPermission(String permission, String message)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * Nothing is granted or revoked, and a later checkUriPermission still reports
     * PERMISSION_DENIED.
     */
    @Override
    public void grantUriPermission(String toPackage, Uri uri, int modeFlags)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void revokeUriPermission(Uri uri, int modeFlags)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkCallingUriPermission(Uri uri, int modeFlags)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforceCallingUriPermission(Uri uri, int modeFlags, String message)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforceUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags, String message)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * The create methods return null rather than another NullContext, so a chain like
     * createConfigurationContext(cfg).getResources() throws NullPointerException instead of
     * logging again; NameNotFoundException is never thrown.
     */
    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public Context createDisplayContext(Display display)
    {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }
}
