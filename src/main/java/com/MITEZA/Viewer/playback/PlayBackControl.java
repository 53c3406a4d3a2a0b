/*
 * Turns window requests to log in, start playback or stop playback into actions kept in each
 * window's playback action vector, and relays the results of those actions to one registered
 * listener. Index 0 of the vector is the action already under way and the last element is the
 * newest request. Each request trims the entries in between and, depending on the window status,
 * either runs the newest action directly or stops the running one first. Windows that are logging
 * in, and any request made while the device manager is logging out, are ignored.
 */
package com.MITEZA.Viewer.playback;

import android.graphics.PixelFormat;
import android.view.View;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.MITEZA.Viewer.realplay.WindowStruct;
import com.MITEZA.Viewer.realplay.WindowStruct.WindowStatusEnum;
import com.MITEZA.Viewer.util.Utility;

import java.util.Vector;

public class PlayBackControl 
{   
    /**
     * Receives start and stop results, which reach it through onPlayBackStartFinish and
     * onPlayBackStopFinish.
     */
    public interface OnPlayActionListener
    {
        public void onStartPlayBackFinish(WindowStruct winStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo, boolean bIsSuccess, boolean bIsNeedSearchFile);
        public void onStopPlayBackFinish(WindowStruct winStruct,DeviceInfo deviceInfo, ChannelInfo channelInfo, boolean bIsSuccess);
    }
    
    private PlayBackActivity       mPlayBackActivity;
    
    private OnPlayActionListener   mPlayActionListener;
    
    public PlayBackControl(PlayBackActivity activity)
    {
        mPlayBackActivity = activity;
    }
    
