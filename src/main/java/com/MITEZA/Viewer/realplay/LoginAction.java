/*
 * A queued live-view action whose deviceLogin logs the device in on an AsyncTask. In the
 * background the device logs in, and on success the device manager saves it and rebuilds its
 * channels. Back on the main thread the window is reset to idle. Then live view starts on the
 * matching rebuilt channel, unless stopPlaying was called meanwhile; a FAIL result instead shows
 * the error and the refresh icon.
 */
package com.MITEZA.Viewer.realplay;

import android.os.AsyncTask;
import android.view.View;

import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo.DEVICE_STATUS_ENUM;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.MITEZA.Viewer.realplay.WindowStruct.WindowStatusEnum;

/**
 * Queue entry that logs the device in and then starts live view on the refreshed channel.
 * stopPlaying only marks the action so that no live view starts after the login.
 */
public class LoginAction extends BaseAction
{
    public static final String TAG = "LoginAction";

    /**
     * Set by stopPlaying and read after login; true means no live view may start.
     */
    private boolean mIsFinishStart = false;

    public LoginAction(PlayControl playControl, WindowStruct winStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo)
    {
        super(playControl, winStruct, deviceInfo, channelInfo);
    }

    @Override
    public void deviceLogin()
    {
        // The refresh icon is hidden during the login and shown again only when it fails.
        mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
        new LoginAsyncTask().execute(null, null, null);
    }

    /**
     * Nothing to do here: live view is started by the login task when it finishes.
     */
    @Override
    public void startPlaying()
    {
    }

    @Override
    public void stopPlaying()
    {
        setFinishedStart(true);
    }

    public void setFinishedStart(boolean bFinished)
    {
        this.mIsFinishStart = bFinished;
    }

    public boolean isFinishedStart()
    {
        return this.mIsFinishStart;
    }

    private class LoginAsyncTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected Object doInBackground(Object... params)
        {
            // A blocking call, run off the main thread by the AsyncTask.
            DEVICE_STATUS_ENUM statusEnum = mDeviceInfo.login();

            if (DEVICE_STATUS_ENUM.SUCC == statusEnum)
            {
                // On success the stored device is updated and its channels rebuilt, so
                // onPostExecute looks the channel up again rather than using mChannelInfo.
                GlobalAppManager.getInstance().getDeviceManager().modifyDevice(mDeviceInfo);
                GlobalAppManager.getInstance().getDeviceManager().reCreateDeviceChannels(mDeviceInfo);
            }

            // Done whatever the login returned.
            mDeviceInfo.refreshLastActionTime();
            return statusEnum;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // The window goes back to IDLE first, since startLivePlay returns at once while it is
            // LOGINING.
            mWindowStruct.getLiveActionVector().clear();
            mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
            mWindowStruct.setWindowStatus(WindowStatusEnum.IDLE);
            mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(" ");

            // Any status but FAIL, not only SUCC, goes on to look up the channel and play.
            if (result != DEVICE_STATUS_ENUM.FAIL)
            {
                ChannelInfo tmpChlInfo = null;
                for (ChannelInfo channelInfo : mDeviceInfo.getChannelList())
                {
                    // Matched by device ID, type and number in the rebuilt list; no match leaves
                    // the window idle with its text cleared.
                    if (mChannelInfo.getDeviceID() == channelInfo.getDeviceID()
                            && mChannelInfo.getChannelType() == channelInfo.getChannelType()
                            && mChannelInfo.getChannelNo() == channelInfo.getChannelNo())
                    {
                        tmpChlInfo = channelInfo;
                        break;
                    }
                }

                // A stopPlaying during the login leaves the window idle here.
                if (null != tmpChlInfo && !isFinishedStart())
                {
                    mPlayControl.startLivePlay(mWindowStruct, mDeviceInfo, tmpChlInfo);
                }
            }
            else
            {
                // The error text comes from the device's last error code and shows as
                // "device-channel [error]".
                String errorString = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(mDeviceInfo.getLastErrorCode());
                mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(mDeviceInfo.getName() + "-" + mChannelInfo.getName() + " [" + errorString + "]");
                // The refresh icon lets the user retry the failed login.
                mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
            }
        }
    }
}
