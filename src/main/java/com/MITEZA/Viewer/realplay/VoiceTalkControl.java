/*
 * Opens and closes two-way voice talk for a play window through a VoiceTalkManager and throttles
 * requests with two flags. While the running flag is set, open and close requests are ignored. The
 * first ignored request posts a 3-second handler callback that clears both flags, and the judge
 * flag stops repeats from posting more. Otherwise each request runs as a HandleTask on the
 * activity.
 */
package com.MITEZA.Viewer.realplay;

import android.os.Handler;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.component.LandscapeToolbar;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.MITEZA.Viewer.realplay.WindowStruct.WindowStatusEnum;
import com.MITEZA.Viewer.voiceTalk.VoiceTalkManager;

import java.util.ArrayList;

/**
 * RealPlay中的语音对讲Control
 */
public class VoiceTalkControl
{

	private VoiceTalkManager mVoiceTalkManager;
	private RealPlayActivity mActivity;
	private Handler mHandler;
	private boolean mIsVoiceTalkRunning=false;
	private boolean mIsVoiceTalkJudgeRunning=false;
	private String TAG = "VoiceTalkControl";
	private LandscapeToolbar mLandControlbar;

	public VoiceTalkControl(RealPlayActivity activity)
	{
		this.mActivity = activity;
		// Delayed flag resets are posted to the activity's live handler.
		this.mHandler = activity.getLiveHandler();
		this.mVoiceTalkManager = new VoiceTalkManager(activity);
		this.mLandControlbar = (LandscapeToolbar)activity.findViewById(R.id.landscape_liveview_control_frame);
	}

	/**
	 * 获取对讲功能的管理类
	 * @return
	 */
	public VoiceTalkManager getVoiceTalkManager()
	{
		return mVoiceTalkManager;
	}

	/**
	 * 开启语音对讲
	 * @param windowStruct
	 * @return
	 */
	public boolean startTwoWayTalk(WindowStruct windowStruct)
	{
		boolean succ = false;

		// Talk needs a non-null window with a head action and an open stream; the device user ID
		// is taken from that head action.
		if (( null != windowStruct ) && (windowStruct.getLiveActionVector().size() >= 1) && windowStruct.getRealPlay().isPlaying())
		{
			int userID = windowStruct.getLiveActionVector().get(0).getDevice().getUserID();
			succ = mVoiceTalkManager.startVoiceTalk(userID, 1);
			// The window's talking flag copies the manager's result, so a failed start leaves it
			// false.
			windowStruct.setIsVoiceTalking(succ);
		}

		return succ;
	}

	/**
	 * 语音对讲选中的回调，开启语音对讲
	 * @param windowStruct
	 */
	public void requestOpenVoiceTalk(WindowStruct windowStruct)
	{
		// Open requests are accepted only for a window in PLAYING state.
		if (WindowStatusEnum.PLAYING == windowStruct.getWindowStatus())
		{
			if (isVoiceTalkRunning())
			{
				// 一次限制只能发起一个语音对讲请求，并设置3秒的判断时间
				if (!isVoiceJudgeRunning())
				{
					setVoiceJudgeRunning(true);

					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							setVoiceJudgeRunning(false);
							setVoiceTalkRunning(false);
						}
					}, 3000);
				}

				return;
			}

			mActivity.new HandleTask(RealPlayActivity.LIVE_TASK_ACTION.OPEN_TWOWAY_VOICE_TALK, windowStruct).execute(null, null, null);
		}
	}

	/**
	 * 语音对讲未选中的回调，关闭语音对讲
	 * @param windowStruct
	 */
	public void requestCloseVoiceTalk(WindowStruct windowStruct)
	{
		if (isVoiceTalkRunning())
		{
			// 一次限制只能发起一个语音对讲请求，并设置3秒的判断时间
			if (!isVoiceJudgeRunning())
			{
				setVoiceJudgeRunning(true);

				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						setVoiceJudgeRunning(false);
						setVoiceTalkRunning(false);
					}
				}, 3000);
			}

			return;
		}

		mActivity.new HandleTask(RealPlayActivity.LIVE_TASK_ACTION.CLOSE_TWOWAY_VOICE_TALK, windowStruct).execute(null, null, null);
	}

	/**
	 * 关闭语音对讲
	 * @param windowStructList
	 */
	public void closeTwoWayTalk(ArrayList<WindowStruct> windowStructList)
	{
		// Acts only when the manager reports an active talk; then every listed window's talking
		// flag is cleared.
		if (mVoiceTalkManager.isTalking())
		{
			mVoiceTalkManager.stopVoiceTalk();

			for (WindowStruct windowStruct : windowStructList)
			{
				windowStruct.setIsVoiceTalking(false);
			}
		}
	}

	public void setVoiceTalkRunning(boolean isRunning) {
		this.mIsVoiceTalkRunning = isRunning;
	}
	public boolean isVoiceTalkRunning() {
		return mIsVoiceTalkRunning;
	}
	public void setVoiceJudgeRunning(boolean isRunning) {
		this.mIsVoiceTalkJudgeRunning = isRunning;
	}
	public boolean isVoiceJudgeRunning() {
		return mIsVoiceTalkJudgeRunning;
	}
	/**
	 * 语音对讲是否选中回调
	 * @param isSelected 是否选中
	 */
	public void setVoiceTalkSelected(boolean isSelected)
	{
		GlobalApplication.getInstance().isLandScape();
	}
	
	public LandscapeToolbar getLandscapeControlbar(){
		return this.mLandControlbar;
	}
}
