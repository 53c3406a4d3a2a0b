/*
 * Wraps one live stream from a device. The network SDK delivers data to a callback; that callback
 * opens a local player port from the stream header and feeds later packets into it for drawing on
 * a surface view. mRealHandle and mPlayPort hold the two resources and are -1 when not held.
 * startPlay acquires the stream, the callback acquires the player, and stopPlay releases both. The
 * action-finish flag is cleared at start and set once the header is handled or the start fails, so
 * callers can poll for completion.
 */
package com.MITEZA.Viewer.realplay;

import com.MITEZA.Viewer.component.CustomSurfaceView;
import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.RealPlayCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.Player.MPInteger;

public class RealPlay {
	public static final String TAG = "RealPlay";
	/**
	 * Player stream buffer passed to openStream: 2 * 1024 * 1024 = 2,097,152 bytes.
	 */
	static private final int PLAYBUF_SIZE = 2 * 1024 * 1024;
	private int mRealHandle = -1;
	private int mPlayPort = -1;
	private Player mPlaySDK = null;
	private CustomSurfaceView mSurfaceView = null;
	private boolean mIsRealPlayActionFinish = false;
	/**
	 * Type of the most recent packet, overwritten on every data callback.
	 */
	public int dataType = 0;
	private int mLastPTZCmd = -1;
	/**
	 * Guards mLastPTZCmd so that stopping an old command and sending a new one happen as one step.
	 */
	private Object mPtzLock = new Object();
	
	/**
	 * 开始播放
	 * @param userID
	 * @param channelType
	 * @param chanNo
	 * @param streamType
	 * @param surfaceView 
	 * @return
	 */
	public boolean startPlay(int userID, int channelType, int chanNo,
			int streamType, CustomSurfaceView surfaceView) {

		boolean result = false;
		// Cleared first so that a caller polling isRealPlayActionFinish waits until the header
		// arrives or the start fails.
		setRealPlayActionFinish(false);
		// A stream is already open; the method returns false but marks the action finished so
		// pollers do not wait.
		if (mRealHandle != -1) {
			setRealPlayActionFinish(true);
			return result;
		}
		this.mSurfaceView = surfaceView;
		mPlaySDK = GlobalAppManager.getInstance().getPlaySDKInstance();

		// Normal channels use NET_DVR_RealPlay_V30 with the requested channel number; zero
		// channels use NET_DVR_ZeroStartPlay on channel 1 with link mode 0.
		if (ChannelInfo.CHANNEL_TYPE_ZERO != channelType) {
			NET_DVR_CLIENTINFO clientInfo = new NET_DVR_CLIENTINFO();
			clientInfo.lChannel = chanNo;
			// Stream type 0 keeps link mode 0; any other value sets the high bit 0x80000000.
			clientInfo.lLinkMode = streamType == 0 ? 0
					: 0x80000000;
			clientInfo.sMultiCastIP = null;
			mRealHandle = HCNetSDK.getInstance().NET_DVR_RealPlay_V30(userID,
					clientInfo, mRealDataCallback, true);
		} else {
			NET_DVR_CLIENTINFO clientInfo = new NET_DVR_CLIENTINFO();
			clientInfo.lChannel = 1;
			clientInfo.lLinkMode = 0;
			clientInfo.sMultiCastIP = null;
			mRealHandle = HCNetSDK.getInstance().NET_DVR_ZeroStartPlay(userID,
					clientInfo, mRealDataCallback, true);
		}

		if (-1 == mRealHandle) {
			setRealPlayActionFinish(true);
			return result;
		}
		// True only means the stream was requested; the player opens later in the callback, when
		// the header packet arrives.
		result = true;

		return result;
	}

	/**
	 * 停止播放
	 */
	public void stopPlay() {
		// Stops the network stream first so no more data is fed, then releases the player.
		if (mRealHandle != -1) {
			HCNetSDK.getInstance().NET_DVR_StopRealPlay(mRealHandle);
			mRealHandle = -1;
		}

		if (mPlayPort != -1) {
			closePlayer();
		}
	}

	/**
	 * 打开声音，在播放视频的时候才可以打开
	 * 
	 * @return
	 */
	public boolean openSound() {
		if (-1 == mPlayPort) {
			return false;
		}

		return mPlaySDK.playSound(mPlayPort);
	}

	/**
	 * 关闭声音
	 */
	public void stopSound() {
		if (-1 != mPlayPort) {
			mPlaySDK.stopSound();
		}
	}

