/*
 * Drives the alarm-output panel of the live view. It has two alarm bars, one for portrait and one
 * for landscape, and both share one click listener; a click switches a device alarm output through
 * the network SDK and shows the result on the button. Callers pass the alarm list in with
 * setDataPortraitAlarm or setDataLandscapeAlarm. Both store it in one shared field, which
 * showAlarmFrame later loads into the bar for the current orientation. openAlarm and closeAlarm
 * set an open flag and show or hide the frames, and getDeviceAlarmInfo copies a device's output
 * states into its DeviceInfo.
 */
package com.MITEZA.Viewer.realplay;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.component.AlarmScrollBar;
import com.MITEZA.Viewer.component.AlarmScrollBar.AlarmImageButton;
import com.MITEZA.Viewer.component.AlarmScrollBar.AlarmItemData;
import com.MITEZA.Viewer.component.AlarmScrollBar.AlarmItemType;
import com.MITEZA.Viewer.component.LandscapeToolbar;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMOUTSTATUS_V30;

import java.util.ArrayList;

public class AlarmManager {
    private static String TAG = "AlarmManager";
    private RealPlayActivity mActivity;
    private LinearLayout mPortraitAlarmFrame;
    private AlarmScrollBar mPortraitAlarmScrollBar;
    private RelativeLayout mLandscapeAlarmFrame;
    private AlarmScrollBar mLandscapeAlarmScrollBar;

    /**
     * This is the last list passed to either setter, shared by both orientations; it stays null
     * until one of them is called.
     */
    ArrayList<AlarmItemData> mAlarmData;
    private Handler mHandler;

    private LandscapeToolbar mLandControlbar;

    private HCNetSDK mNetSDK;

    /**
     * Only setAlarmOpen writes this value; showing and hiding the frames does not read it.
     */
    private boolean mIsAlarmOpen;

    /**
     * Constructor
     */
    public AlarmManager(RealPlayActivity activity) {
        this.mActivity = activity;
        // The handler comes from the activity, and the SDK singleton serves every alarm call made
        // here.
        mHandler = activity.getLiveHandler();
        mNetSDK = HCNetSDK.getInstance();
        findViews(activity);
        setListener();
    }

    /**
     * Find alarm view buttons by id.
     *
     * @param activity
     */
    private void findViews(Activity activity) {
        // The views are looked up in the activity's current layout, so the constructor needs that
        // layout to be set already, or the initAlarmBar calls below would run on null.
        mPortraitAlarmFrame = (LinearLayout) activity.findViewById(R.id.alarm_frame);
        mPortraitAlarmScrollBar = (AlarmScrollBar) activity.findViewById(R.id.alarm_scrollbar);
        mPortraitAlarmScrollBar.initAlarmBar(false);

        mLandscapeAlarmFrame = (RelativeLayout) activity.findViewById(R.id.landscape_alarm_frame);
        mLandscapeAlarmScrollBar = (AlarmScrollBar) activity.findViewById(R.id.landscape_alarm_bar);
        mLandscapeAlarmScrollBar.initAlarmBar(true);

        mLandControlbar = (LandscapeToolbar) activity.findViewById(R.id.landscape_liveview_control_frame);
    }

    /**
     * Set onClick listener for alarm image buttons.
     */
    private void setListener() {
        // A single listener instance serves both bars, so a click in either orientation goes
        // through setAlarmAction.
        AlarmScrollBar.OnAlarmItemClickListener listener = new AlarmScrollBar.OnAlarmItemClickListener() {
            @Override
            public void onAlarmItemClick(final AlarmImageButton alarmButton) {
                setAlarmAction(alarmButton);
            }
        };

        mPortraitAlarmScrollBar.setOnAlarmItemClickListener(listener);
        mLandscapeAlarmScrollBar.setOnAlarmItemClickListener(listener);
    }

    private void setAlarmAction(final AlarmImageButton alarmButton) {
        // Only items of type ALARM react; a click on any other item type does nothing.
        if(alarmButton.getItemData().getItemType() == AlarmItemType.ALARM) {
            AlarmItemData itemData = alarmButton.getItemData();
            // The requested state is the opposite of the current one: an open output is sent 0 and
            // a closed one 1. The stored user ID is cast to int for the SDK.
            boolean ret = mNetSDK.NET_DVR_SetAlarmOut((int) itemData.getUserID(), itemData.getAlarmIndex(), itemData.isAlarmOpen() ? 0 : 1);
            // The local state flips only when the SDK reports success, so after a failure the
            // button is re-selected to the unchanged state.
            if(ret) {
                if(itemData.isAlarmOpen()) {
                    itemData.setIsAlarmOpen(false);
                } else {
                    itemData.setIsAlarmOpen(true);
                }
            }

            // Update alarm status display
            alarmButton.setSelected(itemData.isAlarmOpen());
        }
    }