    public void loginDevice(WindowStruct winStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo)
    {
        // A login already under way, or a device logout in progress, makes the call do nothing: no
        // action is queued and the view is left as it is.
        if (winStruct.getWindowStatus() == WindowStatusEnum.LOGINING
                || GlobalAppManager.getInstance().getDeviceManager().isLogoutDevice())
        {
            return;
        }
        
        GlobalAppManager.getInstance().getDeviceManager().setLastDeviceActionTime();
        winStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
        winStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);
        winStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.VISIBLE);
        
        Vector<PlayBackBaseAction> actionVector = winStruct.getPlayBackActionVector();
        
        // The login action is queued before the status is checked, so every branch below sees it
        // as the last element.
        PlayBackLoginAction loginAction = new PlayBackLoginAction(this, winStruct, deviceInfo, channelInfo);
        actionVector.add(loginAction);
        
        switch(winStruct.getWindowStatus())
        {
        case IDLE:
        case PLAY_FAIL:
        {
            winStruct.setStreamConfigSuccess(true);
            winStruct.setWindowStatus(WindowStatusEnum.LOGINING);
            
            String loginStr = GlobalApplication.getInstance().getResources().getString(R.string.request_login_device);
            winStruct.getPlayViewItemContainer().getWindowInfoText().setText(deviceInfo.getName() + " " + loginStr);
            winStruct.getPlayViewItemContainer().getWindowInfoText().requestLayout();
            
            // When idle or failed, nothing is running, so every older entry is dropped and only
            // the new login is left. For example, [play, login] becomes [login], which then sits
            // at index 0 and is started at once.
            if (actionVector.size() > 1)
            {
                Vector<PlayBackBaseAction> removeVector = new Vector<PlayBackBaseAction>();
                for(int index = 0; index < actionVector.size()-1; ++index)
                {
                    removeVector.add(actionVector.get(index));
                }
                actionVector.removeAll(removeVector);
            }
            
            PlayBackBaseAction action = actionVector.get(0);
            action.deviceLogin();
            break;
        }
        
        case REQUEST_PLAYING:
        case PLAYING:
        case REQUEST_STOPING: 
        {   
            // Keeps the running action at 0 and the newest request at the end. For example, [play,
            // stop, play2, login] becomes [play, login].
            if (actionVector.size() > 2)
            {
                Vector<PlayBackBaseAction> removeVector = new Vector<PlayBackBaseAction>();
                //将中间的Action删除掉, 0和size()-1不要删除掉
                for (int index = 1; index < actionVector.size()-1; ++index)
                {
                    removeVector.add(actionVector.get(index));
                }
                actionVector.removeAll(removeVector);
            }
            
            //如果当前正在播放, 请求停止
            if (winStruct.getWindowStatus() == WindowStatusEnum.PLAYING
                    || winStruct.getWindowStatus() == WindowStatusEnum.REQUEST_PLAYING)
            {
                PlayBackBaseAction action = actionVector.get(0);
                Utility.updateOSD(winStruct, action.getDevice(), action.getChannel(), R.string.stop_play);
                action.stopPlaying();
            }

            break;
        }
        }
    }
    
  
    public void startPlayBack(WindowStruct winStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo,boolean bIsNeedSearchFile)
    {        
        // Returns early for the same reasons as loginDevice, before any action is queued.
        if (winStruct.getWindowStatus() == WindowStatusEnum.LOGINING
                || GlobalAppManager.getInstance().getDeviceManager().isLogoutDevice())
        {
            return;
        }

        GlobalAppManager.getInstance().getDeviceManager().setLastDeviceActionTime();
        winStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);

        //idle状态, 请求播放
        if (winStruct.getWindowStatus() == WindowStatusEnum.IDLE
                || winStruct.getWindowStatus() == WindowStatusEnum.PLAY_FAIL)
        {
            winStruct.setWindowStatus(WindowStatusEnum.REQUEST_PLAYING);
            Utility.updateOSD(winStruct, deviceInfo, channelInfo, R.string.playback_request_start); 
        }
        
        winStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
        winStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);
        winStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.VISIBLE);
        winStruct.getPlayViewItemContainer().getSurfaceView().getHolder().setFormat(PixelFormat.TRANSLUCENT);

        Vector<PlayBackBaseAction> actionVector = winStruct.getPlayBackActionVector();
        
        // bIsNeedSearchFile is carried by the action and returned to the listener through
        // onPlayBackStartFinish.
        PlayBackAction action = new PlayBackAction(this, winStruct, deviceInfo, channelInfo, bIsNeedSearchFile);
        actionVector.add(action);
         
        //进行相应加入队列的动作
        switch(winStruct.getWindowStatus())
        {        
            case REQUEST_PLAYING:
            {
                if (actionVector.size() > 2)
                {
                    Vector<PlayBackBaseAction> removeVector = new Vector<PlayBackBaseAction>();
                    //将中间的Action删除掉, 0和size()-1不要删除掉
                    for (int index = 1; index < actionVector.size()-1; ++index)
                    {
                        removeVector.add(actionVector.get(index));
                    }
                    actionVector.removeAll(removeVector);
                }
                
                //只有两个Action, 说明当前stop正在进行, 需要启动一个stop
                if (actionVector.size() == 2)
                {   
                    PlayBackBaseAction stopAction = actionVector.get(0);
                    stopAction.stopPlaying();
                    Utility.updateOSD(winStruct, stopAction.getDevice(), stopAction.getChannel(), R.string.stop_play);
                }  
                else if (actionVector.size() == 1)
                {
                    PlayBackBaseAction playAction = actionVector.get(0);
                    playAction.startPlaying();
                }
                 
                break;
            }
            case PLAYING:
            case REQUEST_STOPING:
            {
                if (actionVector.size() > 2)
                {
                    Vector<PlayBackBaseAction> removeVector = new Vector<PlayBackBaseAction>();
                    //将中间的Action删除掉, 0和size()-1不要删除掉
                    for (int index = 1; index < actionVector.size()-1; ++index)
                    {
                        removeVector.add(actionVector.get(index));
                    }
                    actionVector.removeAll(removeVector);
                }
                
                //只有playing的状态, 需要停止当前状态
                if (WindowStatusEnum.PLAYING == winStruct.getWindowStatus())
                {       
                    PlayBackBaseAction stopAction = actionVector.get(0);
                    stopAction.stopPlaying();
                    Utility.updateOSD(winStruct, stopAction.getDevice(), stopAction.getChannel(), R.string.stop_play);
                }
                break;
            }
            case PLAY_FAIL:
            case IDLE:
            {
                actionVector.clear();
                winStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
                winStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
                winStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                break;
            }
        }
    }
    
    /**
     * 上层调用停播接口, 只用停当前正在播放的窗口
     * @param winStruct
     */
    public void stopPlayBack(WindowStruct winStruct)
    {   
        // Windows where nothing is playing, or where a stop is already pending, are left
        // untouched.
        if (winStruct.getWindowStatus() == WindowStatusEnum.LOGINING
                || winStruct.getWindowStatus() == WindowStatusEnum.REQUEST_STOPING
                || winStruct.getWindowStatus() == WindowStatusEnum.IDLE
                || winStruct.getWindowStatus() == WindowStatusEnum.PLAY_FAIL)
        {
            return;
        }        
        
        winStruct.setStreamConfigSuccess(true);
        winStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);

        Vector<PlayBackBaseAction> actionVector = winStruct.getPlayBackActionVector();
        // Drops every queued request after index 0, so nothing queued earlier remains behind this
        // stop. For example, [play, play2, login] becomes [play].
        if (actionVector.size() > 1)
        {
            Vector<PlayBackBaseAction> removeVector = new Vector<PlayBackBaseAction>();
            for (int index = 1; index < actionVector.size(); ++index)
            {
                removeVector.add(actionVector.get(index));
            }
            actionVector.removeAll(removeVector);
        }
        
        //肯定有且只有一个动作了, 可能为播放动作, 停止动作
        PlayBackBaseAction action = actionVector.get(0);  
        Utility.updateOSD(winStruct, action.getDevice(), action.getChannel(), R.string.stop_play);                  
        action.stopPlaying();
    }
    
    /**
     * Synchronized on this control, so start and stop callbacks reach the listener one at a time.
     * setOnPlayActionListener must have been called first, because the listener is used without a
     * null check.
     */
    public synchronized void onPlayBackStartFinish(WindowStruct winStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo,
            boolean bIsSuccess, boolean bIsNeedSearchFile)
    {
        mPlayActionListener.onStartPlayBackFinish(winStruct, deviceInfo, channelInfo, bIsSuccess, bIsNeedSearchFile);
    }
    
    /**
     * Same relay as onPlayBackStartFinish, for stop results; it also relies on the listener having
     * been set.
     */
    public synchronized void onPlayBackStopFinish(WindowStruct winStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo, boolean bIsSuccess)
    {
        mPlayActionListener.onStopPlayBackFinish(winStruct, deviceInfo, channelInfo, bIsSuccess);
    }
    
    public void setOnPlayActionListener(OnPlayActionListener onPlayActionListener)
    {
        this.mPlayActionListener = onPlayActionListener;
    }

}
