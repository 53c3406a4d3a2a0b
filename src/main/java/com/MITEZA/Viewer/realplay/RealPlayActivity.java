/*
 * Live-view screen. onCreate sets up global sizes, the network SDK and the database lists. It then
 * builds a square grid of WindowStruct windows for the selected channels, with mWindowItems
 * mapping each window serial to its channel or null. startWindow logs a device in through
 * PlayControl or starts live play, and onResume and onStop play and stop the whole grid. Toolbar
 * and landscape buttons go through doAction, which works on the current window, except that Record
 * and Sound stop on the window they started on. Each orientation change recomputes screen and
 * container sizes and lays the grid out again.
 */
package com.MITEZA.Viewer.realplay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.channelmanager.ChannelListActivity;
import com.MITEZA.Viewer.channelmanager.SelectedItemInfo;
import com.MITEZA.Viewer.component.AlarmScrollBar.AlarmItemData;
import com.MITEZA.Viewer.component.AlarmScrollBar.AlarmItemType;
import com.MITEZA.Viewer.component.BaseActivity;
import com.MITEZA.Viewer.component.CustomToast;
import com.MITEZA.Viewer.component.LandscapeToolbar;
import com.MITEZA.Viewer.component.LiveViewItemContainer;
import com.MITEZA.Viewer.component.Toolbar;
import com.MITEZA.Viewer.component.Toolbar.ACTION_ENUM;
import com.MITEZA.Viewer.component.Toolbar.ItemData;
import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.MITEZA.Viewer.quality.QualityControl;
import com.MITEZA.Viewer.quality.QualityControl.CurStreamInfo;
import com.MITEZA.Viewer.sysconfig.CheckUpdates;
import com.MITEZA.Viewer.util.Utility;
import com.mobile.streamconfig.Bitrate;

import java.io.File;
import java.util.ArrayList;

/**
 * Live view screen: one window per selected channel in a square grid, the toolbar actions on the
 * current window, and the landscape bar when rotated.
 */
public class RealPlayActivity extends BaseActivity {
    private static final String TAG = "RealPlayActivity";

    /** The app's own PTZ command codes, passed through to the device. */
    static final int PTZ_UP = 1, PTZ_DOWN = 2, PTZ_LEFT = 3, PTZ_RIGHT = 4;
    /**
     * Preset commands for PTZSetPreset; the preset number comes from the edit field.
     */
    static final int PTZ_SET_PRESET = 1, PTZ_GOTO_PRESET = 2;
    /**
     * Speed passed with each PTZ start and stop command.
     */
    private static final int PTZ_SPEED = 4;

    public enum LIVE_TASK_ACTION {
        OPEN_TWOWAY_VOICE_TALK, CLOSE_TWOWAY_VOICE_TALK
    }

    /** Talk tasks of every window run one at a time. */
    private static final Object mHandleLock = new Object();

    private Handler mHandler;
    private PlayControl mPlayControl;
    private AlarmManager mAlarmManager;
    private VoiceTalkControl mVoiceTalkControl;
    private QualityControl mQualityControl;
    private Toolbar mToolbar;
    private LandscapeToolbar mLandscapeToolbar;
    private FrameLayout mBaseContentView;
    private RelativeLayout mWindowContainer;
    private View mControlFrame;
    private View mPtzFrame;
    private TouchLandscapeListener mTouchLandscapeListener;

