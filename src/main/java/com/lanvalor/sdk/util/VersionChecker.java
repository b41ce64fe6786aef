/*
 * Checks once whether this build's version text matches the one published online, blocking the
 * calling thread with 2000 ms connect and read timeouts. It fetches a fixed HTTPS address, and
 * only on a 200 or 201 status reads the first line of the body and compares it with the built-in
 * text, ignoring case. A mismatch, and any exception, goes to YMLogger.e, so nothing shows at
 * level None; the finally block closes the reader and disconnects.
 */
package com.lanvalor.sdk.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionChecker
{
    public static void checkVersion()
    {
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL("https://sdk-builds.example/sdk/publish/android");
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);

            int status = conn.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED)
            {
                InputStream in = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in), 4096);

                // An empty body makes this null, which skips the comparison, so nothing is logged.
                String publishedVersion = reader.readLine();
                String currentVersion = "3.0.2 (211)";

                if (publishedVersion != null && currentVersion != null && !publishedVersion.equalsIgnoreCase(currentVersion))
                {
                    String message = "Your version of Example SDK " + currentVersion + " is not current. Get latest version " + publishedVersion + " from https://sdk-repo.example/android-sdk.";
                    YMLogger.e("VersionChecker", message);
                }
            }
        }
        catch (Exception e)
        {
            YMLogger.e("VersionChecker", "Error: " + e.getLocalizedMessage());
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    // Nothing more to do once the check has finished.
                }
            }
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
