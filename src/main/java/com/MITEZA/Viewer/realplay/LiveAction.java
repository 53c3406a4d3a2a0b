/*
 * Starts and stops live video for one window on background tasks. startPlaying marks the window as
 * playing and runs LiveStartTask. That task checks the login, waits for the drawing surface and
 * opens the stream through the window's real-play object, retrying on the main stream after
 * certain sub-stream errors. It then polls until the stream reports done, and its result sets the
 * window text and goes to PlayControl. stopPlaying sets the finishing flag and runs LiveStopTask,
 * which waits for the start to finish and stops playback. updateStopUI then resets the window and
 * runs the newest queued action. The two flags are the state shared between the tasks.
 */
package com.MITEZA.Viewer.realplay;

import android.os.AsyncTask;
import android.view.Surface;
import android.view.View;

import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.devicemanager.DeviceManager;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.MITEZA.Viewer.util.Utility;
import com.hikvision.netsdk.HCNetSDK;

import java.util.Vector;

public class LiveAction extends BaseAction {
	String TAG = "LiveAction";
	
	/**
	 * Set once a stop is requested. After that, another stopPlaying does nothing, and the start
	 * task skips its UI update and its PlayControl callback.
	 */
	private boolean mIsShouldFinishedAction;
	/**
	 * The start task's onPostExecute sets this whether the start succeeded or failed; the stop
	 * task waits for it.
	 */
	private boolean mIsFinishStart;
    /**
     * Holds the error code shown after a failed start; it stays -1 until the start task sets a
     * code.
     */
    private int mLastErrorCode;
	
	public LiveAction(PlayControl playControl, WindowStruct windowStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo) {
		super(playControl, windowStruct, deviceInfo, channelInfo);
		
		this.mIsShouldFinishedAction = false;
		this.mIsFinishStart = false;
        this.mLastErrorCode = -1;
	}

    @Override
    public void deviceLogin() {
        // Method not implemented here
    }

    @Override
	public void startPlaying() {
		mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
        mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
		mDeviceInfo.refreshLastActionTime();
		// doInBackground runs off the main thread, then onPostExecute runs on it with the Boolean
		// result.
		new LiveStartTask().execute(null, null, null);
	}