	/**
	 * 抓图
	 * 
	 * @param file
	 * @return
	 */
	public boolean capturePicture(File file) {
		boolean result = false;
		if (-1 != mPlayPort) {
			MPInteger width = new MPInteger();
			MPInteger height = new MPInteger();
			mPlaySDK.getPictureSize(mPlayPort, width, height);
			MPInteger JPEGSize = new MPInteger();
			byte[] buf;

			// Five bytes per pixel; for example, 1920 x 1080 gives 10,368,000 bytes. A failed
			// allocation returns false instead of throwing.
			int bufSize = width.value * height.value * 5;
			try {
				buf = new byte[bufSize];
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return result;
			}
			mPlaySDK.getJPEG(mPlayPort, buf, bufSize, JPEGSize);
			try (FileOutputStream out = new FileOutputStream(file)) {
				// Writes only the JPEGSize.value bytes reported by getJPEG, not the whole buffer.
				out.write(buf, 0, JPEGSize.value);
				out.flush();
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 开始录像
	 * 
	 * @param filePath
	 * @return
	 */
	public boolean startSave(String filePath) {
		// Uses the network stream handle, so it depends on a successful startPlay.
		return HCNetSDK.getInstance().NET_DVR_SaveRealData(mRealHandle, filePath);
	}

	/**
	 * 结束录像
	 */
	public void stopSave() {
		HCNetSDK.getInstance().NET_DVR_StopSaveRealData(mRealHandle);
	}

	/**
	 * 初始化播放库
	 * @return
	 */
	private boolean openPlayer(byte[] mediaHeader, int iSize) {
		boolean result = false;
		// Opens only when no port is held; otherwise it returns false and leaves the current
		// player untouched.
		if (mPlayPort == -1) {
			mSurfaceView.setIsPlaying(false);

			// The port is pushed to the surface view on every change, including resets to -1, so
			// the view tracks the current port.
			mPlayPort = mPlaySDK.getPort();
			mSurfaceView.setPort(mPlayPort);

			if (-1 != mPlayPort) {
				// Each failure releases what was acquired so far and resets the port to -1.
				if (!mPlaySDK.openStream(mPlayPort, mediaHeader, iSize,
						PLAYBUF_SIZE)) {
					mPlaySDK.freePort(mPlayPort);
					mPlayPort = -1;
					mSurfaceView.setPort(mPlayPort);
				} else {
					if (!mPlaySDK.play(mPlayPort, mSurfaceView.getHolder())) {
						mPlaySDK.closeStream(mPlayPort);
						mPlaySDK.freePort(mPlayPort);

						mPlayPort = -1;
						mSurfaceView.setPort(mPlayPort);
					} else {
						mSurfaceView.setIsPlaying(true);
						result = true;
					}
				}

			}
		}

		return result;
	}

	/**
	 * 重置播放库
	 */
	private void closePlayer() {
		// Tears down in the reverse order of openPlayer: stop, close the stream, free the port.
		if (mPlayPort != -1) {
			mPlaySDK.stop(mPlayPort);
			mPlaySDK.closeStream(mPlayPort);
			mPlaySDK.freePort(mPlayPort);

			mPlayPort = -1;
			mSurfaceView.setPort(mPlayPort);
		}
		mSurfaceView.setIsPlaying(false);
	}

	/**
	 * 取流回调，获取数据传给播放库
	 */
	private RealPlayCallBack mRealDataCallback = new RealPlayCallBack() {
		public void fRealDataCallBack(int iRealHandle, int iDataType,
				byte[] pDataBuffer, int iDataSize) {

			dataType = iDataType;
			
			// 系统头数据，重新打开播放库
			if (1 == iDataType) {
				if (mPlayPort != -1)
					closePlayer();
				boolean succ = openPlayer(pDataBuffer, iDataSize);
				
				if (succ && mListener != null)
					mListener.onOpenPlaySucc();
				setRealPlayActionFinish(true);
				
			} else if (mPlayPort != -1) {
				mPlaySDK.inputData(mPlayPort, pDataBuffer, iDataSize);
			}
		}
	};

	/**
	 * 是否在播放
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		// Reflects the network stream, not the player. It is true after a successful startPlay
		// even before the header arrives.
		return (mRealHandle >= 0) ? true : false;
	}

	/**
	 * 获取播放库的端口号
	 * 
	 * @return
	 */
	public int getPort() {
		return mPlayPort;
	}

	/**
	 * 云台控制接口调用
	 * 
	 * @param iOperateID
	 * @param iStop
	 * @param iSpeed
	 * @return
	 */
	public boolean PTZControl(int iOperateID, int iStop, int iSpeed) {
		if (mRealHandle < 0) {
			return false;
		}

		// 切换转动方向时，先停止上一次的转动
		synchronized (mPtzLock) {
			// Remembers the last moving command. When command A is followed by command B, A is
			// first sent with stop 1, B is recorded, then B is sent. A stop request clears the
			// record.
			if (1 == iStop) {
				mLastPTZCmd = -1;
			} else {
				if ((mLastPTZCmd != -1) && (mLastPTZCmd != iOperateID)) {
					HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed(
							mRealHandle, mLastPTZCmd, 1, iSpeed);
				}

				mLastPTZCmd = iOperateID;
			}

			HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed(mRealHandle,
					iOperateID, iStop, iSpeed);
		}
		return true;
	}

	/**
	 * 设置预设点接口调用
	 * 
	 * @param iOperateID
	 * @param iPresetIndex
	 * @return
	 */
	public boolean PTZSetPreset(int iOperateID, int iPresetIndex) {
		return HCNetSDK.getInstance().NET_DVR_PTZPreset(mRealHandle,
				iOperateID, iPresetIndex);
	}

	public boolean isRealPlayActionFinish() {
		return mIsRealPlayActionFinish;
	}

	public void setRealPlayActionFinish(boolean isFinish) {
		this.mIsRealPlayActionFinish = isFinish;
	}
	
	private OnOpenPlaySuccListener mListener;
	
	public void setOpenPlaySuccListener(OnOpenPlaySuccListener listener){
		this.mListener = listener;
	}

	public interface OnOpenPlaySuccListener{
		public void onOpenPlaySucc();
	}
}
