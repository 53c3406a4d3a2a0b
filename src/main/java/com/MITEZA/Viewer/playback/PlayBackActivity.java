/*
 * Runs the playback screen: it builds the toolbar, reacts to lifecycle, rotation and screen-off
 * events, and routes capture, pause/resume and stop requests to a PlayBackManager created in
 * findViews. Toolbar clicks and landscape control-bar clicks both pass through the same check that
 * the current window is playing before acting. Pause, resume and the sound-opening step run in
 * AsyncTasks that update the window label and the two pause buttons on the main thread. In
 * landscape, a background countdown in mSubCount hides the landscape toolbar frame after idle
 * time, and each touch restarts it. An SDK playback exception tears playback down on the main
 * looper.
 */
package com.MITEZA.Viewer.playback;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.channelmanager.SelectedItemInfo;
import com.MITEZA.Viewer.component.BaseActivity;
import com.MITEZA.Viewer.component.CustomToast;
import com.MITEZA.Viewer.component.LandscapeToolbar;
import com.MITEZA.Viewer.component.Toolbar;
import com.MITEZA.Viewer.component.Toolbar.ACTION_ENUM;
import com.MITEZA.Viewer.component.Toolbar.ActionImageButton;
import com.MITEZA.Viewer.component.Toolbar.ItemData;
import com.MITEZA.Viewer.component.Toolbar.OnItemClickListener;
import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.exception.SDKExceptionCallBackManager;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.MITEZA.Viewer.realplay.TouchLandscapeListener;
import com.MITEZA.Viewer.realplay.WindowStruct;
import com.MITEZA.Viewer.util.ErrorManager;
import com.MITEZA.Viewer.util.Utility;
import com.hikvision.netsdk.HCNetSDK;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayBackActivity extends BaseActivity {

    /**
     * Also used as the name of the keyguard lock in cancelLockScreen.
     */
    private static final String TAG = "PlayBackActivity";

    private PlayBackManager mPlayBackManager;
    private Handler mHandler;

    private Toolbar mToolbar;
    /**
     * Static, so one lock is shared by every instance of this activity, and HandleTask background
     * work never overlaps across them.
     */
    private static final Object mHandleLock = new Object();
    /**
     * Set once cancelLockScreen has run; with mKeyguardLock it keeps the keyguard disabled only
     * once per instance.
     */
    private boolean mIsUnLockScreen = false;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;
    private SDKExceptionCallBackManager.SDKExceptionCallBackListener mExceptionListener;

    private RelativeLayout mPlayBackContainer;
    private FrameLayout mBaseContentView;

    /**
     * Counts half-second ticks since the landscape toolbar was last shown or touched; reaching 16
     * ends the hide task. Touches reset it to 0, and portrait mode forces it to 16.
     */
    private final AtomicInteger mSubCount = new AtomicInteger(0);
    /**
     * Volatile because HideLandToolFrameTask clears it on a worker thread while the main thread
     * reads and sets it.
     */
    private volatile boolean mHideTaskRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_main);
        super.setTitle(R.string.playback);

        // Bound to the main looper, so anything posted here, including work from the SDK exception
        // callback, runs on the UI thread.
        mHandler = new Handler(this.getMainLooper());
        // findViews must run first because it creates mPlayBackManager, which setListeners and the
        // lifecycle methods use.
        findViews();
        initToolBar();
        setListeners();

        mExceptionListener = new SDKExceptionCallBackManager.SDKExceptionCallBackListener() {

            @Override
            public void onException(int iType, int iUserID, int iHandle) {

                // Only EXCEPTION_PLAYBACK is handled; every other type is ignored.
                if (HCNetSDK.EXCEPTION_PLAYBACK == iType) {
                    // The SDK callback can arrive off the UI thread, so the stop and the toast are
                    // posted to the main-looper handler.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Calls this activity's own onStop, which deletes the playback window
                            // and closes the playback callback while the screen stays open.
                            onStop();
                            CustomToast.makeText(getBaseContext(), R.string.playback_exception, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        };
        SDKExceptionCallBackManager.getInstance().addCallBackListener(mExceptionListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with closePlayBackCallBack in onStop, so the callback is open only while the
        // activity is started.
        mPlayBackManager.openPlayBackCallBack();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayBackManager.deletePlayBackWindow(false);
        mPlayBackManager.closePlayBackCallBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes cancelLockScreen and the registration made in onCreate.
        SDKExceptionCallBackManager.getInstance().removeCallBackListener(mExceptionListener);
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
    }

    private void findViews() {
        mBaseContentView = (FrameLayout) this.findViewById(R.id.base_content);
        mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
        mBaseContentView.setPadding(0, 0, 0, 0);
        // The manager is built here, after the base content view is styled and before the
        // container lookup, and it lives for the whole activity.
        this.mPlayBackManager = new PlayBackManager(PlayBackActivity.this);
        mPlayBackContainer = (RelativeLayout) this.findViewById(R.id.playback_view_container);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isTablet = GlobalApplication.getInstance().isTablet();
        int statusbarHeight = GlobalApplication.getInstance().getStatusBarHeight();
        int titleHeight = GlobalApplication.getInstance().getTitlebarHeight();
        int controlHeight = GlobalApplication.getInstance().getControlbarHeight();
        int toolbarHeight = GlobalApplication.getInstance().getToolbarHeight();

        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Uses the default display's current width and height, which already reflect the new
        // orientation.
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        if (isTablet) {

            // Tablets replace the raw display height with the value computed by Utility.
            screenHeight = Utility.getTabletDisplayScreenHeight(this);
        }

        GlobalApplication.getInstance().setScreenWidth(screenWidth);
        GlobalApplication.getInstance().setScreenHeight(screenHeight);

        boolean isLandScape = isLandscape();

        GlobalApplication.getInstance().setIsLandScape(isLandScape);

        if (isLandScape) {

            this.hideMenuBar();
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
            mBaseContentView.setPadding(0, 0, 0, 0);
            super.setNavigationbarVisible(false);
            super.setToolbarVisible(false);
            mPlayBackManager.hidePortraitTimeBar();
            mPlayBackContainer.setBackgroundResource(android.R.color.transparent);
            mPlayBackContainer.setPadding(0, 0, 0, 0);

            mBaseContentView.requestLayout();

            // An empty rect stores zero padding for landscape, so video fills the container edge
            // to edge.
            Rect padding = new Rect();
            GlobalApplication.getInstance().setLiveRect(padding);
            // Showing the landscape frame also starts or restarts its auto-hide countdown.
            this.showLandToolTask();
        } else {

            // Forcing the counter to the limit makes any running hide task leave its loop on its
            // next check, at most about 500 ms later.
            mSubCount.set(16);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
            mBaseContentView.setPadding(0, 0, 0, 0);
            mPlayBackContainer.setBackgroundResource(R.drawable.liveview_view_bg);
            mBaseContentView.requestLayout();

            super.setNavigationbarVisible(true);
            super.setToolbarVisible(true);
            mPlayBackManager.showPortraitTimeBar();
            Rect padding = new Rect();
            // In portrait, the padding of the liveview_view_bg drawable becomes the live rect,
            // which matches the background set on the container above.
            GlobalApplication.getInstance().getResources().getDrawable(R.drawable.liveview_view_bg).getPadding(padding);
            GlobalApplication.getInstance().setLiveRect(padding);
            mPlayBackManager.hideLandscapeToolbarFrame();

        }
        // Landscape gives the whole screen to the windows, minus the status bar on tablets.
        // Portrait subtracts every bar: for example, a height of 1920 with status 50, title 100,
        // toolbar 120 and control 150 leaves 1500.
        int allWindowContainerHeight = 0;
        if (isLandScape) {
            if (isTablet) {
                allWindowContainerHeight = screenHeight - statusbarHeight;
            } else {
                allWindowContainerHeight = screenHeight;
            }

        } else {
            if (isTablet) {
                allWindowContainerHeight = screenHeight - statusbarHeight - titleHeight - toolbarHeight - controlHeight;
            } else {
                allWindowContainerHeight = screenHeight - statusbarHeight - titleHeight - toolbarHeight - controlHeight;
            }

        }

        GlobalApplication.getInstance().setAllWindowContainerHeight(allWindowContainerHeight);
        mPlayBackManager.measureWindows();
    }

    private void showLandToolTask() {
        // A task is already counting, so resetting the counter to 0 gives it another full 16 ticks
        // (about 8 seconds) before it hides the frame.
        if (mHideTaskRunning) {
            this.mSubCount.set(0);
        } else {
            mHideTaskRunning = true;
            this.mSubCount.set(0);
            mPlayBackManager.showLandscapeToolbarFrame();
            // The thread-pool executor keeps this sleeping loop from blocking the default serial
            // executor that the pause, resume and HandleTask tasks share.
            new HideLandToolFrameTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    private void initToolBar() {
        mToolbar = super.getToolbar();
        ArrayList<ItemData> itemDataList = new ArrayList<ItemData>();
        itemDataList.add(new ItemData(ACTION_ENUM.CAPTURE_PIC, R.drawable.liveview_capturepic_selector));
        itemDataList.add(new ItemData(ACTION_ENUM.PLAY_PAUSE, R.drawable.playback_pause_selector));
        itemDataList.add(new ItemData(ACTION_ENUM.STOP_ALL, R.drawable.liveview_stop_selector));
        mToolbar.setItemsData(itemDataList);
        OnItemClickListener listener = new Toolbar.OnItemClickListener() {
            @Override
            public void onItemClick(ActionImageButton v) {
                dispatchToolbarAction(v.getItemData().getActionID());
            }
        };
        mToolbar.setOnItemsClickListener(listener);
    }

    /**
     * Statuses 0 (stopped) and 1 (resumed) both clear the pause button's selected state, and 2
     * (paused) sets it. The portrait toolbar button and the landscape button are updated together
     * so they stay in step. Other values change nothing.
     */
    public void setPlayBackStatus(int status) {
        switch (status) {
            case 0:
                mToolbar.getActionButton(ACTION_ENUM.PLAY_PAUSE).setSelected(false);
                mPlayBackManager.getLandscapeToolbar().getPausePlayButton().setSelected(false);
                break;
            case 1:
                mToolbar.getActionButton(ACTION_ENUM.PLAY_PAUSE).setSelected(false);
                mPlayBackManager.getLandscapeToolbar().getPausePlayButton().setSelected(false);
                break;
            case 2:
                mToolbar.getActionButton(ACTION_ENUM.PLAY_PAUSE).setSelected(true);
                mPlayBackManager.getLandscapeToolbar().getPausePlayButton().setSelected(true);
                break;
            default:
                break;
        }
    }

    private void dispatchToolbarAction(ACTION_ENUM action) {
        WindowStruct window = mPlayBackManager.getCurrentWindowStruct();
        // Every toolbar action, including stop, is ignored when the current window is not playing.
        boolean isPlaying = mPlayBackManager.getCurrentWindowStruct().getPlayBack().isPlaying();
        if (!isPlaying) {
            return;
        }
        switch (action) {
            case CAPTURE_PIC:
                this.doCaptureAction();
                break;
            case STOP_ALL:
                this.doStopPlay();
                break;
            case PLAY_PAUSE:
                this.doPauseAction(window);
                break;
            default:
                break;
        }
    }

    private void doCaptureAction() {
        if (Utility.isSDCardViable()) {
            long remainSize = Utility.getSDCardRemainSize();
            // The threshold is 56*1024*1024 = 58,720,256, compared with the remaining size that
            // Utility reports. Capture is requested only when the SD card is usable and has at
            // least that much space.
            long minFreeSize = 56 * 1024 * 1024;

            if (remainSize < minFreeSize) {
                CustomToast.makeText(getApplicationContext(), R.string.live_sdcard_no_enough_capacity, Toast.LENGTH_SHORT).show();
            } else {
                mPlayBackManager.requestShotPicture();
            }
        } else {
            CustomToast.makeText(getApplicationContext(), R.string.no_external_storage, Toast.LENGTH_SHORT).show();
        }
    }

    private void doPauseAction(WindowStruct window) {
        // Status 2 is treated as paused and status 1 as playing, matching the values the pause and
        // resume tasks pass to setPlayBackStatus. Any other status does nothing.
        if (2 == window.getPlayBack().getPlayBackStatus()) {

            ResumePlayTask resumeTask = new ResumePlayTask();
            resumeTask.execute();
        } else if (1 == window.getPlayBack().getPlayBackStatus()) {

            PausePlayTask pauseTask = new PausePlayTask();
            pauseTask.execute();
        }

    }

    private void doStopPlay() {
        // Passes true here, unlike the lifecycle and screen-off paths, which pass false.
        mPlayBackManager.deletePlayBackWindow(true);
    }

    private void setListeners() {
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the channel picker, whose result comes back through onActivityResult with
                // request code 1.
                gotoChannel();
            }
        });

        mPlayBackManager.getPlayBackControl().setOnPlayActionListener(new PlayBackControl.OnPlayActionListener() {
            @Override
            public void onStopPlayBackFinish(WindowStruct window, DeviceInfo device, ChannelInfo channel, boolean bSuccess) {
                if (bSuccess) {
                    // A failed stop leaves the button states as they were.
                    PlayBackActivity.this.setPlayBackStatus(0);
                }
            }

            @Override
            public void onStartPlayBackFinish(WindowStruct window, DeviceInfo device, ChannelInfo channel, boolean bSuccess, boolean bNeedSearchFile) {
                // The manager is told the outcome before anything else, whether or not the start
                // succeeded.
                PlayBackActivity.this.mPlayBackManager.startPlayBackFinish(window, device, channel, bSuccess, bNeedSearchFile);
                if (bSuccess) {
                    // Only a successful start unlocks the keyguard and allows rotation, so the
                    // first successful playback turns on sensor orientation.
                    PlayBackActivity.this.cancelLockScreen();
                    // Runs on the serial AsyncTask executor; the task opens sound only if the
                    // window is still playing by then.
                    new HandleTask(PLAYBACK_TASK_ACTION.OPEN_PLAYBACK_VOICE, window).execute();
                }
            }

        });

        TouchLandscapeListener touchLandscapeListener = new TouchLandscapeListener() {
            @Override
            public void onTouchLandscape() {
                boolean isLandscape = GlobalApplication.getInstance().isLandScape();
                // Touches in portrait are ignored; in landscape, each touch shows the frame and
                // restarts the hide countdown.
                if (isLandscape) {
                    PlayBackActivity.this.showLandToolTask();
                }

            }
        };

        this.mPlayBackManager.setLandscapeTouchListener(touchLandscapeListener);

        this.mPlayBackManager.getLandscapeToolbar().setOnLandControlbarListener(new LandscapeToolbar.LandControlbarClickListener() {
            @Override
            public void landControlbarClick(View button) {
                WindowStruct curWindow = PlayBackActivity.this.mPlayBackManager.getCurrentWindowStruct();
                // Applies the same rule as dispatchToolbarAction: landscape buttons do nothing
                // unless the current window is playing.
                boolean isPlaying = PlayBackActivity.this.mPlayBackManager.getCurrentWindowStruct().getPlayBack().isPlaying();
                if (!isPlaying) {
                    return;
                }
                switch (button.getId()) {
                    case R.id.playback_landscape_pause_play_button:

                        PlayBackActivity.this.doPauseAction(curWindow);
                        break;
                    case R.id.playback_landscape_capture_button:

                        PlayBackActivity.this.doCaptureAction();
                        break;
                    case R.id.playback_landscape_stop_button:

                        PlayBackActivity.this.doStopPlay();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Runs at most once per activity instance: it disables the keyguard until onDestroy and hands
     * orientation to the sensor. Rotation is therefore enabled only after the first successful
     * playback start.
     */
    private void cancelLockScreen() {
        if (!this.mIsUnLockScreen) {
            KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
            mKeyguardLock = keyguardManager.newKeyguardLock(TAG);
            mKeyguardLock.disableKeyguard();
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            this.mIsUnLockScreen = true;
        }
    }

    private void gotoChannel() {
        Intent intent = new Intent();
        intent.setClass(PlayBackActivity.this, PlayBackChannelActivity.class);
        // Request code 1 is the only code that onActivityResult handles.
        PlayBackActivity.this.startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (Activity.RESULT_OK == resultCode) {
                    // The selection is read from GlobalAppManager, not from the returned Intent; a
                    // null selection starts nothing.
                    SelectedItemInfo selected = GlobalAppManager.getInstance().getPlayBackSelectedItem();
                    if (null != selected) {
                        this.mPlayBackManager.startUnitPlayBack(selected, true);
                        // Marks the current window as holding a channel once playback of the
                        // selection has been started.
                        this.mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer().setHaveLiveChannel(true);
                    }
                }
            default:
                break;
        }
    }

    public Handler getPlayBackHandler() {
        return this.mHandler;
    }

    @Override
    protected void onReceiveScreenBroadcastStatus(Context context, Intent intent) {

        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {

            // If the activity is already stopped, onStop has deleted the window, so only a
            // screen-off while it is visible triggers the delete.
            if (!this.isActivityStop()) {

                mPlayBackManager.deletePlayBackWindow(false);
            }
        }
    }

    /**
     * Runs one of the PLAYBACK_TASK_ACTION jobs for a given window in the background under
     * mHandleLock, then does the matching UI step.
     */
    public class HandleTask extends AsyncTask<Object, Object, Object> {
        private PLAYBACK_TASK_ACTION action;
        private WindowStruct mWindow;

        public HandleTask(PLAYBACK_TASK_ACTION action, WindowStruct window) {
            this.action = action;
            this.mWindow = window;
        }

        @Override
        protected Object doInBackground(Object... params) {
            synchronized (mHandleLock) {
                switch (this.action) {
                    case PICTURE_SHOT:
                        int iResult = PlayBackActivity.this.mPlayBackManager.requestPicShot(this.mWindow);
                        // The still-shot flag is cleared after every attempt, whatever
                        // requestPicShot returned.
                        PlayBackActivity.this.mPlayBackManager.setStillShotPicture(false);
                        // Only a result of 1 counts as success; any other result falls through and
                        // returns null.
                        if (1 == iResult) {
                            return true;
                        }
                        break;
                    case OPEN_PLAYBACK_VOICE:
                        // Playback state is checked again here because it may have stopped between
                        // the start callback and this task running.
                        boolean isPlaying = mWindow.getPlayBack().isPlaying();
                        if (isPlaying) {
                            this.mWindow.getPlayBack().openSound();
                        }

                    default:
                        break;
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            switch (this.action) {
                case PICTURE_SHOT:
                    // Result is Boolean true only for a successful shot; null (failure) shows no
                    // toast.
                    Boolean bSucc = (Boolean) result;
                    if (bSucc != null && bSucc) {
                        PlayBackActivity.this.mPlayBackManager.showCapturePicToastFrame();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public enum PLAYBACK_TASK_ACTION {
        PICTURE_SHOT, OPEN_PLAYBACK_VOICE
    }

    /**
     * Pauses the current window off the UI thread, then shows the outcome in the window's info
     * text and updates the pause buttons.
     */
    private class PausePlayTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            boolean bSuccess = PlayBackActivity.this.mPlayBackManager.getCurrentWindowStruct().getPlayBack().pause();
            Integer errorId = Integer.valueOf(0);
            if (!bSuccess) {
                // The last error is read on the same background thread right after pause() fails;
                // 0 in the result means success.
                errorId = Integer.valueOf(ErrorManager.getInstance().getLastError());
            }
            return errorId;
        }

        @Override
        protected void onPostExecute(Integer errorId) {
            Vector<PlayBackBaseAction> playActionVector = PlayBackActivity.this.mPlayBackManager.getCurrentWindowStruct().getPlayBackActionVector();
            // The label is built from the first action in the window's vector; if the vector is
            // empty, nothing is shown and the button state is left unchanged, even on success.
            if (playActionVector.size() > 0) {

                PlayBackBaseAction playAction = playActionVector.get(0);
                DeviceInfo device = playAction.getDevice();
                ChannelInfo channel = playAction.getChannel();
                String windowInfo = Utility.playBackText(device, channel);

                if (errorId.intValue() != 0) {
                    // 暂停失败
                    String errString = ErrorManager.getErrorString(errorId.intValue());
                    // A failure shows the label followed by the error text in parentheses, as
                    // "label (error)", and leaves the buttons unchanged.
                    String errStrFull = new StringBuilder(String.valueOf(windowInfo)).append(" ").append("(").append(errString).append(")").toString();
                    PlayBackActivity.this.mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer().getWindowInfoText().setText(errStrFull);
                } else {
                    // 暂停成功
                    String pausing = GlobalApplication.getInstance().getResources().getString(R.string.playback_pausing);
                    String str = new StringBuilder(String.valueOf(windowInfo)).append(" ").append(pausing).toString();

                    PlayBackActivity.this.mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer().getWindowInfoText().setText(str);
                    // Status 2 marks both pause buttons as selected, the state that doPauseAction
                    // later reads as paused.
                    PlayBackActivity.this.setPlayBackStatus(2);
                }
            }
        }
    }

    /**
     * Resumes the current window in the background; its result handling mirrors PausePlayTask.
     */
    private class ResumePlayTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            boolean bSuccess = PlayBackActivity.this.mPlayBackManager.getCurrentWindowStruct().getPlayBack().resume();
            Integer errorId = Integer.valueOf(0);
            if (!bSuccess) {
                // As in PausePlayTask, 0 means success and any other value is the last error code.
                errorId = Integer.valueOf(ErrorManager.getInstance().getLastError());
            }
            return errorId;
        }

        @Override
        protected void onPostExecute(Integer errorId) {
            Vector<PlayBackBaseAction> playActionVector = PlayBackActivity.this.mPlayBackManager.getCurrentWindowStruct().getPlayBackActionVector();
            if (playActionVector.size() > 0) {

                PlayBackBaseAction playAction = playActionVector.get(0);
                DeviceInfo device = playAction.getDevice();
                ChannelInfo channel = playAction.getChannel();
                String windowInfo = Utility.playBackText(device, channel);

                if (errorId.intValue() != 0) {
                    // 继续播放失败
                    String errString = ErrorManager.getErrorString(errorId.intValue());
                    String errStrFull = new StringBuilder(String.valueOf(windowInfo)).append(" ").append("(").append(errString).append(")").toString();
                    PlayBackActivity.this.mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer().getWindowInfoText().setText(errStrFull);
                } else {
                    // 继续播放成功
                    PlayBackActivity.this.mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer().getWindowInfoText().setText(windowInfo);
                    // Status 1 clears the selected state, so the next press pauses again.
                    PlayBackActivity.this.setPlayBackStatus(1);
                }
            }
        }
    }

    private class HideLandToolFrameTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // Each pass sleeps 500 ms and adds one tick, so an untouched frame hides about 8
            // seconds after it was shown. A touch at tick 10 resets the count to 0, which gives
            // another 16 ticks. An interrupt only cuts one sleep short.
            while (PlayBackActivity.this.mSubCount.get() < 16) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                PlayBackActivity.this.mSubCount.incrementAndGet();
            }

            // Cleared before onPostExecute runs, so a touch arriving now starts a new task and
            // sets the flag again.
            PlayBackActivity.this.mHideTaskRunning = false;
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            boolean isLandscape = GlobalApplication.getInstance().isLandScape();
            // Orientation may have changed during the wait; the frame is hidden only if still in
            // landscape and no touch has started a fresh task since.
            if (isLandscape && !PlayBackActivity.this.mHideTaskRunning) {
                PlayBackActivity.this.mPlayBackManager.hideLandscapeToolbarFrame();
            }
        }
    }
}
