/*
 * Runs one playback session in a window. startPlaying marks the window as playing and starts a
 * background task. That task checks the login, waits for the surface, either searches for files or
 * resumes from the time bar, starts SDK playback and polls until the start settles. Its UI-thread
 * half then shows the result and reports it to the PlayBackControl. stopPlaying starts a second
 * task that waits for the start to finish, stops the player, trims the window's queue of pending
 * actions and launches the newest one. The two flags below, shared across threads, keep the tasks
 * in order.
 */
package com.MITEZA.Viewer.playback;

import android.os.AsyncTask;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.devicemanager.DeviceManager;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.MITEZA.Viewer.realplay.WindowStruct;
import com.MITEZA.Viewer.util.Utility;
import com.hikvision.netsdk.HCNetSDK;

import java.util.Calendar;
import java.util.Vector;

public class PlayBackAction extends PlayBackBaseAction  {

	public static final String TAG = "PlayBackAction";
	/**
	 * Set by the first stopPlaying call. The start task checks it before starting playback and
	 * before updating the UI, so a stop that arrives during a start suppresses the start's result.
	 */
	private boolean mIsShouldFinishedAction = false;
	/**
	 * Set true only at the end of the start task's onPostExecute. The stop task polls it so that
	 * stopPlay never runs before the start is over.
	 */
	private boolean mIsFinishStart = false;
	/**
	 * Stays -1 until a failure sets it. onPostExecute uses it to look up the error text shown in
	 * the window.
	 */
	private int     mLastErrorCode = -1;
	private boolean mIsNeedSearchFile = true;

	public PlayBackAction(PlayBackControl playControl, WindowStruct windowStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo, boolean isSearchFileNeed) 
	{
		super(playControl, windowStruct, deviceInfo, channelInfo);
		mIsNeedSearchFile = isSearchFileNeed;
	}
	
	@Override
	public void deviceLogin() 
	{
		//nothing to do in this class
	}

	@Override
	public void startPlaying() 
	{
		mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
		mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
		mDeviceInfo.refreshLastActionTime();
		PlayBackStartTask startTask = new PlayBackStartTask();
		startTask.execute(null, null, null);
	}

