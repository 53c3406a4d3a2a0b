/*
 * Builds a query URL from the saved update server setting, or the built-in default when none is
 * saved, adding the package and, when known, the id. It fetches the URL over HTTP on the calling
 * thread and parses the properties reply into an AppVersionInfo, which goes to the callback with
 * result code 0. Cancel may come from another thread: it sets a volatile flag and disconnects the
 * shared connection, so the query returns false without calling back. The finally block
 * disconnects the connection whether the query succeeds, fails or is cancelled.
 */
package com.MITEZA.Viewer.sysconfig;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.global.GlobalApplication;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Asks the update server (address in setting "update_server" of "system_config") for the latest
 * version of a package. The answer is properties text: versionCode, version, recentChanges.
 */
public class VersionQuerySession {
    private static final String TAG = "VersionQuerySession";

    private String mAndroidId;
    private String mPackageName;
    private volatile boolean mCancelled = false;
    private volatile HttpURLConnection mConnection = null;

    public interface QueryVersionCallback
    {
        void onQueryVersionResult(int nResultCode, AppVersionInfo versionInfo);
    }

    public VersionQuerySession(String androidId, String packageName)
    {
        mAndroidId = androidId;
        mPackageName = packageName;
    }

    /** Blocking: call it off the main thread. False on any failure or after cancel. */
    public boolean startQueryVersionInfo(QueryVersionCallback callback)
    {
        Context context = GlobalApplication.getInstance();
        // A server saved in preferences wins over the resource default, so changing the resource
        // has no effect once a value is stored.
        String server = context.getSharedPreferences("system_config", Context.MODE_PRIVATE)
                .getString("update_server", context.getString(R.string.update_server_url));
        Uri.Builder uri = Uri.parse(server).buildUpon().appendQueryParameter("package", mPackageName);
        if (mAndroidId != null)
        {
            uri.appendQueryParameter("id", mAndroidId);
        }
        AppVersionInfo versionInfo = new AppVersionInfo();
        try
        {
            mConnection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            mConnection.setConnectTimeout(10000);
            mConnection.setReadTimeout(10000);
            // Short-circuit matters here: getResponseCode sends the request, so a cancel that came
            // before this point sends nothing. Any non-200 status also ends with false.
            if (mCancelled || mConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return false;
            }
            Properties answer = new Properties();
            try (InputStream in = mConnection.getInputStream())
            {
                answer.load(new InputStreamReader(in, "UTF-8"));
            }
            // A missing versionCode becomes "", which parseInt rejects, so the catch returns
            // false. Trim drops trailing spaces, so "42 " gives 42.
            versionInfo.setVersionCode(Integer.parseInt(answer.getProperty("versionCode", "").trim()));
            versionInfo.setVersion(answer.getProperty("version", ""));
            versionInfo.setRecentChanges(answer.getProperty("recentChanges", ""));
        }
        catch (Exception e)
        {
            Log.w(TAG, "query version failed: " + e);
            return false;
        }
        finally
        {
            cancelConnection();
        }
        // A cancel that lands after parsing but before this check still suppresses the callback.
        if (mCancelled)
        {
            return false;
        }
        // The callback runs on the querying thread, not the main thread.
        callback.onQueryVersionResult(0, versionInfo);
        return true;
    }

    public void cancelQueryVersionInfo()
    {
        // The flag is set before disconnecting, so a read broken by the disconnect is also seen as
        // cancelled.
        mCancelled = true;
        cancelConnection();
    }

    private void cancelConnection()
    {
        // The field is read once into a local, so a null check and the disconnect act on the same
        // connection.
        HttpURLConnection connection = mConnection;
        if (connection != null)
        {
            connection.disconnect();
        }
    }
}
