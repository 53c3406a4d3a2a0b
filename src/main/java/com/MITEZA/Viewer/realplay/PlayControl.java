/*
 * Queues login, start and stop requests for each display window and drives them by the window's
 * status. Each request becomes an action appended to the window's live action vector. The code
 * treats entry 0 as the action in progress and drops queued entries between it and the newest
 * request. When the window is busy, the head action is told to stop, and the newest request waits
 * behind it. Finished starts are relayed to the registered listener.
 */
package com.MITEZA.Viewer.realplay;

import android.graphics.PixelFormat;
import android.view.View;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.MITEZA.Viewer.realplay.WindowStruct.WindowStatusEnum;
import com.MITEZA.Viewer.util.Utility;

import java.util.Vector;

public class PlayControl {
	/**
	 * Set through setOnPlayActionListener; onLiveStartFinish calls it without a null check, so it
	 * must be registered before any start finishes.
	 */
	private OnPlayActionListener mPlayActionListener;
	private RealPlayActivity mRealActivity;
	private String TAG = "PlayControl";
	

	public PlayControl(RealPlayActivity realActivity)
	{
		mRealActivity = realActivity;
	}
	
	
	/**
	 * 请求登录设备
	 * 
	 * @param windowStruct
	 *            窗口结构体
	 * @param deviceInfo
	 *            设备信息
	 * @param channelInfo
	 *            通道信息
	 */
	public void loginDevice(final WindowStruct windowStruct,
			final DeviceInfo deviceInfo, final ChannelInfo channelInfo) {

		// Ignores the request while this window is already logging in or while the device manager
		// reports a logout, so duplicate logins are not queued.
		if ( windowStruct.getWindowStatus()==WindowStruct.WindowStatusEnum.LOGINING
				|| GlobalAppManager.getInstance().getDeviceManager().isLogoutDevice())
			return;

		GlobalAppManager.getInstance().getDeviceManager().setLastDeviceActionTime();

		windowStruct.getPlayViewItemContainer().getRefreshImageView()
				.setVisibility(View.INVISIBLE);
		windowStruct.getPlayViewItemContainer().getProgressBar()
				.setVisibility(View.VISIBLE);

		windowStruct.getPlayViewItemContainer().getSurfaceView()
				.setVisibility(View.VISIBLE);

		Vector<BaseAction> actionVector = windowStruct.getLiveActionVector();

		// Appended before the status switch, so in every branch below the new login is the last
		// entry of the vector.
		actionVector.add(new LoginAction(PlayControl.this, windowStruct,
				deviceInfo, channelInfo));

		Vector<BaseAction> removeVector;
		switch (windowStruct.getWindowStatus()) {
		case IDLE:
			// 空闲/播放失败的窗口请求登陆
		case PLAY_FAIL: {

			windowStruct.setStreamConfigSuccess(true);
			windowStruct.setWindowStatus(WindowStatusEnum.LOGINING);
			String requestLogin = GlobalApplication.getInstance()
					.getResources().getString(R.string.request_login_device);
			windowStruct
					.getPlayViewItemContainer()
					.getWindowInfoText()
					.setText(
							deviceInfo.getName() + " " + requestLogin);
			windowStruct.getPlayViewItemContainer().getWindowInfoText()
					.requestLayout();

			// Keeps only the newest entry. For example, [A, B, Login] loses A and B, which leaves
			// Login at index 0.
			if (actionVector.size() > 1) {
				removeVector = new Vector<BaseAction>();
				for (int i = 0; i < actionVector.size() - 1; i++) {
					removeVector.add(actionVector.get(i));
				}

				actionVector.removeAll(removeVector);
			}
			// After trimming, index 0 is the login just added, so it starts at once.
			actionVector.get(0).deviceLogin();
		}
			break;
		case REQUEST_PLAYING:
		case PLAYING:
		case REQUEST_STOPING: {
			// 正在播放，请求登陆
			if (actionVector.size() > 2) {
				removeVector = new Vector<BaseAction>();
				for (int i = 1; i < actionVector.size() - 1; i++) {
					removeVector.add(actionVector.get(i));
				}
				actionVector.removeAll(removeVector);
			}

			// Only a playing or starting window is told to stop; in REQUEST_STOPING a stop is
			// already under way, so the login just waits behind the head.
			if ((windowStruct.getWindowStatus() == WindowStatusEnum.PLAYING)
					|| windowStruct.getWindowStatus() == WindowStatusEnum.REQUEST_PLAYING) {

				final BaseAction headAction = actionVector.get(0);
				Utility.updateOSD(windowStruct,
						headAction.getDevice(),
						headAction.getChannel(),
						R.string.stop_play);
				headAction.stopPlaying();
			}
		}
			break;
		default:
			break;
		}

	}

	/**
	 * 预览结束回调
	 * 
	 * @param deviceInfo
	 * @param channelInfo
	 * @param isPlaySuccess
	 */
	