	@Override
	public void stopPlaying() 
	{
		// Only the first call starts a stop task; later calls do nothing because the flag is
		// already set.
		if(!isShouldFinishedAction())
		{
			setShouldFinishedAction(true);
			mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_STOPING);
			mDeviceInfo.refreshLastActionTime();
			PlayBackStopTask stopTask = new PlayBackStopTask();
			stopTask.execute(null, null, null);
		}
	}
	
	@Override
	public PlayBackControl getPlayControl()
	{
		return mPlayControl;
	}
	
	@Override
	public WindowStruct getWindowStruct()
	{
		return mWindowStruct;
	}
	
	@Override
	public DeviceInfo getDevice()
	{
		return mDeviceInfo;
	}
	
	@Override
	public ChannelInfo getChannel()
	{
		return mChannelInfo;
	}
	
	public void setShouldFinishedAction(boolean isShouldFinished)
	{
		mIsShouldFinishedAction = isShouldFinished;
	}
	
	public boolean isShouldFinishedAction()
	{
		return mIsShouldFinishedAction;
	}
	
	public void setFinishedStart(boolean isFinished)
	{
		mIsFinishStart = isFinished;
	}
	
	public boolean isFinishedStart()
	{
		return mIsFinishStart;
	}
	
	public boolean isNeedSearchFile()
	{
		return mIsNeedSearchFile;
	}
	
	private class PlayBackStartTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... params) 
		{
			// The result is returned as an Object and unboxed again in onPostExecute.
			Boolean isStartSuccess = false;
			
			int userID = mDeviceInfo.getUserID(); 
			// A negative user ID fails the start with code 8004 before the surface is touched.
			if(userID < 0)
			{
				setLastErrorCode(8004);
				return isStartSuccess;
			}
			
			Surface surface = mWindowStruct.getPlayViewItemContainer().getSurfaceView().getHolder().getSurface();

			// Replaces mChannelInfo with the channel DeviceManager reports, so the stop task and
			// later lookups use the refreshed object.
			ChannelInfo channelInfo = DeviceManager.getCurrentChannel(mChannelInfo);
			mChannelInfo = channelInfo;
			
			// Gives the surface one extra 800 ms to become valid; if it is still invalid
			// afterwards, the start fails with 8002.
			if(surface.isValid() == false)
			{
				try 
				{
					Thread.sleep(800);
				} 
				catch (InterruptedException e) 
				{
				}
			}
			
			if(surface.isValid() == false)
			{
				setLastErrorCode(8002);
				return isStartSuccess;
			}
			
			if(!isShouldFinishedAction())
			{
				//search files first when requested, otherwise resume from the time bar position
				Calendar startCalendar = Calendar.getInstance();
				Calendar stopCalendar = Calendar.getInstance();
				TimeBarShowInfo showInfo = mWindowStruct.getTimeBarShowInfo();

				// With a search, the range comes from initDefaultCalendar and a failed search
				// passes on its own info code. Without one, playback starts at the time bar's
				// scroll position and ends at the last found file's stop time, or at the search
				// stop time when no file stop time is set.
				if(mIsNeedSearchFile)
				{
					TimeBarShowInfo.initDefaultCalendar(startCalendar, stopCalendar);
					FileSearch fSearch = mWindowStruct.getTimeBarShowInfo().getFileSearch();
					if(!fSearch.searchFile(userID, channelInfo.getChannelNo(), startCalendar, stopCalendar))
					{
						setLastErrorCode(fSearch.getLastInfoCode());
						return isStartSuccess;
					}
					else
					{
						channelInfo.setHavePlayFile(true);
					}
				}
				else
				{
					startCalendar.setTimeInMillis(showInfo.getScrollTime());	
					
					if(showInfo.getFileSearch().getLastFileStopTime() != null)
						stopCalendar.setTimeInMillis(showInfo.getFileSearch().getLastFileStopTime().getTimeInMillis());
					else
						stopCalendar.setTimeInMillis(showInfo.getSearchFileStopTime().getTimeInMillis());
				}
				
				isStartSuccess = mWindowStruct.getPlayBack().startPlay(userID, channelInfo.getChannelNo(), startCalendar, stopCalendar, mWindowStruct.getPlayViewItemContainer().getSurfaceView());
				if(!isStartSuccess)
				{
					// The code comes from the SDK's own last error when startPlay returns false.
					setLastErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
				}
				
				// Waits up to 200 polls at 100 ms, about 20 s, for the SDK call to settle. Either
				// a settled start that is not playing or a timeout stops the player with code
				// 8011 and fails the start.
				for(int i=0;i<200;i++)
				{
					if(mWindowStruct.getPlayBack().isPlayBackActionFinish())
					{
						if(isStartSuccess && !mWindowStruct.getPlayBack().isPlaying())
						{
							mWindowStruct.getPlayBack().stopPlay();
							setLastErrorCode(8011);
							isStartSuccess = false;
						}
						break;
					}
					
					if(i == 199)
					{
						mWindowStruct.getPlayBack().stopPlay();
						setLastErrorCode(8011);
						isStartSuccess = false;
						break;
					}
					
					try 
					{
						Thread.sleep(100);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
				// Records the final outcome, which the polling loop above may have turned from
				// success into failure.
				channelInfo.setPlaying(isStartSuccess);				
			}
			
			return isStartSuccess;
		}

		@Override
		protected void onPostExecute(Object result) 
		{		
			
			mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);		
			ChannelInfo channelInfo = DeviceManager.getCurrentChannel(mChannelInfo);

			boolean isStartSuccess = (Boolean)result;

			// If a stop was requested in the meantime, the UI and the control callback are
			// skipped. The finished flag below is still set so the stop task can continue.
			if(!isShouldFinishedAction())
			{
				if(isStartSuccess)
				{
					String showText = Utility.playBackText(mDeviceInfo, channelInfo);
					mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(showText);
					mWindowStruct.getPlayViewItemContainer().getWindowInfoText().requestLayout();
					mWindowStruct.setIsAcceptCallBackTime(true);
				}
				else
				{
					mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
					String errorStr = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(mLastErrorCode);
					mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(mDeviceInfo.getName() + "-" + channelInfo.getName() + " [" + errorStr + "]");
					mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
				}
				
				mPlayControl.onPlayBackStartFinish(mWindowStruct, mDeviceInfo, channelInfo, isStartSuccess, mIsNeedSearchFile);
			}

			// This must run on every path, or the stop task waits out its whole loop.
			setFinishedStart(true);		
		}
	}
	
	private class PlayBackStopTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... params) 
		{
			// Polls every 50 ms up to 2000 times, about 100 s, then logs an error if the start
			// never finished.
			for(int i=0;i<2000;i++)
			{
				if(isFinishedStart())
				{
					// The player is stopped only if the start left it playing; a failed start has
					// already stopped it.
					if(mWindowStruct.getPlayBack().isPlaying())
					{
						mWindowStruct.getPlayBack().stopPlay();
						ChannelInfo channelInfo = DeviceManager.getCurrentChannel(mChannelInfo);
						if(channelInfo != null)
						{
							channelInfo.setPlaying(false);
						}
					}
					break;
				}
				else
				{
					try 
					{
						Thread.sleep(50);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
			
			if(!isFinishedStart())
			{
				Log.e(TAG, "stop playback error!");
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			Vector<PlayBackBaseAction> actionVector = mWindowStruct.getPlayBackActionVector();
			DeviceManager.getCurrentChannel(mChannelInfo);
			// Keeps only the newest queued action. For example, a queue of size 3 has items 0 and
			// 1 removed. A queue of size 1 is emptied.
			if(actionVector.size() > 1)
			{
				Vector<PlayBackBaseAction> removeVector = new Vector<PlayBackBaseAction>();
				for(int i=0;i<actionVector.size()-1;i++)
				{
					removeVector.add(actionVector.get(i));
				}
				
				actionVector.removeAll(removeVector);
			}
			else if(actionVector.size() == 1)
			{
				actionVector.clear();
			}
			
			mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
			mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(" ");
			mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);

			// A remaining action is removed from the queue, the stop is reported, and the action
			// is launched by its type: a login action logs in again, a playback action starts
			// playback with its own search flag. With no remaining action, the surface and
			// progress bar are hidden and only the stop is reported.
			if(actionVector.size() > 0)
			{
				PlayBackBaseAction action = actionVector.get(0);
				
				actionVector.clear();
			
				mPlayControl.onPlayBackStopFinish(mWindowStruct, mDeviceInfo, mChannelInfo, true);
				if(action instanceof PlayBackLoginAction)
				{
					mPlayControl.loginDevice(mWindowStruct, action.getDevice(), action.getChannel());
				}
				else if(action instanceof PlayBackAction)
				{
					mPlayControl.startPlayBack(mWindowStruct, action.getDevice(), action.getChannel(), ((PlayBackAction)action).isNeedSearchFile());
				}
			}
			else
			{
				mWindowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE); 
				mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
				mPlayControl.onPlayBackStopFinish(mWindowStruct, mDeviceInfo, mChannelInfo, true);
			}
		}
	}
	
	/**
	 * The code is read later on the UI thread when the start task fails.
	 */
	private void setLastErrorCode(int errorCode)
	{
		mLastErrorCode = errorCode;
	}
}
