/*
 * Holds the per-window state of a video grid cell: its live and playback players, its timeline
 * info, the view container it draws into, a play status, and two vectors of queued actions whose
 * first element stands for the current channel. Callers drive the status through setWindowStatus,
 * and the channel getters read the queue head only while the status is PLAYING. A failed stream
 * configuration starts a delayed RevertOSD check on the application handler. That check keeps
 * reposting itself until failures have stopped for STREAM_CONFIG_FAIL_TIME and then restores the
 * window's info text. The mMonitorOSDThreadRunning flag keeps at most one check pending.
 */
package com.MITEZA.Viewer.realplay;

import com.MITEZA.Viewer.component.LiveViewItemContainer;
import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.MITEZA.Viewer.playback.PlayBack;
import com.MITEZA.Viewer.playback.PlayBackBaseAction;
import com.MITEZA.Viewer.playback.TimeBarShowInfo;
import com.MITEZA.Viewer.util.Utility;

import java.util.Vector;

/**
 * Ordering compares the containers' window serials in reverse, so sorting puts higher serials
 * first: with serials 2 and 5, the window with 5 comes before the window with 2. A container must
 * be set before windows are compared.
 */
public class WindowStruct implements Comparable<WindowStruct>
{

    public enum WindowStatusEnum
    {
        LOGINING, REQUEST_PLAYING,PLAYING, REQUEST_STOPING,PLAY_FAIL, IDLE
    };

    /**
     * Each window owns its own live player, playback player and timeline info, created with the
     * struct and never replaced.
     */
    private final RealPlay         mRealPlay              = new RealPlay();
    private final PlayBack         mPlayBack              = new PlayBack();
    private final TimeBarShowInfo  mTimeBarShowInfo       = new TimeBarShowInfo();
    private LiveViewItemContainer         mLiveViewItemContainer = null;

    private WindowStatusEnum       mWindowStatus          = WindowStatusEnum.IDLE; // 播放状态
    /**
     * Index 0 of each queue is treated as the action for the currently shown channel by the
     * channel getters and by RevertOSD.
     */
    private final Vector<BaseAction> mActionTaskQueue       = new Vector<BaseAction>();
    private final Vector<PlayBackBaseAction> mPlayBackActionTaskQueue       = new Vector<PlayBackBaseAction>();

    private boolean                mIsVoiceTalking        = false;

    /**
     * Starts at -1 until a caller records an info code.
     */
    private int                    mLastInfoCode          = -1;
    private boolean                mIsStreamConfigSuccess = true;
    private long                   mStreamConfigFailStartTime = 0;
    /**
     * Serves both as the delay between RevertOSD checks and as the quiet period, in milliseconds,
     * that must pass after the last failure.
     */
    private static final long      STREAM_CONFIG_FAIL_TIME = 5000;            // 多久之后恢复OSD显示
    private boolean				   mMonitorOSDThreadRunning = false;           // 防止多次机型RevertOSD
    private boolean                mIsAcceptCallBackTime = true;

    public RealPlay getRealPlay()
    {
        return mRealPlay;
    }

    public PlayBack getPlayBack()
    {
        return mPlayBack;
    }

    public TimeBarShowInfo getTimeBarShowInfo()
    {
        return mTimeBarShowInfo;
    }

    public void setLiveViewItemContainer(LiveViewItemContainer liveViewItemContainer)
    {
        mLiveViewItemContainer = liveViewItemContainer;
    }

    public LiveViewItemContainer getPlayViewItemContainer()
    {
        return mLiveViewItemContainer;
    }

    public synchronized void setWindowStatus(WindowStatusEnum windowStatus)
    {
        mWindowStatus = windowStatus;
    }

    public WindowStatusEnum getWindowStatus()
    {
        return mWindowStatus;
    }

    public Vector<BaseAction> getLiveActionVector()
    {
        return mActionTaskQueue;
    }

    public Vector<PlayBackBaseAction> getPlayBackActionVector()
    {
        return mPlayBackActionTaskQueue;
    }

    public void setIsVoiceTalking(boolean isVoiceTalking)
    {
        mIsVoiceTalking = isVoiceTalking;
    }

    public boolean isVoiceTalking()
    {
        return mIsVoiceTalking;
    }

    public void setLastInfoCode(int lastCode)
    {
        mLastInfoCode = lastCode;
    }

    public int getLastInfoCode()
    {
        return mLastInfoCode;
    }

