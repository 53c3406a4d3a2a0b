/*
 * Logs a device in on a background task as the login entry in a window's playback action vector.
 * When the login ends, it resets the window to idle and clears its action vector. On success it
 * finds the refreshed channel that matches the requested one and hands it back to
 * PlayBackControl.startPlayBack, unless stopPlaying was called in the meantime. On failure it
 * shows the device error and the refresh icon.
 */
package com.MITEZA.Viewer.playback;

import android.os.AsyncTask;
import android.view.View;

import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo.DEVICE_STATUS_ENUM;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.MITEZA.Viewer.realplay.WindowStruct;
import com.MITEZA.Viewer.realplay.WindowStruct.WindowStatusEnum;

public class PlayBackLoginAction extends PlayBackBaseAction
{   
    public static final String TAG = "LoginAction";

    /**
     * Set by stopPlaying; once true, a finished login does not go on to start playback.
     */
    private boolean mIsFinishStart = false;

    public PlayBackLoginAction(PlayBackControl playControl, WindowStruct winStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo)
    {         
        super(playControl, winStruct, deviceInfo, channelInfo);
    }
    
    @Override
    public void deviceLogin()
    {
        mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
        
        LoginAsyncTask loginTask = new LoginAsyncTask();
        // The login runs on a worker thread through AsyncTask; onPostExecute then runs on the UI
        // thread, which is why the view updates live there.
        loginTask.execute(null, null, null);
    }
    
    @Override
    public void startPlaying()
    {

    }
    
    @Override
    public void stopPlaying()
    {
        // Login cannot be aborted here, so stopping only records that playback must not start
        // after the login finishes.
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
            // Device and channel lists are updated only for SUCC, but the last action time is
            // refreshed whatever the outcome.
            DEVICE_STATUS_ENUM statusEnum = mDeviceInfo.login();
            
            if (DEVICE_STATUS_ENUM.SUCC == statusEnum)
            {
                //将设备列表中的设备更新掉
                GlobalAppManager.getInstance().getDeviceManager().modifyDevice(mDeviceInfo);
                GlobalAppManager.getInstance().getDeviceManager().reCreateDeviceChannels(mDeviceInfo);
            }
            
            mDeviceInfo.refreshLastActionTime();
            return statusEnum;
        }
        
        @Override  
        protected void onPostExecute(Object result) 
        {
            // Clearing the vector and setting IDLE first lets startPlayBack below see an empty
            // vector. It then queues the play action at index 0 and starts it directly.
            mWindowStruct.getPlayBackActionVector().clear();
            mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
            mWindowStruct.setWindowStatus(WindowStatusEnum.IDLE);
            mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(" ");
            
            DEVICE_STATUS_ENUM statusEnum = (DEVICE_STATUS_ENUM)result;
            // Any status other than FAIL is treated as logged in.
            if(statusEnum != DEVICE_STATUS_ENUM.FAIL)
            {
                //登陆成功后, 更新之前的channelInfo
                ChannelInfo tmpChlInfo = null;
                for (ChannelInfo channelInfo : mDeviceInfo.getChannelList())
                {
                    // The channel is matched by device id, type and number against the device's
                    // current list instead of reusing mChannelInfo, so playback uses the channel
                    // object held after login. If no channel matches, nothing is started and the
                    // window stays idle.
                    if (mChannelInfo.getDeviceID() == channelInfo.getDeviceID()
                            && mChannelInfo.getChannelType() == channelInfo.getChannelType()
                            && mChannelInfo.getChannelNo() == channelInfo.getChannelNo())
                    {
                        tmpChlInfo = channelInfo;
                        break;
                    }
                }
                
                //根据此新的channel进行File搜索和播放操作
                if (null != tmpChlInfo && false == isFinishedStart())
                {
                    mPlayControl.startPlayBack(mWindowStruct, mDeviceInfo, tmpChlInfo, true);
                }
            }
            else
            {
                String errorString = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(mDeviceInfo.getLastErrorCode());
                mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(mDeviceInfo.getName() + "-" + mChannelInfo.getName() + " [" + errorString + "]");
                mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
            }
        } 
    }

}