    @Override
    public void stopPlaying() {
        if (!isShouldFinishedAction()) {
            setShouldFinishedAction(true);
            mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_STOPING);
            mDeviceInfo.refreshLastActionTime();
            new LiveStopTask().execute(null, null, null);
        }
    }

    public void setShouldFinishedAction(boolean isAction) {
        this.mIsShouldFinishedAction = isAction;
    }

    public boolean isShouldFinishedAction() {
        return mIsShouldFinishedAction;
    }

    public void setFinishedStart(boolean isStart) {
        this.mIsFinishStart = isStart;
    }

    public boolean isFinishedStart() {
        return mIsFinishStart;
    }

    // Updates UI after stopping task is finished.
    private void updateStopUI() {
        // Only the newest queued action is kept: with three queued, the first two are removed and
        // the third remains.
        Vector<BaseAction> actionVector = mWindowStruct.getLiveActionVector();

        if (actionVector.size() > 1) {
            Vector<BaseAction> removeVector = new Vector<BaseAction>();
            for (int i = 0; i < actionVector.size() - 1; i++) {
                removeVector.add(actionVector.get(i));
            }

            actionVector.removeAll(removeVector);
        } else if(actionVector.size() == 1){
            actionVector.clear();
        }

        mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
        mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(" ");
        mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);

        // The remaining action is taken out and the queue is emptied before it is replayed as a
        // login or a live start. With nothing queued, the surface and the progress bar are hidden.
        if (actionVector.size() > 0) {
            BaseAction action = actionVector.get(0);
            actionVector.clear();

            if (action instanceof LoginAction) {
                mPlayControl.loginDevice(mWindowStruct, action.getDevice(), action.getChannel());
            } else if (action instanceof LiveAction) {
                mPlayControl.startLivePlay(mWindowStruct, action.getDevice(), action.getChannel());
            }
        } else {
            mWindowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
            mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
        }
    }
	
	private class LiveStartTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPostExecute(Object result) {
			mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);

			ChannelInfo channel = DeviceManager.getCurrentChannel(mChannelInfo);
			Boolean isSuccess = (Boolean)result;

			// If a stop was requested in the meantime, the result is neither shown nor reported,
			// but the flag below is still set so the stop task can go on.
			if (!isShouldFinishedAction()) {
				if (isSuccess) {
					String strTxt = Utility.qualityText(mDeviceInfo, channel);
					mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(strTxt);

					mWindowStruct.getPlayViewItemContainer().getWindowInfoText().requestLayout();
				} else {
					mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);

					String errorMsg = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(mLastErrorCode);
					String strTxt = mDeviceInfo.getName() + "-" + mChannelInfo.getName() + " [" + errorMsg + "]";
					mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(strTxt);
					mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
				}
			
				mPlayControl.onLiveStartFinish(mWindowStruct, mDeviceInfo, channel, isSuccess);
			}

			// Set last, so the stop task sees it only after this start's UI work is done.
			setFinishedStart(true);
		}
		
		@Override
        protected Object doInBackground(Object... params) {
            int userID = mDeviceInfo.getUserID();

            // A negative user ID fails at once with code 8004, before the surface is touched.
            if (userID < 0) {
                mLastErrorCode = 8004;
                return false;
            }

            Surface surface = mWindowStruct.getPlayViewItemContainer().getSurfaceView().getHolder().getSurface();
            ChannelInfo channel = DeviceManager.getCurrentChannel(mChannelInfo);
            // The resolved channel replaces the field, so the stop task looks up the channel from
            // it.
            mChannelInfo = channel;
            // give the surface a moment to become valid
            if (!surface.isValid()) {
                // The surface gets one retry after 800 ms; if it is still invalid, the start fails
                // with code 8002.
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                }

                if (!surface.isValid()) {
                    mLastErrorCode = 8002;
                    return false;
                }
            }

            // This check runs once, before the stream opens. A stop requested later is handled by
            // the stop task after the start finishes.
            if (isShouldFinishedAction()) {
                return false;
            }

            // Ability is refreshed first, and a channel without sub-stream support is forced to
            // stream type 0.
            channel.getAbility();
            if(!channel.getAbilityAndStreamInfo().isAbilitySupportSubStream())
                channel.setStreamType(0);

            int streamType = channel.getStreamType();
            boolean isSuccess = mWindowStruct.getRealPlay().startPlay(userID,
                    channel.getChannelType(), channel.getChannelNo(),
                    streamType, mWindowStruct.getPlayViewItemContainer()
                    .getSurfaceView());
            if (!isSuccess) {
                // The SDK's last error is read right after the failure, before another SDK call
                // could replace it.
                mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
            }

            // sub stream failed with one of these errors: fall back to the main stream
            if (!isSuccess
                    && streamType == 1
                    && (mLastErrorCode == 23 || mLastErrorCode == 29
                        || mLastErrorCode == 404 || (mLastErrorCode >= 410 && mLastErrorCode <= 419))) {
                // Example: error 415 on stream 1 falls in the 410 to 419 range and triggers one
                // retry on stream 0, while error 23 on stream 0 does not. The channel keeps stream
                // type 0 afterward.
                channel.getStreamConfig().setNotSupportSubStream();
                channel.getAbility();
                streamType = 0;
                channel.setStreamType(streamType);

                isSuccess = mWindowStruct.getRealPlay().startPlay(userID,
                        channel.getChannelType(), channel.getChannelNo(),
                        0,
                        mWindowStruct.getPlayViewItemContainer().getSurfaceView());

                if (!isSuccess) {
                    mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                }
            }

            // wait for surface create and live stream start
            for (int i = 0; i < 200; i++) {
                // Up to 200 checks 100 ms apart, about 20 seconds; if the action is still
                // unfinished at the 200th check, playback stops and the start fails with 8000.
                if (!mWindowStruct.getRealPlay().isRealPlayActionFinish()) {

                    if (i == 199) {

                        mWindowStruct.getRealPlay().stopPlay();

                        mLastErrorCode = 8000;
                        return false;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A reported success that is not actually playing once the action finishes is
                    // also stopped and failed with 8000.
                    if (isSuccess && !mWindowStruct.getRealPlay().isPlaying()) {
                        mWindowStruct.getRealPlay().stopPlay();

                        mLastErrorCode = 8000;
                        return false;
                    }
                    break;
                }
            }

            // Only a successful start marks the channel as playing.
            if (isSuccess) {
                channel.setPlaying(true);
            }
			
			return isSuccess;
		}
	}	
	
	private class LiveStopTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPostExecute(Object result) {			
			// This runs on the main thread once the wait below ends, whether or not playback was
			// stopped.
			updateStopUI();
		}
		
		@Override
		protected Object doInBackground(Object... params) {			
			// Waits up to 500 checks 50 ms apart, about 25 seconds, for the start task. If it
			// never finishes, the loop ends without stopping playback.
			for (int i = 0; i < 500; i++) {
				if (isFinishedStart()) {
					// Playback stops only when the real-play object reports it is playing, and
					// then the channel's playing flag is cleared.
					if (mWindowStruct.getRealPlay().isPlaying()) {
						mWindowStruct.getRealPlay().stopPlay();
						
						ChannelInfo channel = DeviceManager.getCurrentChannel(mChannelInfo);
						if(channel != null)
							channel.setPlaying(false);
					}
					break;
				}
				
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
	}
	
}