    /**
     * Returns 1 when the other window's serial is larger, -1 when smaller, 0 when equal.
     */
    @Override
    public int compareTo(WindowStruct another)
    {
        return another.getPlayViewItemContainer().getWindowSerial() > getPlayViewItemContainer()
                .getWindowSerial() ? 1 : (another.getPlayViewItemContainer().getWindowSerial() < getPlayViewItemContainer()
                .getWindowSerial() ? -1 : 0);
    }

    /**
     * Returns null in every status except PLAYING; while playing it returns the channel of the
     * first queued live action.
     */
    public ChannelInfo getLivePlayingChannelInfo()
    {
        ChannelInfo channelInfo = null;
        if (WindowStatusEnum.PLAYING != mWindowStatus)
        {
            channelInfo = null;
        }
        else
        {
            channelInfo = mActionTaskQueue.get(0).getChannel();
        }

        return channelInfo;
    }

    /**
     * Uses the same shared status as the live getter but reads the first queued playback action.
     */
    public ChannelInfo getPlayBackPlayingChannelInfo()
    {
        ChannelInfo channelInfo = null;
        if (WindowStatusEnum.PLAYING != mWindowStatus)
        {
            channelInfo = null;
        }
        else
        {
            channelInfo = mPlayBackActionTaskQueue.get(0).getChannel();
        }

        return channelInfo;
    }

    /**
     * Each failure refreshes the failure start time, but a new RevertOSD is posted only when none
     * is pending, so a burst of failures extends one pending check instead of stacking several.
     */
    public void setStreamConfigSuccess(boolean isSuccess)
    {
        mIsStreamConfigSuccess = isSuccess;
        if (!isSuccess)
        {
            setStreamConfigFailStartTime();
            if (!mMonitorOSDThreadRunning)
            {
                mMonitorOSDThreadRunning = true;
                GlobalApplication.getInstance().getHandler().postDelayed(new RevertOSD(), STREAM_CONFIG_FAIL_TIME);
            }
        }
    }

    public boolean isStreamConfigSuccess()
    {
        return mIsStreamConfigSuccess;
    }

    public void setStreamConfigFailStartTime()
    {
        mStreamConfigFailStartTime = System.currentTimeMillis();
    }

    public long getStreamConfigFailStartTime()
    {
        return mStreamConfigFailStartTime;
    }

    public void setIsAcceptCallBackTime(boolean isAcceptCallBackTime)
    {
        mIsAcceptCallBackTime = isAcceptCallBackTime;
    }

    public boolean isAcceptCallBackTime()
    {
        return mIsAcceptCallBackTime;
    }

    public void setMonitorOSDThreadRunning(boolean isMonitorOSDThreadRunning)
    {
        mMonitorOSDThreadRunning = isMonitorOSDThreadRunning;
    }

    public boolean isMonitorOSDThreadRunning()
    {
        return mMonitorOSDThreadRunning;
    }

    /**
     * Reschedules itself while failures are recent and clears mMonitorOSDThreadRunning once it
     * either restores the text or finds the configuration succeeded, which lets the next failure
     * post a fresh check.
     */
    public class RevertOSD implements Runnable
    {
        @Override
        public void run()
        {
            if (!isStreamConfigSuccess())
            {
                // Example: a failure at t=0 posts a check for t=5000; a second failure at t=3000
                // resets the start time, so at t=5000 only 2000 ms have passed and the check
                // reposts; at t=10000, 7000 ms have passed and the text is restored.
                if (System.currentTimeMillis() - mStreamConfigFailStartTime < STREAM_CONFIG_FAIL_TIME)
                {
                    GlobalApplication.getInstance().getHandler().postDelayed(new RevertOSD(), STREAM_CONFIG_FAIL_TIME);
                }
                else
                {
                    // Rebuilds the window's info text from the device and channel of the first
                    // live action and asks the view to relayout so the new text is measured.
                    BaseAction playAction = getLiveActionVector().get(0);
                    String osdText = Utility.qualityText(playAction.getDevice(), playAction.getChannel());
                    getPlayViewItemContainer().getWindowInfoText().setText(osdText);
                    getPlayViewItemContainer().getWindowInfoText().requestLayout();
                    mMonitorOSDThreadRunning = false;
                }
            }
            else
            {
                mMonitorOSDThreadRunning = false;
            }
        }
    }
}
