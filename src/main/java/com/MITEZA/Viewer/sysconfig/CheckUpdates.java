/*
 * Checks for a newer app version, using either a result cached in the "system_config" preferences
 * or a query through VersionQuerySession, and reports it to the user and an optional callback.
 * startCheckUpdatesTask builds the session, shows a cancelable progress dialog when not run in
 * background, and starts UpdateQueryTask. The task's background work sends found results as a
 * Message to QueryMsgHandler. The handler closes the dialog, caches a newer version, calls the
 * callback and prompts the user to update. A failed query is reported instead from onPostExecute.
 * The cache keys, the mDoInBackground mode and the "update_set_cancel" flag tie these steps
 * together.
 */
package com.MITEZA.Viewer.sysconfig;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.component.CustomToast;

public class CheckUpdates {
    /**
     * Key passed as the selection arguments when querying the content provider at URI, both to
     * test support and to read the device id.
     */
    private static final String ID_KEY = "android_id";
    public static final String UPDATE_URI = "http://market.android.com/details?id=com.MITEZA.Viewer";
    private static final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
    private static final String TAG = "CheckUpdates";
    private static final String HAS_NEW_VERSION_KEY = "has_new_version";
    private static final String NEW_VERSION_CODE_KEY = "new_version_code";
    private static final String NEW_VERSION_KEY = "new_version";
    private static final String RECENT_CHANGES_KEY = "recent_changes";
    private Context          mContext     = null;
    private ProgressDialog          mUpdateDialog  = null;
    private VersionQuerySession  mQuerySession = null;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs CheckUpdates; that thread must have a Looper, and the dialogs it shows run
     * there.
     */
    private QueryMsgHandler mQueryMsgHandler = new QueryMsgHandler();
    /**
     * When true, no progress dialog or "no new version" toast is shown, and the update prompt
     * appears only if the user has not chosen cancel before.
     */
    private boolean mDoInBackground = false;
    private ICheckUpdateCallback mCallback = null;

    public CheckUpdates(Context context)
    {
        mContext = context;
    }

    public interface ICheckUpdateCallback
    {
        void onCheckUpdateCallback(int errorCode, boolean hasNewVersion, int newVersionCode);
    }