    /**
     * Set alarm data for portrait mode buttons
     *
     * @param data
     */
    public void setDataPortraitAlarm(ArrayList<AlarmItemData> data) {
        // This replaces the shared list that showAlarmFrame reloads in either orientation, not
        // just the portrait one.
        mAlarmData = data;
        mPortraitAlarmScrollBar.setAlarmDataList(data);
    }

    /**
     * Set alarm data for landscape mode buttons
     *
     * @param data
     */
    public void setDataLandscapeAlarm(ArrayList<AlarmItemData> data) {
        mAlarmData = data;
        mLandscapeAlarmScrollBar.setAlarmDataList(data);
    }

    /**
     * Close alarm buttons list
     */
    public void closeAlarm() {
        setAlarmOpen(false);

        // Hide alarm frame
        hideAlarmFrame();
    }

    /**
     * Hide alarm frame depending on orientation
     */
    public void hideAlarmFrame() {
        // In landscape, only the landscape frame hides and the toolbar alarm button is deselected.
        // In portrait, both frames hide and the toolbar button is left as it is.
        if(GlobalApplication.getInstance().isLandScape()) {
            mLandscapeAlarmFrame.setVisibility(View.GONE);
            mLandControlbar.getAlarmButton().setSelected(false);
        }
        else {
            mLandscapeAlarmFrame.setVisibility(View.GONE);
            mPortraitAlarmFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Open alarm list frame
     */
    public void openAlarm() {
        setAlarmOpen(true);
        showAlarmFrame();
    }

    /**
     * Show alarm frame depending on orientation mode
     */
    public void showAlarmFrame(){
        // Landscape also shows the control bar and selects its alarm button, but it shows the
        // frame only after data has been set. Portrait always shows its frame and hides the
        // landscape one.
        if(GlobalApplication.getInstance().isLandScape()){
            mLandControlbar.showControlbar();
            mLandControlbar.getAlarmButton().setSelected(true);
            if(mAlarmData != null){
                mLandscapeAlarmFrame.setVisibility(View.VISIBLE);
                mLandscapeAlarmScrollBar.setAlarmDataList(mAlarmData);
            }
        }else{
            mPortraitAlarmFrame.setVisibility(View.VISIBLE);
            mLandscapeAlarmFrame.setVisibility(View.GONE);
            if(mAlarmData != null){
                mPortraitAlarmScrollBar.setAlarmDataList(mAlarmData);
            }
        }
    }

    /**
     * Return the portrait alarm frame
     *
     * @return
     */
    public LinearLayout getAlarmFrame() {
        return mPortraitAlarmFrame;
    }

    /**
     * Query device alarm information
     *
     * @param curDevice
     */
    public void getDeviceAlarmInfo(DeviceInfo curDevice) {
        // At most eight outputs are copied. A device reporting fewer uses its own count, so a
        // count of 3 copies Output[0] through Output[2]. A failed query keeps the states known.
        int alarmOutCount = 8;
        NET_DVR_ALARMOUTSTATUS_V30 alarmoutStatus = new NET_DVR_ALARMOUTSTATUS_V30();
        // The SDK fills the status struct for the device's login user ID; on failure the method
        // returns before the loop.
        if (!mNetSDK.NET_DVR_GetAlarmOut_V30(curDevice.getUserID(), alarmoutStatus)) {
            return;
        }

        if(curDevice.getAlarmOutCount() < 8) {
            alarmOutCount = curDevice.getAlarmOutCount();
        }
        // A device with zero outputs gets an empty array, which is still stored.
        byte[] byteAlarmoutStatus = new byte[alarmOutCount];

        for(int j=0;j<alarmOutCount;j++){
            byteAlarmoutStatus[j] = alarmoutStatus.Output[j];
        }
        curDevice.setAlarmOutInfo(byteAlarmoutStatus);
    }

    /**
     * Set alarm status
     *
     * @param isAlarmOpen
     */
    public void setAlarmOpen(boolean isAlarmOpen){
        mIsAlarmOpen = isAlarmOpen;
    }

    /**
     * Get alarm open status
     *
     * @return
     */
    public boolean isAlarmOpen(){
        return mIsAlarmOpen;
    }

    /**
     * Return alarm scroll bar
     *
     * @return
     */
    public AlarmScrollBar getHorizontalAlarmScrollBar(){
        // Returns the landscape bar.
        return mLandscapeAlarmScrollBar;
    }
}