    private final ArrayList<WindowStruct> mWindowStructList = new ArrayList<WindowStruct>();
    /** The selected channel of each window, by window serial; null for an empty window. */
    private final ArrayList<SelectedItemInfo> mWindowItems = new ArrayList<SelectedItemInfo>();
    private WindowStruct mCurrentWindow;
    /** The windows that Record and Sound were started on; they stop there. */
    private WindowStruct mRecordWindow;
    /**
     * Set when Sound is opened; the play listener and doAction read it to close sound on that
     * window.
     */
    private WindowStruct mSoundWindow;
    /**
     * Windows per row and per column; the grid holds mGridSize squared windows.
     */
    private int mGridSize = 1;
    /**
     * True when the grid must be started on the next onResume; set at creation and by onStop.
     */
    private boolean mIsNeedPlay = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realplay_main);
        super.setTitle(R.string.live_title);

        mHandler = new Handler(getMainLooper());
        GlobalApplication app = GlobalApplication.getInstance();
        app.setHandler(mHandler);
        // A smallest width of 600 dp or more counts as a tablet, which changes how heights are
        // computed in applyOrientation.
        app.setIsTablet(getResources().getConfiguration().smallestScreenWidthDp >= 600);
        app.setStatusBarHeight(getResources().getDimensionPixelSize(R.dimen.live_statusbar_height));
        app.setTitlebarHeight(getResources().getDimensionPixelSize(R.dimen.live_titlebar_height));
        app.setToolbarHeight(getResources().getDimensionPixelSize(R.dimen.live_toolbar_height));
        app.setControlbarHeight(getResources().getDimensionPixelSize(R.dimen.live_controlbar_height));

        // The device, favourite and selected lists are loaded here because createWindows, called
        // below, reads the selected list.
        GlobalAppManager manager = GlobalAppManager.getInstance();
        manager.configNetSDK(this);
        manager.initDB(this);
        manager.getDeviceManager().getAllDevices();
        manager.getFavoriteManager().getAllFavorites();
        manager.getSelectedChannelManager().getAllSelected();

        mBaseContentView = (FrameLayout) findViewById(R.id.base_content);
        mWindowContainer = (RelativeLayout) findViewById(R.id.realplay_window_container);
        mControlFrame = findViewById(R.id.realplay_control_frame);
        mPtzFrame = findViewById(R.id.ptz_frame);
        mLandscapeToolbar = (LandscapeToolbar) findViewById(R.id.landscape_liveview_control_frame);

        mPlayControl = new PlayControl(this);
        // Called after a window's play attempt. A restart on the sound window clears the Sound
        // button, and a success on the current window refreshes the quality buttons.
        mPlayControl.setOnPlayActionListener((window, device, channel, isPlaySuccess) -> {
            if (window == mSoundWindow) { // a restart closed the player and its sound
                setActionSelected(ACTION_ENUM.SOUND, false);
            }
            if (isPlaySuccess && window == mCurrentWindow) {
                updateQualityButtons(channel);
            }
        });
        mAlarmManager = new AlarmManager(this);
        mVoiceTalkControl = new VoiceTalkControl(this);
        mQualityControl = new QualityControl(this);

        // Order matters: setListeners sets mTouchLandscapeListener, which the window clicks in
        // createWindows call, and applyOrientation lays out the windows that createWindows made.
        initToolBar();
        setListeners();
        createWindows();
        applyOrientation();

        new CheckUpdates(this).startCheckUpdatesTask(true, null);
    }

    public Handler getLiveHandler() {
        return mHandler;
    }

    private void initToolBar() {
        mToolbar = super.getToolbar();
        ArrayList<ItemData> items = new ArrayList<ItemData>();
        items.add(new ItemData(ACTION_ENUM.CAPTURE_PIC, R.drawable.liveview_capturepic_selector));
        items.add(new ItemData(ACTION_ENUM.RECORD, R.drawable.liveview_action_selector));
        items.add(new ItemData(ACTION_ENUM.PTZ, R.drawable.liveview_action_selector));
        items.add(new ItemData(ACTION_ENUM.QUALITY, R.drawable.liveview_action_selector));
        items.add(new ItemData(ACTION_ENUM.ALARM, R.drawable.liveview_action_selector));
        items.add(new ItemData(ACTION_ENUM.VOICE_TALK, R.drawable.liveview_action_selector));
        items.add(new ItemData(ACTION_ENUM.SOUND, R.drawable.liveview_action_selector));
        items.add(new ItemData(ACTION_ENUM.STOP_ALL, R.drawable.liveview_stop_selector));
        mToolbar.setItemsData(items);
        // Each toolbar item carries its action ID, so one handler serves all buttons.
        mToolbar.setOnItemsClickListener(v -> doAction(v.getItemData().getActionID()));
    }

    private void setListeners() {
        // Request code 1 is the one onActivityResult checks to rebuild the grid.
        getRightButton().setOnClickListener(
                v -> startActivityForResult(new Intent(RealPlayActivity.this, ChannelListActivity.class), 1));

        // Window touches show the landscape bar only when in landscape.
        mTouchLandscapeListener = () -> {
            if (GlobalApplication.getInstance().isLandScape()) {
                mLandscapeToolbar.showControlbar();
            }
        };
        // Each landscape button names its toolbar action in its tag.
        mLandscapeToolbar.setOnLandControlbarListener(v -> doAction(ACTION_ENUM.valueOf((String) v.getTag())));

        // Ignored when the current window has no playing channel. Main sets stream 0 and sub
        // stream 1 and restart play; any other button opens the custom pop.
        final QualityControl.OnQualityButtonClickListener qualityListener = bt -> {
            WindowStruct window = mCurrentWindow;
            if (null == window.getLivePlayingChannelInfo()) {
                return;
            }
            int id = bt.getId();
            if (id == R.id.quality_main_button || id == R.id.landscape_quality_main_button) {
                changeStreamType(window, 0);
            } else if (id == R.id.quality_sub_button || id == R.id.landscape_quality_sub_button) {
                changeStreamType(window, 1);
            } else {
                mQualityControl.openCustomPop(window);
            }
        };
        mQualityControl.setPortraitQualityButtonClickListener(qualityListener);
        // The portrait custom button is wired straight to the same listener.
        findViewById(R.id.quality_custom_button).setOnClickListener(qualityListener::onPortraitQualityButtonClickListener);
        mQualityControl.setCustomSetButtonListener(this::setCustomStream);

        setPtzButton(R.id.ptz_up_button, PTZ_UP);
        setPtzButton(R.id.ptz_down_button, PTZ_DOWN);
        setPtzButton(R.id.ptz_left_button, PTZ_LEFT);
        setPtzButton(R.id.ptz_right_button, PTZ_RIGHT);
        // Needs a playing current window and a non-empty number; the set button stores the preset,
        // any other button goes to it.
        View.OnClickListener presetListener = v -> {
            String text = ((EditText) findViewById(R.id.ptz_preset_edit)).getText().toString();
            if (isCurrentPlaying() && text.length() > 0) {
                int cmd = v.getId() == R.id.ptz_preset_set_button ? PTZ_SET_PRESET : PTZ_GOTO_PRESET;
                mCurrentWindow.getRealPlay().PTZSetPreset(cmd, Integer.parseInt(text));
            }
        };
        findViewById(R.id.ptz_preset_set_button).setOnClickListener(presetListener);
        findViewById(R.id.ptz_preset_go_button).setOnClickListener(presetListener);
    }

    /** Press starts moving, release stops. */
    private void setPtzButton(int id, final int cmd) {
        // Second argument 0 on press starts the move and 1 on release or cancel stops it;
        // returning false leaves the button's own touch handling in place.
        findViewById(id).setOnTouchListener((v, event) -> {
            if (isCurrentPlaying()) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    mCurrentWindow.getRealPlay().PTZControl(cmd, 0, PTZ_SPEED);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mCurrentWindow.getRealPlay().PTZControl(cmd, 1, PTZ_SPEED);
                }
            }
            return false;
        });
    }

    /** A square grid of windows (1, 4, 9 or 16) for the selected list. */
    private void createWindows() {
        mWindowContainer.removeAllViews();
        mWindowStructList.clear();
        mWindowItems.clear();
        ArrayList<SelectedItemInfo> selected = GlobalAppManager.getInstance().getSelectedList();
        // At most 16 channels. The grid is the smallest square that holds them, e.g. 5 channels
        // give a 3 by 3 grid with 4 empty windows; no channels give one empty window.
        int count = Math.min(selected.size(), 16);
        mGridSize = 1;
        while (mGridSize * mGridSize < count) {
            mGridSize++;
        }
        for (int i = 0; i < mGridSize * mGridSize; i++) {
            final WindowStruct window = new WindowStruct();
            LiveViewItemContainer container = new LiveViewItemContainer(this);
            container.setWindowSerial(i);
            // Windows past the channel count are empty, and their item below is null.
            container.setHaveLiveChannel(i < count);
            window.setLiveViewItemContainer(container);
            // A click makes the window current and, in landscape, shows the landscape bar.
            container.setOnClickListener(v -> {
                setCurrentWindow(window);
                mTouchLandscapeListener.onTouchLandscape();
            });
            // The refresh icon retries the window's start.
            container.getRefreshImageView().setOnClickListener(v -> startWindow(window));
            mWindowContainer.addView(container);
            mWindowStructList.add(window);
            // Items are added in serial order, so a window's serial is its index in mWindowItems.
            mWindowItems.add(i < count ? selected.get(i) : null);
        }
        // The first window is current after each rebuild.
        setCurrentWindow(mWindowStructList.get(0));
    }

    private void measureWindows() {
        GlobalApplication app = GlobalApplication.getInstance();
        int height = app.getAllWindowContainerHeight();
        // Integer division can leave a few pixels unused at the right and bottom.
        int windowWidth = app.getScreenWidth() / mGridSize;
        int windowHeight = height / mGridSize;
        app.setLiveWindowWidth(windowWidth);
        app.setLiveWindowHeight(windowHeight);
        mWindowContainer.getLayoutParams().height = height;
        for (WindowStruct window : mWindowStructList) {
            int serial = window.getPlayViewItemContainer().getWindowSerial();
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(windowWidth, windowHeight);
            // Serial to cell: column is serial % mGridSize and row is serial / mGridSize; e.g. in
            // a 3 by 3 grid serial 5 sits at column 2, row 1.
            p.leftMargin = serial % mGridSize * windowWidth;
            p.topMargin = serial / mGridSize * windowHeight;
            window.getPlayViewItemContainer().setLayoutParams(p);
        }
        mWindowContainer.requestLayout();
    }

    private void setCurrentWindow(WindowStruct window) {
        mCurrentWindow = window;
        for (WindowStruct w : mWindowStructList) {
            w.getPlayViewItemContainer().setWindowSelected(w == window);
        }
        // The quality buttons follow the newly current window only when it has a playing channel.
        ChannelInfo channel = window.getLivePlayingChannelInfo();
        if (null != channel) {
            updateQualityButtons(channel);
        }
    }

    private void updateQualityButtons(ChannelInfo channel) {
        mQualityControl.setQualityLevel(channel.getStreamType());
        mQualityControl.supportSubStream(channel.getAbilityAndStreamInfo().isAbilitySupportSubStream());
    }

    private void playSelectedList() {
        for (WindowStruct window : mWindowStructList) {
            startWindow(window);
        }
    }

    /** Starts the window's channel, logging its device in first when it has no login. */
    private void startWindow(WindowStruct window) {
        // An empty window, an unknown device or a channel missing from the device leave the window
        // untouched.
        SelectedItemInfo item = mWindowItems.get(window.getPlayViewItemContainer().getWindowSerial());
        if (null == item) {
            return;
        }
        DeviceInfo device = GlobalAppManager.getInstance().getDeviceManager().getDeviceByID(item.getDeviceID());
        if (null == device) {
            return;
        }
        for (ChannelInfo channel : device.getChannelList()) {
            if (channel.getChannelType() == item.getChannelType() && channel.getChannelNo() == item.getChannelNo()) {
                // A negative user ID means the device is not logged in yet, so PlayControl logs in
                // first.
                if (device.getUserID() < 0) {
                    mPlayControl.loginDevice(window, device, channel);
                } else {
                    mPlayControl.startLivePlay(window, device, channel);
                }
                return;
            }
        }
    }

    private void stopAll() {
        // A running record is stopped on its own window, with its saved notice, before the windows
        // stop.
        if (mToolbar.getActionButton(ACTION_ENUM.RECORD).isSelected()) {
            doRecordAction(mRecordWindow, mToolbar.getActionButton(ACTION_ENUM.RECORD));
        }
        // The Sound button is cleared before every window stops.
        setActionSelected(ACTION_ENUM.SOUND, false);
        for (WindowStruct window : mWindowStructList) {
            mPlayControl.stopLivePlay(window);
        }
    }

    private boolean isCurrentPlaying() {
        // Both the window status and its player must say playing.
        return mCurrentWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
                && mCurrentWindow.getRealPlay().isPlaying();
    }

    /**
     * The actions but Stop all open on the current window, and are ignored when it does not play;
     * Record and Sound close on the window that they opened on.
     */
    private void doAction(ACTION_ENUM action) {
        WindowStruct window = mCurrentWindow;
        View button = mToolbar.getActionButton(action);
        // Stop all always runs. A selected button passes so its action can be closed, and any
        // other action needs a playing current window.
        if (ACTION_ENUM.STOP_ALL != action && !button.isSelected() && !isCurrentPlaying()) {
            return;
        }
        switch (action) {
            case CAPTURE_PIC:
                doCaptureAction(window);
                break;
            case RECORD:
                // Stopping uses the window the record started on, even if another window is now
                // current.
                doRecordAction(button.isSelected() ? mRecordWindow : window, button);
                break;
            case PTZ:
            case QUALITY:
            case ALARM:
                // Read before closeControlFrames clears the buttons: tapping the open frame closes
                // it, and tapping another closes the first and opens the new one.
                boolean open = !button.isSelected();
                closeControlFrames();
                if (open) {
                    openControlFrame(action, window);
                }
                break;
            case VOICE_TALK:
                if (button.isSelected()) {
                    mVoiceTalkControl.requestCloseVoiceTalk(window);
                } else {
                    mVoiceTalkControl.requestOpenVoiceTalk(window);
                }
                break;
            case SOUND:
                if (button.isSelected()) {
                    // Sound is stopped on the window it was opened on, not on the current one.
                    mSoundWindow.getRealPlay().stopSound();
                    setActionSelected(action, false);
                } else {
                    // The window is kept first, and the button shows whether openSound succeeded.
                    mSoundWindow = window;
                    setActionSelected(action, window.getRealPlay().openSound());
                }
                break;
            case STOP_ALL:
                stopAll();
                break;
            default:
                break;
        }
    }

    /** The PTZ, quality and alarm frames share one place: one is open at a time. */
    private void closeControlFrames() {
        // Clears all three buttons, including their landscape twins.
        mQualityControl.closeQuality();
        mAlarmManager.closeAlarm();
        mPtzFrame.setVisibility(View.GONE);
        setActionSelected(ACTION_ENUM.PTZ, false);
        setActionSelected(ACTION_ENUM.QUALITY, false);
        setActionSelected(ACTION_ENUM.ALARM, false);
    }

    /** The toolbar button and its landscape twin (tagged with the action's name) show the state. */
    private void setActionSelected(ACTION_ENUM action, boolean selected) {
        mToolbar.getActionButton(action).setSelected(selected);
        // A missing landscape twin is skipped.
        View landscapeButton = mLandscapeToolbar.findViewWithTag(action.name());
        if (null != landscapeButton) {
            landscapeButton.setSelected(selected);
        }
    }

    private void openControlFrame(ACTION_ENUM action, WindowStruct window) {
        if (ACTION_ENUM.PTZ == action) {
            mPtzFrame.setVisibility(View.VISIBLE);
        } else if (ACTION_ENUM.QUALITY == action) {
            mQualityControl.openQuality();
        } else {
            openAlarm(window);
        }
        setActionSelected(action, true);
    }

    /** Needs external storage and at least 56 MiB free, as playback capture does. */
    private void doCaptureAction(WindowStruct window) {
        if (!Utility.isSDCardViable()) {
            CustomToast.makeText(getApplicationContext(), R.string.no_external_storage, Toast.LENGTH_SHORT).show();
        } else if (Utility.getSDCardRemainSize() < 56 * 1024 * 1024) {
            CustomToast.makeText(getApplicationContext(), R.string.live_sdcard_no_enough_capacity, Toast.LENGTH_SHORT).show();
        } else {
            // The file is named by the current time in milliseconds.
            File file = new File(Utility.getPictureDir(), System.currentTimeMillis() + ".jpg");
            boolean saved = window.getRealPlay().capturePicture(file);
            CustomToast.makeText(getApplicationContext(), saved ? R.string.live_capture_saved : R.string.live_capture_fail,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void doRecordAction(WindowStruct window, View button) {
        if (button.isSelected()) {
            window.getRealPlay().stopSave();
            setActionSelected(ACTION_ENUM.RECORD, false);
            CustomToast.makeText(getApplicationContext(), R.string.live_record_saved, Toast.LENGTH_SHORT).show();
        } else {
            mRecordWindow = window;
            File file = new File(Utility.getRecordDir(), System.currentTimeMillis() + ".mp4");
            // The button shows startSave's result, so the check below reads it back to warn of a
            // failed start; mRecordWindow is set even then.
            setActionSelected(ACTION_ENUM.RECORD, window.getRealPlay().startSave(file.getPath()));
            if (!button.isSelected()) {
                CustomToast.makeText(getApplicationContext(), R.string.live_record_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** One button per alarm output of the current window's device, with its state. */
    private void openAlarm(WindowStruct window) {
        // The device comes from the window's first queued action; getDeviceAlarmInfo runs before
        // getAlarmOutInfo is read.
        DeviceInfo device = window.getLiveActionVector().get(0).getDevice();
        mAlarmManager.getDeviceAlarmInfo(device);
        ArrayList<AlarmItemData> data = new ArrayList<AlarmItemData>();
        byte[] outputs = device.getAlarmOutInfo();
        for (int i = 0; i < outputs.length; i++) {
            // One item per output, on when its byte is 1; both orientations get the same list.
            data.add(new AlarmItemData(AlarmItemType.ALARM, device.getUserID(), i, outputs[i] == 1));
        }
        mAlarmManager.setDataPortraitAlarm(data);
        mAlarmManager.setDataLandscapeAlarm(data);
        mAlarmManager.openAlarm();
    }

    private void changeStreamType(WindowStruct window, int streamType) {
        BaseAction action = window.getLiveActionVector().get(0);
        // The channel's stream type changes before the restart, so startLivePlay uses the new
        // stream.
        action.getChannel().setStreamType(streamType);
        mQualityControl.setQualityLevel(streamType);
        mPlayControl.startLivePlay(window, action.getDevice(), action.getChannel());
    }

    /** Writes the pop's values to the device and restarts the window; a refusal shows on the window. */
    private void setCustomStream(WindowStruct window, ChannelInfo channel, CurStreamInfo info) {
        DeviceInfo device = window.getLiveActionVector().get(0).getDevice();
        int type = info.getStreamType();
        boolean main = 0 == type;
        Bitrate bitrate = main ? info.getMainBitrate() : info.getSubBitrate();
        // Type 0 is the main stream, any other the sub. With no bitrate picked, the channel's
        // current bitrate for that type is sent.
        int bitrateCode = null != bitrate ? bitrate.getIndex()
                : channel.getAbilityAndStreamInfo().getCurStreamPara().GetBitrate(type);
        boolean isSuccess = channel.setStreamPara(device.getUserID(), type,
                (main ? info.getMainResolution() : info.getSubResolution()).getIndex(),
                (main ? info.getMainFrameRate() : info.getSubFrameRate()).getIndex(), bitrateCode,
                main ? info.getCustomMainBitrateValue() : info.getCustomSubBitrateValue());
        if (isSuccess) {
            channel.setStreamType(type);
            mQualityControl.setQualityLevel(type);
            mPlayControl.startLivePlay(window, device, channel);
        } else {
            // On refusal the window is flagged and shows the failure in its OSD; the stream type
            // stays unchanged.
            window.setStreamConfigSuccess(false);
            Utility.updateOSD(window, device, channel, R.string.live_stream_set_fail);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation();
    }

    /**
     * Sizes, full screen and bars for the current orientation; an open quality or alarm frame moves
     * to the new orientation's place.
     */
    private void applyOrientation() {
        GlobalApplication app = GlobalApplication.getInstance();
        // Frames are hidden first and shown again below, once the sizes for the new orientation
        // are set.
        mQualityControl.hideQualityFrame();
        mAlarmManager.hideAlarmFrame();

        Display display = getWindowManager().getDefaultDisplay();
        // Tablets take their height from Utility; other devices use the display height.
        int screenHeight = app.isTablet() ? Utility.getTabletDisplayScreenHeight(this) : display.getHeight();
        app.setScreenWidth(display.getWidth());
        app.setScreenHeight(screenHeight);
        boolean isLandScape = isLandscape();
        app.setIsLandScape(isLandScape);

        int containerHeight;
        Rect padding = new Rect();
        if (isLandScape) {
            hideMenuBar();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            super.setNavigationbarVisible(false);
            super.setToolbarVisible(false);
            mControlFrame.setVisibility(View.GONE);
            mWindowContainer.setBackgroundResource(android.R.color.transparent);
            mLandscapeToolbar.showControlbar();
            // Landscape gives the windows the whole screen height, less the status bar on tablets.
            containerHeight = app.isTablet() ? screenHeight - app.getStatusBarHeight() : screenHeight;
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            super.setNavigationbarVisible(true);
            super.setToolbarVisible(true);
            mControlFrame.setVisibility(View.VISIBLE);
            mWindowContainer.setBackgroundResource(R.drawable.liveview_view_bg);
            mLandscapeToolbar.hideControlbar();
            // Only portrait has a frame background, so its padding becomes the live rect; in
            // landscape the rect stays empty.
            getResources().getDrawable(R.drawable.liveview_view_bg).getPadding(padding);
            // E.g. a 1280 px screen with 50, 60, 80 and 100 px bars leaves 990 px for the grid.
            containerHeight = screenHeight - app.getStatusBarHeight() - app.getTitlebarHeight()
                    - app.getToolbarHeight() - app.getControlbarHeight();
        }
        mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
        mBaseContentView.setPadding(0, 0, 0, 0);
        app.setLiveRect(padding);
        app.setAllWindowContainerHeight(containerHeight);

        // An open quality or alarm frame is shown again in the new orientation's place.
        if (mQualityControl.isQualityOpen()) {
            mQualityControl.showQualityFrame();
        }
        if (mAlarmManager.isAlarmOpen()) {
            mAlarmManager.showAlarmFrame();
        }
        // measureWindows runs last because it reads the container height stored above.
        mQualityControl.updatePopPanelMargin(isLandScape);
        measureWindows();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the channel list rebuilds the grid; the old windows stop first.
        // Playing the new grid is left to onResume.
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            stopAll();
            createWindows();
            measureWindows();
        }
    }

    /** The selected list plays when the screen shows, first and after each return to it. */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag limits playing to the first resume after creation or a stop.
        if (mIsNeedPlay) {
            mIsNeedPlay = false;
            playSelectedList();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops every window, and the flag makes the next onResume start the
        // grid again.
        stopAll();
        mIsNeedPlay = true;
    }

    /**
     * Opens or closes two-way talk off the main thread; the talk buttons show whether it is open,
     * with a notice when opening failed.
     */
    public class HandleTask extends AsyncTask<Object, Object, Object> {
        /**
         * The talk action to run and the window it acts on.
         */
        private LIVE_TASK_ACTION mAction;
        private WindowStruct mWindow;

        public HandleTask(LIVE_TASK_ACTION action, WindowStruct window) {
            this.mAction = action;
            this.mWindow = window;
        }

        @Override
        protected void onPreExecute() {
            // Marks talk as busy on the main thread before the background work begins.
            mVoiceTalkControl.setVoiceTalkRunning(true);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The static lock makes talk tasks run one at a time, even across instances of this
            // screen.
            synchronized (mHandleLock) {
                if (LIVE_TASK_ACTION.OPEN_TWOWAY_VOICE_TALK == mAction) {
                    return mVoiceTalkControl.startTwoWayTalk(mWindow);
                }
                // Closing acts on every window's talk, and false tells onPostExecute that talk is
                // closed.
                mVoiceTalkControl.closeTwoWayTalk(mWindowStructList);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            mVoiceTalkControl.setVoiceTalkRunning(false);
            // The result is always a Boolean here: startTwoWayTalk's result, or false after a
            // close.
            boolean isTalking = (Boolean) result;
            setActionSelected(ACTION_ENUM.VOICE_TALK, isTalking);
            if (LIVE_TASK_ACTION.OPEN_TWOWAY_VOICE_TALK == mAction && !isTalking) {
                CustomToast.makeText(getApplicationContext(), R.string.live_talk_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Closes the talk, then stops the window as PlayControl.stopLivePlay does. */
    public class CloseTwoWayTalkAndStopLivePlayTask extends AsyncTask<Object, Object, Object> {
        private WindowStruct mWindow;

        public CloseTwoWayTalkAndStopLivePlayTask(WindowStruct window) {
            this.mWindow = window;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The same lock keeps this close from overlapping a HandleTask.
            synchronized (mHandleLock) {
                mVoiceTalkControl.closeTwoWayTalk(mWindowStructList);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread once talk is closed: the button and the window's talk flag
            // are cleared before the window stops.
            setActionSelected(ACTION_ENUM.VOICE_TALK, false);
            mWindow.setIsVoiceTalking(false);
            mPlayControl.stopLivePlay(mWindow);
        }
    }
}