    /**
     * The session is built from the device id, which may be null, and the package name. Cancelling
     * the progress dialog asks the session to cancel the running query.
     */
    public void startCheckUpdatesTask(boolean doInBackground, ICheckUpdateCallback callback)
    {
        mDoInBackground = doInBackground;
        mCallback = callback;
        mQuerySession = new VersionQuerySession(getAndroidId(mContext), mContext.getPackageName());

        if(!mDoInBackground)
        {
            mUpdateDialog = new ProgressDialog(mContext);
        	mUpdateDialog.setMessage(mContext.getString(R.string.update_querying_new_version) + "...");
        	mUpdateDialog.setCanceledOnTouchOutside(false);
        	mUpdateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mQuerySession.cancelQueryVersionInfo();
                }
            });
        	mUpdateDialog.show();
        }
        
        UpdateQueryTask queryTask = new UpdateQueryTask();
        queryTask.execute();
    }

    /**
     * Returns true only when the provider query yields a cursor; the cursor is closed at once and
     * its contents are not read.
     */
    public static boolean isUpdateQuerySupported(Context context) {
        String[] params  = {ID_KEY};
    	Cursor c = context.getContentResolver().query(URI, null, null, params, null);
    	if(c != null)
    	{
    	    c.close();
    	    return true;
    	}
    	
    	return false;
    }
    
    /**
     * Falls back to 1 if the package cannot be found, which makes every cached or queried code
     * above 1 count as newer.
     */
    public static int getCurVersionCode(Context context)
    {
        int curVersionCode = 1;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            curVersionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return curVersionCode;
    }
    
    /**
     * Reads column 1 of the first row as a decimal long and returns it in lowercase hex, so "255"
     * becomes "ff". Returns null for a missing cursor, an empty result, fewer than two columns or
     * a non-numeric value.
     */
    private String getAndroidId(Context context) {
    	String strRet = null;
    	String[] params  = {ID_KEY};
    	Cursor c = context.getContentResolver().query(URI, null, null, params, null);
    	if(c != null)
    	{
    	    if(c.moveToFirst() && c.getColumnCount() >= 2)
    		{
    			try
    			{
    				strRet = Long.toHexString(Long.parseLong(c.getString(1)));
    	        } 
    			catch (NumberFormatException e)
    			{
    	      		e.printStackTrace();
    	        }
    		}
    	    c.close();
    	}
    	return strRet;
    }

    /**
     * Opens UPDATE_URI with an ACTION_VIEW intent through the stored context.
     */
    private void gotoAndroidMarket() {
        Uri uri = Uri.parse(UPDATE_URI);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(it);
    }

    /**
     * Returns true when a cached newer version was found or when the session reports the query as
     * started or successful; only a false result is handled in onPostExecute.
     */
    class UpdateQueryTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params) {
            // A cached newer version short-circuits the remote query, and the message already sent
            // by the cache check drives the prompt.
            if(checkUpdateByLocalConfig())
            {
                return true;
            }

        	return mQuerySession.startQueryVersionInfo(new VersionQuerySession.QueryVersionCallback() {
                @Override
                public void onQueryVersionResult(int nResultCode, AppVersionInfo versionInfo) {
                    boolean hasNewVersion = false;
                    int curVersionCode = getCurVersionCode(mContext);
                    // Example: installed code 10 and queried code 12 give hasNewVersion true;
                    // queried code 10 or lower gives false, and the handler then reports no new
                    // version.
                    if(curVersionCode < versionInfo.getVersionCode())
                    {
                        hasNewVersion = true;
                    }

                    sendCheckUpdateMessage(hasNewVersion, versionInfo.getVersionCode(), versionInfo.getVersion(), versionInfo.getRecentChanges());
                }
            });
        }

        /**
         * Returns true only when the cached code is above the installed one and a non-empty
         * version name is cached. The default of 1 means that with no cache the test passes only
         * if the installed code is below 1.
         */
        boolean checkUpdateByLocalConfig()
        {
            boolean hasNewVersion = false;
            SharedPreferences preference = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
            int updateVersionCode = preference.getInt("update_version_code", 1);
            int curVersionCode = getCurVersionCode(mContext);
            if(updateVersionCode > curVersionCode)
            {
                String updateVersion = preference.getString("update_version", "");
                String updateRecentChanges = preference.getString("update_recent_changes", "");
                if(updateVersion.length() != 0)
                {
                    sendCheckUpdateMessage(true, updateVersionCode, updateVersion, updateRecentChanges);
                    hasNewVersion = true;
            	}
            }
            return hasNewVersion;
        }

        /**
         * Packs the result into a Bundle and hands it to QueryMsgHandler, so dialogs, toasts and
         * preference writes happen on the handler's thread rather than in the background worker.
         */
        void sendCheckUpdateMessage(boolean hasNewVersion, int newVersionCode, String newVersion, String recentChanges)
        {
            Bundle versionBundle = new Bundle();
            versionBundle.putBoolean(HAS_NEW_VERSION_KEY, hasNewVersion);
            versionBundle.putInt(NEW_VERSION_CODE_KEY, newVersionCode);
            versionBundle.putString(NEW_VERSION_KEY, newVersion);
            versionBundle.putString(RECENT_CHANGES_KEY, recentChanges);

            Message msg = new Message();
            msg.setData(versionBundle);
            mQueryMsgHandler.sendMessage(msg);
        }

        /**
         * A true result does nothing here, because the success path has already been delivered
         * through QueryMsgHandler.
         */
        @Override
        protected void onPostExecute(Boolean queryResult)
        {
            if(!queryResult)
            {
                if(mUpdateDialog != null)
                {
                    mUpdateDialog.cancel();
                }
                if(!mDoInBackground)
                {
                    CustomToast.makeText(mContext, R.string.update_update_error, Toast.LENGTH_SHORT).show();
                }
                if(mCallback != null)
                {
                    // Error code -1 with no new version and code 0 signals a failed query to the
                    // callback.
                    mCallback.onCheckUpdateCallback(-1, false, 0);
                }
            }
        }
    }

    /**
     * Closes the progress dialog first, so it is not left showing behind the update prompt or the
     * toast.
     */
    class QueryMsgHandler extends Handler
    {
        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            if(mUpdateDialog != null)
            {
                mUpdateDialog.cancel();
            }
            Bundle bundle = message.getData();
            boolean hasNewVersion = bundle.getBoolean(HAS_NEW_VERSION_KEY);
            int newVersionCode = bundle.getInt(NEW_VERSION_CODE_KEY);
            String newVersion = bundle.getString(NEW_VERSION_KEY);
            String recentChanges = bundle.getString(RECENT_CHANGES_KEY);
            Log.i(TAG, "Query verion succ, version: " + newVersion);
            // Caches the newer version so the next check can answer from preferences without
            // querying; a cached result passes through here too and is written back unchanged.
            if(hasNewVersion)
            {
                SharedPreferences preference = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preference.edit();
                editor.putInt("update_version_code", newVersionCode);
                editor.putString("update_version", newVersion);
                editor.putString("update_recent_changes", recentChanges);
                editor.commit();
                if(mCallback != null)
                {
                    mCallback.onCheckUpdateCallback(0, true, newVersionCode);
                }
                // The prompt is always shown for a foreground check, and a background check shows
                // it only if the user has not pressed cancel on an earlier prompt.
                if(!mDoInBackground || !preference.getBoolean("update_set_cancel", false))
                {
                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(mContext);
                    String title = mContext.getString(R.string.update_find_new_version) + "(" + newVersion + ")";
                    confirmBuilder.setTitle(title);
                    String changes = mContext.getString(R.string.update_recent_changes) + ":" + "\r\n" + recentChanges;
                    confirmBuilder.setMessage(changes);
                    confirmBuilder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            SharedPreferences preference = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preference.edit();
                            // Removing the flag lets later background checks prompt again once the
                            // user has chosen to update.
                            editor.remove("update_set_cancel");
                            editor.commit();
                            gotoAndroidMarket();
                        }
                    });
                    confirmBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            SharedPreferences preference = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preference.edit();
                            // Setting this flag silences prompts from later background checks
                            // until the user chooses update from a foreground check.
                            editor.putBoolean("update_set_cancel", true);
                            editor.commit();
                        }
                    });
                    confirmBuilder.create().show();
                }
            }
            else
            {
                if(!mDoInBackground)
                {
                    CustomToast.makeText(mContext, R.string.update_no_new_version, 
                            Toast.LENGTH_LONG).show();
                }
                if(mCallback != null)
                {
                    // Error code 0 with false reports a completed query that found nothing newer;
                    // the queried code is passed through.
                    mCallback.onCheckUpdateCallback(0, false, newVersionCode);
                }
            }
        }
    }
}