	public synchronized void onLiveStartFinish(WindowStruct windowStruct,
			DeviceInfo deviceInfo, ChannelInfo channelInfo,boolean isPlaySuccess) {
		// Relays the outcome to the listener unchanged; callers are serialized by the method lock.
		this.mPlayActionListener.onStartLiveFinish(windowStruct, deviceInfo, channelInfo, isPlaySuccess);
	}

	
	 
	
	public void startLivePlay(final WindowStruct windowStruct,
			final DeviceInfo deviceInfo, final ChannelInfo channelInfo) {
		
		// Same guard as loginDevice: no start while logging in or during a device logout.
		if ( windowStruct.getWindowStatus()==WindowStruct.WindowStatusEnum.LOGINING
				|| GlobalAppManager.getInstance().getDeviceManager().isLogoutDevice()) {
			return;
		}

		GlobalAppManager.getInstance().getDeviceManager().setLastDeviceActionTime();

		windowStruct.getPlayViewItemContainer().getProgressBar()
		.setVisibility(View.VISIBLE);		

		// An idle or failed window moves to REQUEST_PLAYING here; other states keep their status
		// and let the queue logic below settle the request.
		if ( windowStruct.getWindowStatus() == WindowStatusEnum.IDLE || windowStruct.getWindowStatus() == WindowStatusEnum.PLAY_FAIL) {
			windowStruct.setWindowStatus(WindowStatusEnum.REQUEST_PLAYING);
			Utility.updateOSD(windowStruct, deviceInfo,
					channelInfo, R.string.request_start_realplay);
			
		}
		
		
		windowStruct.setStreamConfigSuccess(true);


		windowStruct.getPlayViewItemContainer().getRefreshImageView()
				.setVisibility(View.INVISIBLE);
		windowStruct.getPlayViewItemContainer().getProgressBar()
				.setVisibility(View.VISIBLE);

		windowStruct.getPlayViewItemContainer().getSurfaceView()
				.setVisibility(View.VISIBLE);

		windowStruct.getPlayViewItemContainer().getSurfaceView().getHolder()
				.setFormat(PixelFormat.TRANSLUCENT);
		

		Vector<BaseAction> liveActionVector = windowStruct.getLiveActionVector();
		liveActionVector.add(new LiveAction(this, windowStruct, deviceInfo,
				channelInfo));

		// Read after the possible change above, so an idle or failed window reaches the switch as
		// REQUEST_PLAYING.
		WindowStatusEnum windowStatus = windowStruct.getWindowStatus();

		// 检查当前的窗口状态
		Vector<BaseAction> removeVector;
		switch (windowStatus) {

		case IDLE:
			// 空闲或者播放失败的窗口请求取流
		case PLAY_FAIL: {
			liveActionVector.clear();
			windowStruct.getPlayViewItemContainer().getRefreshImageView()
					.setVisibility(View.INVISIBLE);
			windowStruct.getPlayViewItemContainer().getProgressBar()
					.setVisibility(View.INVISIBLE);
			windowStruct.getPlayViewItemContainer().getSurfaceView()
					.setVisibility(View.INVISIBLE);
		}
			break;
		case REQUEST_PLAYING: {
			// 请求取流状态
			if (liveActionVector.size() > 2) {
				removeVector = new Vector<BaseAction>();
				for (int i = 1; i < liveActionVector.size() - 1; i++) {
					removeVector.add(liveActionVector.get(i));
				}

				liveActionVector.removeAll(removeVector);
			}

			if (liveActionVector.size() == 2) {
				liveActionVector.get(0).stopPlaying();

			} else if (liveActionVector.size() == 1) {
				liveActionVector.get(0).startPlaying();
			}
		}
			break;
		case PLAYING:
			// 正在播放
		case REQUEST_STOPING: {
			// 请求停止取流，先停止再重新播放
			if (liveActionVector.size() > 2) {
				removeVector = new Vector<BaseAction>();
				for (int i = 1; i < liveActionVector.size() - 1; i++) {
					removeVector.add(liveActionVector.get(i));
				}
				liveActionVector.removeAll(removeVector);

			}

			// In REQUEST_STOPING the head is already stopping, so the new action only has to stay
			// queued behind it.
			if (WindowStatusEnum.PLAYING == windowStatus) {
				// 正在播放，发出停止预览的消息
				liveActionVector.get(0).stopPlaying();
			}
		}
			break;
		default:
			break;

		}
	}

	/**
	 * 停止预览
	 * 
	 * @param windowStruct
	 *            窗口结构体
	 */
	public void stopLivePlay(final WindowStruct windowStruct) {
		// There is nothing to stop while logging in, already stopping, idle or failed.
		if ( windowStruct.getWindowStatus()==WindowStruct.WindowStatusEnum.LOGINING
				|| windowStruct.getWindowStatus()==WindowStruct.WindowStatusEnum.REQUEST_STOPING
				|| windowStruct.getWindowStatus()==WindowStruct.WindowStatusEnum.IDLE
				|| windowStruct.getWindowStatus()==WindowStruct.WindowStatusEnum.PLAY_FAIL)
			return;

		windowStruct.setStreamConfigSuccess(true);
		windowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(
						View.VISIBLE);

		// While two-way talk is active, stopping is handed to the activity's
		// CloseTwoWayTalkAndStopLivePlayTask instead of the action queue.
		if (windowStruct.isVoiceTalking()) {
			mRealActivity.new CloseTwoWayTalkAndStopLivePlayTask(windowStruct).execute(null, null,
					null);
		} else {
			Vector<BaseAction> actionVector = windowStruct.getLiveActionVector();

			// Discards every request after the head so nothing is started once the stop completes.
			// For example, [Live, Login] becomes [Live].
			if (actionVector.size() > 1) {
				Vector<BaseAction> removeVector = new Vector<BaseAction>();
				for (int i = 1; i < actionVector.size(); i++) {
					removeVector.add(actionVector.get(i));

				}
				actionVector.removeAll(removeVector);
			}

			BaseAction headAction = actionVector.get(0);

			Utility.updateOSD(windowStruct, headAction.getDevice(),
					headAction.getChannel(), R.string.stop_play);

			headAction.stopPlaying();

		}
	}


	/**
	 * 注册预览动作接口
	 * 
	 * @param listener
	 */
	public void setOnPlayActionListener(OnPlayActionListener listener) {
		this.mPlayActionListener = listener;
	}

	public interface OnPlayActionListener {
		public void onStartLiveFinish(WindowStruct windowStruct,
				DeviceInfo deviceInfo, ChannelInfo channelInfo,
				boolean isPlaySuccess);
	}
}
