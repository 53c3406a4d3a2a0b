/*
 * Runs the live-view quality picker: the main and sub stream buttons, in both the portrait frame
 * and the landscape toolbar, pass their clicks to one registered listener, and a custom pop shows
 * an expandable list of stream type, resolution, frame rate and bitrate. openCustomPop reads the
 * channel's ability and current parameters into a CurStreamInfo, then createListData rebuilds the
 * four groups in mListData for the adapter. A child click in one of those groups replaces one
 * value, keeps the other three, updates CurStreamInfo and rebuilds the list. The set button hands
 * the window, channel and CurStreamInfo to the set listener; set, cancel or a touch on the frame
 * hides the pop. openCustomPop must run before any list click or set, because those read the
 * channel and stream info it stores.
 */
package com.MITEZA.Viewer.quality;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.component.LandscapeToolbar;
import com.MITEZA.Viewer.component.LandscapeToolbar.QualityClickListener;
import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.ChannelInfo.ChannelStreamInfo;
import com.MITEZA.Viewer.devicemanager.DeviceManager;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.MITEZA.Viewer.quality.QualityGroupInfo.QualityGroupTypeEnum;
import com.MITEZA.Viewer.realplay.RealPlayActivity;
import com.MITEZA.Viewer.realplay.WindowStruct;
import com.mobile.streamconfig.Bitrate;
import com.mobile.streamconfig.FrameRate;
import com.mobile.streamconfig.Resolution;

import java.util.ArrayList;
import java.util.List;

public class QualityControl
{
	private String TAG = "QualityControl";
	private RealPlayActivity mRealActivity = null;
	private LandscapeToolbar mLandControlbar = null;

	/**
	 * Portrait container for the main and sub buttons; shown and hidden only when the device is
	 * not in landscape.
	 */
	private LinearLayout mPortraitQualityFrame = null;

	/**
	 * Selection state of these two buttons is driven by setQualityLevel: level 0 selects main and
	 * level 1 selects sub.
	 */
	private Button mMainButton = null;
	private Button mSubButton = null;

	/**
	 * Full-area frame around the custom panel; any touch on it closes the pop.
	 */
	private RelativeLayout mCustomPopFrame = null;
	private LinearLayout mQualityCustomPopPanel = null;
	private ExpandableListView mCustomListView = null;
	private Button mCustomSetButton = null;
	private Button mCustomCancelButton = null;
	/**
	 * Only a flag; setting it neither shows nor hides anything, which openQuality and closeQuality
	 * do alongside it.
	 */
	private boolean mIsQualityOpen = false;
	private int mCurrentQualityLevel = 0;
	/**
	 * Receives clicks from both portrait buttons and the landscape toolbar; the handlers call it
	 * without a null check, so it must be registered before the first click.
	 */
	private OnQualityButtonClickListener mQualityButtonClickListener = null;
	/**
	 * Called by the custom set button; also used without a null check.
	 */
	private OnCustomSetButtonClickListener mSetListener = null;

	/**
	 * Rebuilt in place by createListData, which clears it, refills it and then notifies the
	 * adapter; the field itself is never reassigned.
	 */
	private List<QualityGroupInfo> mListData = new ArrayList<QualityGroupInfo>();
	private QualityExpandableListAdapter mAdapter = null;

	/**
	 * Working copy of the user's choices in the custom pop: created by openCustomPop, changed by
	 * each child click and passed to the set listener.
	 */
	private CurStreamInfo mCurrentStreamInfo = null;

	/**
	 * Window and channel captured by openCustomPop and passed back unchanged when set is pressed.
	 */
	private WindowStruct mWindowStruct = null;
	private ChannelInfo mChannelInfo = null;

	private Handler mHandler = null;

	/**
	 * Tracks whether the custom pop is open; set, cancel and frame touches all clear it.
	 */
	private boolean mIsCustomOpen = false;

	/**
	 * Views are looked up before listeners are attached, because setListener calls methods on the
	 * views findView stores.
	 */
	public QualityControl(RealPlayActivity realActivity)
	{
		this.mRealActivity = realActivity;
		this.mHandler = realActivity.getLiveHandler();

		findView(realActivity);
		setListener();
	}

	/**
	 * All views come from the activity's current content layout. The adapter is built over
	 * mListData before it is attached to the list view.
	 */
	private void findView(Activity activity)
	{
		mPortraitQualityFrame = (LinearLayout) activity.findViewById(R.id.quality_frame);
		mLandControlbar = (LandscapeToolbar) activity.findViewById(R.id.landscape_liveview_control_frame);

		mMainButton = (Button) activity.findViewById(R.id.quality_main_button);
		mSubButton = (Button) activity.findViewById(R.id.quality_sub_button);

		mCustomPopFrame = (RelativeLayout) activity.findViewById(R.id.quality_custom_pop_frame);
		mQualityCustomPopPanel = (LinearLayout) activity.findViewById(R.id.quality_custom_pop_panel);
		mAdapter = new QualityExpandableListAdapter(activity, mListData);
		mCustomListView = (ExpandableListView) activity.findViewById(R.id.quality_custom_expandablelistview);
		mCustomListView.setAdapter(mAdapter);
		mCustomSetButton = (Button) activity.findViewById(R.id.quality_custom_pop_leftbutton);
		mCustomCancelButton = (Button) activity.findViewById(R.id.quality_custom_pop_rightbutton);
	}

	private void setListener()
	{
		OnClickListener listener = new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// One listener serves both buttons; the receiver tells main from sub by the view
				// it is given.
				mQualityButtonClickListener.onPortraitQualityButtonClickListener(v);
			}
		};

		mMainButton.setOnClickListener(listener);
		mSubButton.setOnClickListener(listener);

		// Landscape toolbar quality clicks go to the same portrait callback, so one handler covers
		// both orientations.
		mLandControlbar.setOnQualityClickListener(new QualityClickListener()
		{

			@Override
			public void qualityClick(View bt)
			{
				mQualityButtonClickListener.onPortraitQualityButtonClickListener(bt);
			}
		});

		mCustomListView.setOnChildClickListener(new OnChildClickListener()
		{

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				customListChildClickAction(groupPosition, childPosition);

				// Returns false, so the child click is not reported as handled.
				return false;
			}

		});

		mCustomSetButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The listener gets the edited CurStreamInfo before the pop is hidden.
				mSetListener.onCustomSetButtonClick(mWindowStruct, mChannelInfo, mCurrentStreamInfo);
				showCustomPopFrame(false);
				setIsCustomOpen(false);
			}
		});

		mCustomCancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showCustomPopFrame(false);
				setIsCustomOpen(false);
			}
		});

		mCustomPopFrame.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				showCustomPopFrame(false);
				setIsCustomOpen(false);

				// Returning true consumes every touch event on the frame, including the first down
				// event, so it closes the pop and does not reach views beneath.
				return true;
			}
		});

	}

	// streamType: 0 = main stream, 1 = sub stream
	private void customListChildClickAction(int groupPosition, int childPosition)
	{
		// The group type picks which one of the four values the click replaces. The other three
		// come from mCurrentStreamInfo, or for STREAM from the device's current parameters.
		QualityGroupInfo group = mListData.get(groupPosition);

		switch (group.getGroupType())
		{
		case STREAM:
		{
			// Stream children carry value index 0 or 1, as built in createListData. Choosing a
			// stream reloads that stream's resolution, frame rate and bitrate from the channel's
			// current parameters, so earlier edits to that stream are replaced.
			QualityChildInfo child = mListData.get(groupPosition).getChild().get(childPosition);
			int streamType = child.getValueIndex();

			ChannelStreamInfo streamInfo = mChannelInfo.getAbilityAndStreamInfo();
			int resolutionIndex = streamInfo.getCurStreamPara().GetResolution(streamType);
			int framerateIndex = streamInfo.getCurStreamPara().GetFrameRate(streamType);
			int bitrateIndex = streamInfo.getCurStreamPara().GetBitrate(streamType);

			mCurrentStreamInfo.updateInfo(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);

			createListData(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
		}
			break;

		case RESOLUTION:
		{
			QualityChildInfo child = mListData.get(groupPosition).getChild().get(childPosition);
			// A new resolution keeps the current stream's frame rate and bitrate indices. If the
			// new resolution offers no frame rate with that index, no frame-rate child is selected
			// and that group's value text is empty.
			int streamType = mCurrentStreamInfo.getStreamType();

			int resolutionIndex = child.getValueIndex();
			int framerateIndex;
			int bitrateIndex;
			if (1 == streamType)
			{
				framerateIndex = mCurrentStreamInfo.getSubFrameRate().getIndex();
				if (null != mCurrentStreamInfo.getSubBitrate())
				{
					bitrateIndex = mCurrentStreamInfo.getSubBitrate().getIndex();
				}
				else
				{
					// With no preset bitrate matched, the custom bitrate value is passed in the
					// index slot. For example, a value of 3000 that equals no preset index leaves
					// every bitrate child unselected, and the group shows the custom name.
					bitrateIndex = mCurrentStreamInfo.getCustomSubBitrateValue();
				}
			}
			else
			{
				framerateIndex = mCurrentStreamInfo.getMainFrameRate().getIndex();
				if (null != mCurrentStreamInfo.getMainBitrate())
				{
					bitrateIndex = mCurrentStreamInfo.getMainBitrate().getIndex();
				}
				else
				{
					bitrateIndex = mCurrentStreamInfo.getCustomMainBitrateValue();
				}
			}

			mCurrentStreamInfo.updateInfo(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			createListData(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
		}
			break;

		case FRAMERATE:
		{
			QualityChildInfo child = mListData.get(groupPosition).getChild().get(childPosition);
			// A new frame rate keeps the resolution and bitrate of the active stream; the same
			// custom-value fallback applies to the bitrate.
			int streamType = mCurrentStreamInfo.getStreamType();
			int resolutionIndex;
			if (0 == streamType)
			{
				resolutionIndex = mCurrentStreamInfo.getMainResolution().getIndex();
			}
			else
			{
				resolutionIndex = mCurrentStreamInfo.getSubResolution().getIndex();
			}

			int framerateIndex = child.getValueIndex();
			int bitrateIndex;
			if (0 == streamType)
			{
				if (null != mCurrentStreamInfo.getMainBitrate())
				{
					bitrateIndex = mCurrentStreamInfo.getMainBitrate().getIndex();
				}
				else
				{
					bitrateIndex = mCurrentStreamInfo.getCustomMainBitrateValue();
				}
			}
			else
			{
				if (null != mCurrentStreamInfo.getSubBitrate())
				{
					bitrateIndex = mCurrentStreamInfo.getSubBitrate().getIndex();
				}
				else
				{
					bitrateIndex = mCurrentStreamInfo.getCustomSubBitrateValue();
				}
			}

			mCurrentStreamInfo.updateInfo(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			createListData(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
		}
			break;

		case BITRATE:
		{
			// A bitrate pick is always a preset index from the list, while resolution and frame
			// rate stay as they are.
			QualityChildInfo child = mListData.get(groupPosition).getChild().get(childPosition);
			int streamType = mCurrentStreamInfo.getStreamType();
			int resolutionIndex;
			int framerateIndex;
			if (1 == streamType)
			{
				resolutionIndex = mCurrentStreamInfo.getSubResolution().getIndex();
				framerateIndex = mCurrentStreamInfo.getSubFrameRate().getIndex();
			}
			else
			{
				resolutionIndex = mCurrentStreamInfo.getMainResolution().getIndex();
				framerateIndex = mCurrentStreamInfo.getMainFrameRate().getIndex();
			}

			int bitrateIndex = child.getValueIndex();

			mCurrentStreamInfo.updateInfo(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			createListData(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
		}
			break;
		}

	}

	/**
	 * Sets the flag first, then shows whichever container fits the orientation at call time.
	 */
	public void openQuality()
	{
		setQualityOpen(true);
		showQualityFrame();
	}

	public void closeQuality()
	{
		setQualityOpen(false);
		hideQualityFrame();
	}

	/**
	 * Only the container for the current orientation is changed; the other one keeps its
	 * visibility.
	 */
	public void showQualityFrame()
	{
		if (GlobalApplication.getInstance().isLandScape())
		{
			mLandControlbar.showQualityControlBar();
		}
		else
		{
			mPortraitQualityFrame.setVisibility(View.VISIBLE);
		}
	}

	public void hideQualityFrame()
	{
		if (GlobalApplication.getInstance().isLandScape())
		{
			mLandControlbar.hideQualitybar();
		}
		else
		{
			mPortraitQualityFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * Both portrait buttons are cleared first, so any level other than 0 or 1 leaves neither
	 * selected. The toolbar receives the level unchanged.
	 */
	public void setQualityLevel(int level)
	{
		unSelectedAllButton();

		mLandControlbar.setQualityLevel(level);

		switch (level)
		{

		case 0:
			mMainButton.setSelected(true);
			break;

		case 1:
			mSubButton.setSelected(true);
			break;

		default:
			break;

		}
	}

	public void supportClear(boolean isSupport)
	{
	}

	public void supportBalance(boolean isSupport)
	{
	}

	public void supportFluent(boolean isSupport)
	{
	}

	public void supportCustom(boolean isSupport)
	{
	}

	/**
	 * Enables or disables the sub button in both portrait and landscape, so the two orientations
	 * stay consistent.
	 */
	public void supportSubStream(boolean isSupport)
	{
		mSubButton.setEnabled(isSupport);
		mLandControlbar.getSubButton().setEnabled(isSupport);
	}

	private void unSelectedAllButton()
	{
		mMainButton.setSelected(false);
		mSubButton.setSelected(false);
	}

	/**
	 * Records the flag only.
	 */
	public void setQualityOpen(boolean open)
	{
		this.mIsQualityOpen = open;
	}

	public boolean isQualityOpen()
	{
		return mIsQualityOpen;
	}

	public void setPortraitQualityButtonClickListener(OnQualityButtonClickListener listener)
	{
		mQualityButtonClickListener = listener;
	}

	public interface OnQualityButtonClickListener
	{
		void onPortraitQualityButtonClickListener(View bt);
	}

	public void setCustomSetButtonListener(OnCustomSetButtonClickListener listener)
	{
		mSetListener = listener;
	}

	public interface OnCustomSetButtonClickListener
	{
		void onCustomSetButtonClick(WindowStruct windowStruct, ChannelInfo channelInfo, CurStreamInfo info);
	}

	/**
	 * GONE also removes the frame from layout, not just from view.
	 */
	public void showCustomPopFrame(boolean show)
	{
		if (show)
		{
			mCustomPopFrame.setVisibility(View.VISIBLE);
		}
		else
		{
			mCustomPopFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the custom pop for a playing window with the channel's ability and current parameters
	 * read from the device.
	 */
	public void openCustomPop(WindowStruct windowStruct)
	{
		// Stored so the set button can pass the same window back.
		mWindowStruct = windowStruct;
		mChannelInfo = DeviceManager.getCurrentChannel(windowStruct.getLivePlayingChannelInfo());
		mChannelInfo.getAbility();
		// A fresh CurStreamInfo on each open drops any choices from an earlier pop that were never
		// set.
		mCurrentStreamInfo = new CurStreamInfo(mChannelInfo);

		// This is 1 only when the channel supports a sub stream and is playing it; otherwise it is
		// 0.
		int streamType = mCurrentStreamInfo.getStreamType();
		ChannelStreamInfo streamInfo = mChannelInfo.getAbilityAndStreamInfo();
		// The first list shows the device's current values for the active stream.
		createListData(mChannelInfo, streamType, streamInfo.getCurStreamPara().GetResolution(streamType),
				streamInfo.getCurStreamPara().GetFrameRate(streamType), streamInfo.getCurStreamPara().GetBitrate(streamType));

		// The margin is set before the frame is shown, so the layout pass that follows uses it.
		updatePopPanelMargin(GlobalApplication.getInstance().isLandScape());
		showCustomPopFrame(true);
		setIsCustomOpen(true);
	}

	public void setIsCustomOpen(boolean open)
	{
		this.mIsCustomOpen = open;
	}

	public boolean isCustomOpen()
	{
		return mIsCustomOpen;
	}

	/**
	 * Groups are always added in the same order: stream type, resolution, frame rate, bitrate.
	 * Each group's value label is the name of the child whose index matches the argument.
	 */
	private void createListData(ChannelInfo channel, int streamType, int resolutionIndex, int framerateIndex, int bitrateIndex)
	{
		mListData.clear();

		// Main stream, with index 0, is always offered. Sub, with index 1, is added only if the
		// ability supports it. Without sub support, main is marked selected even when streamType
		// is 1.
		ArrayList<QualityChildInfo> streamTypeChildList = new ArrayList<QualityChildInfo>();
		String valueName = mRealActivity.getString(R.string.main_stream);
		QualityChildInfo main = new QualityChildInfo(QualityGroupTypeEnum.STREAM, 0, valueName);
		streamTypeChildList.add(main);

		if (channel.getAbilityAndStreamInfo().isAbilitySupportSubStream())
		{
			String subValue = mRealActivity.getString(R.string.sub_stream);
			QualityChildInfo sub = new QualityChildInfo(QualityGroupTypeEnum.STREAM, 1, subValue);
			streamTypeChildList.add(sub);

			if (1 == streamType)
			{
				valueName = subValue;
				sub.setSelected(true);
			}
			else
			{
				main.setSelected(true);
			}
		}
		else
		{
			main.setSelected(true);
		}

		String streamTypeStr = mRealActivity.getString(R.string.stream_type);
		QualityGroupInfo sGroup = new QualityGroupInfo(streamTypeStr, valueName, QualityGroupTypeEnum.STREAM, streamTypeChildList);
		mListData.add(sGroup);

		ArrayList<QualityChildInfo> resolutionChildList = new ArrayList<QualityChildInfo>();
		// Stays empty when no offered resolution has resolutionIndex.
		String resolutionValueName = "";
		// curResolution supplies the frame-rate and bitrate options below, so resolutionIndex must
		// match one of the offered resolutions.
		Resolution curResolution = null;
		if (1 == streamType)
		{
			// Sub stream options come from the sub resolution list; main uses the main list.
			for (Resolution r : channel.getAbilityAndStreamInfo().getAbilitySubResolutions())
			{
				QualityChildInfo resolutionChild = new QualityChildInfo(QualityGroupTypeEnum.RESOLUTION, r.getIndex(), r.getName());

				if (r.getIndex() == resolutionIndex)
				{
					resolutionChild.setSelected(true);
					resolutionValueName = r.getName();
					curResolution = r;
				}
				else
				{
					resolutionChild.setSelected(false);
				}

				resolutionChildList.add(resolutionChild);
			}
		}
		else
		{
			for (Resolution r : channel.getAbilityAndStreamInfo().getAbilityMainResolutions())
			{
				QualityChildInfo resolutionChild = new QualityChildInfo(QualityGroupTypeEnum.RESOLUTION, r.getIndex(), r.getName());

				if (r.getIndex() == resolutionIndex)
				{
					resolutionChild.setSelected(true);
					resolutionValueName = r.getName();
					curResolution = r;
				}
				else
				{
					resolutionChild.setSelected(false);
				}

				resolutionChildList.add(resolutionChild);
			}
		}

		String resolutionStr = mRealActivity.getString(R.string.resolution);
		QualityGroupInfo rGroup = new QualityGroupInfo(resolutionStr, resolutionValueName, QualityGroupTypeEnum.RESOLUTION, resolutionChildList);
		mListData.add(rGroup);

		ArrayList<QualityChildInfo> frameChildList = new ArrayList<QualityChildInfo>();
		String frameValueName = "";
		if (1 == streamType)
		{
			// Frame rates follow the chosen resolution; the main-stream branch below builds the
			// same list.
			FrameRate[] fArray = curResolution.getFrameRates();

			for (FrameRate f : fArray)
			{
				QualityChildInfo frameChild = new QualityChildInfo(QualityGroupTypeEnum.FRAMERATE, f.getIndex(), f.getName());

				if (frameChild.getValueIndex() == framerateIndex)
				{
					frameChild.setSelected(true);
					frameValueName = frameChild.getValueName();
				}
				else
				{
					frameChild.setSelected(false);
				}

				frameChildList.add(frameChild);
			}
		}
		else
		{
			FrameRate[] fArray = curResolution.getFrameRates();

			for (FrameRate f : fArray)
			{
				QualityChildInfo frameChild = new QualityChildInfo(QualityGroupTypeEnum.FRAMERATE, f.getIndex(), f.getName());

				if (frameChild.getValueIndex() == framerateIndex)
				{
					frameChild.setSelected(true);
					frameValueName = frameChild.getValueName();
				}
				else
				{
					frameChild.setSelected(false);
				}

				frameChildList.add(frameChild);
			}
		}

		String frameStr = mRealActivity.getString(R.string.frame);
		QualityGroupInfo fGroup = new QualityGroupInfo(frameStr, frameValueName, QualityGroupTypeEnum.FRAMERATE, frameChildList);
		mListData.add(fGroup);

		ArrayList<QualityChildInfo> bitChildList = new ArrayList<QualityChildInfo>();
		String bitValueName = "";
		if (1 == streamType)
		{
			Bitrate[] bArray = curResolution.getBitrates();

			for (Bitrate b : bArray)
			{
				QualityChildInfo bitChild = new QualityChildInfo(QualityGroupTypeEnum.BITRATE, b.getIndex(), b.getName());

				if (b.getIndex() == bitrateIndex)
				{
					bitChild.setSelected(true);
					bitValueName = bitChild.getValueName();
				}
				else
				{
					bitChild.setSelected(false);
				}

				bitChildList.add(bitChild);
			}

			// An empty name means no preset matched bitrateIndex. The label then falls back to the
			// custom name, which is the live_custom string, a space and the raw value.
			if ("".equals(bitValueName))
			{
				bitValueName = mCurrentStreamInfo.getCustomSubBitrateName();
			}
		}
		else
		{
			Bitrate[] bArray = curResolution.getBitrates();

			for (Bitrate b : bArray)
			{
				QualityChildInfo bitChild = new QualityChildInfo(QualityGroupTypeEnum.BITRATE, b.getIndex(), b.getName());

				if (b.getIndex() == bitrateIndex)
				{
					bitChild.setSelected(true);
					bitValueName = bitChild.getValueName();
				}
				else
				{
					bitChild.setSelected(false);
				}

				bitChildList.add(bitChild);
			}

			if ("".equals(bitValueName))
			{
				bitValueName = mCurrentStreamInfo.getCustomMainBitrateName();
			}
		}

		String bitStr = mRealActivity.getString(R.string.bitrate);
		QualityGroupInfo bGroup = new QualityGroupInfo(bitStr, bitValueName, QualityGroupTypeEnum.BITRATE, bitChildList);
		mListData.add(bGroup);

		// The adapter is notified after the rebuild. Every group is then collapsed, so the list
		// shows folded after each selection.
		mAdapter.notifyDataSetChanged();
		for (int i = 0; i < mListData.size(); i++)
		{
			mCustomListView.collapseGroup(i);
		}

	}

	/**
	 * Inner class that uses the activity for strings. It keeps separate main and sub selections,
	 * and mStreamType says which one is active.
	 */
	public class CurStreamInfo
	{
		private int mStreamType = 0;
		private String mStreamStr = "";

		private Resolution mSubResolution = null;
		private Resolution mMainResolution = null;
		private FrameRate mSubFrameRate = null;
		private FrameRate mMainFrameRate = null;
		private Bitrate mSubBitrate = null;
		private Bitrate mMainBitrate = null;

		/**
		 * The custom bitrate value and name are filled only when no preset bitrate matched the
		 * device's bitrate index.
		 */
		private int mCustomSubBitrateValue = 0;
		private String mCustomSubBitrateName;
		private int mCustomMainBitrateValue = 0;
		private String mCustomMainBitrateName;

		public CurStreamInfo(ChannelInfo channel)
		{
			initInfo(channel);
		}

		/**
		 * Always loads the main stream first, then loads the sub stream if it is supported and the
		 * channel plays stream 1. For example, a channel playing stream 1 with sub support gets
		 * two updateInfo calls, and the type ends as 1 with the main fields also filled.
		 */
		public void initInfo(ChannelInfo channel)
		{
			ChannelStreamInfo streamInfo = channel.getAbilityAndStreamInfo();
			int streamType = 0;
			int resolutionIndex = streamInfo.getCurStreamPara().GetResolution(streamType);
			int framerateIndex = streamInfo.getCurStreamPara().GetFrameRate(streamType);
			int bitrateIndex = streamInfo.getCurStreamPara().GetBitrate(streamType);

			updateInfo(channel, streamType, resolutionIndex, framerateIndex, bitrateIndex);

			if (channel.getAbilityAndStreamInfo().isAbilitySupportSubStream())
			{
				if (1 == channel.getStreamType())
				{
					streamType = 1;
					resolutionIndex = streamInfo.getCurStreamPara().GetResolution(streamType);
					framerateIndex = streamInfo.getCurStreamPara().GetFrameRate(streamType);
					bitrateIndex = streamInfo.getCurStreamPara().GetBitrate(streamType);

					updateInfo(channel, streamType, resolutionIndex, framerateIndex, bitrateIndex);
				}
			}
		}

		/**
		 * Looks up the Resolution, FrameRate and Bitrate objects by index in the ability lists and
		 * changes only the fields for the given stream. The loops don't stop at the first match,
		 * so with a duplicate index the last match wins. An index with no match leaves that field
		 * as it was.
		 */
		public void updateInfo(ChannelInfo channel, int streamType, int resolutionIndex, int framerateIndex, int bitrateIndex)
		{
			ChannelStreamInfo streamInfo = channel.getAbilityAndStreamInfo();

			mStreamType = streamType;
			if (streamType == 0)
			{
				mStreamStr = mRealActivity.getString(R.string.main_stream);
			}
			else if (1 == streamType)
			{
				mStreamStr = mRealActivity.getString(R.string.sub_stream);
			}

			if (streamType == 0)
			{
				for (Resolution r : streamInfo.getAbilityMainResolutions())
				{
					if (r.getIndex() == resolutionIndex)
					{
						mMainResolution = r;
					}
				}
			}
			else
			{
				for (Resolution r : streamInfo.getAbilitySubResolutions())
				{
					if (r.getIndex() == resolutionIndex)
					{
						mSubResolution = r;
					}
				}
			}

			if (streamType == 0)
			{
				// Frame rates are read from the resolution just chosen, so that resolution must
				// have been found.
				for (FrameRate f : mMainResolution.getFrameRates())
				{
					if (f.getIndex() == framerateIndex)
					{
						mMainFrameRate = f;
					}
				}
			}
			else
			{
				for (FrameRate f : mSubResolution.getFrameRates())
				{
					if (f.getIndex() == framerateIndex)
					{
						mSubFrameRate = f;
					}
				}
			}

			if (streamType == 0)
			{
				for (Bitrate b : mMainResolution.getBitrates())
				{
					if (b.getIndex() == bitrateIndex)
					{
						mMainBitrate = b;
					}
				}
			}
			else
			{
				for (Bitrate b : mSubResolution.getBitrates())
				{
					if (b.getIndex() == bitrateIndex)
					{
						mSubBitrate = b;
					}
				}
			}

			// no preset bitrate matched: fall back to the custom bitrate value
			if (streamType == 0)
			{
				if (null == mMainBitrate)
				{
					// GetBitrateValue gives the raw bitrate value, which also forms the label,
					// e.g. the live_custom string, then a space and the number.
					mCustomMainBitrateValue = streamInfo.getCurStreamPara().GetBitrateValue(streamType);
					mCustomMainBitrateName = mRealActivity.getResources().getString(R.string.live_custom) + " " + mCustomMainBitrateValue;
				}
			}
			else
			{
				if (null == mSubBitrate)
				{
					mCustomSubBitrateValue = streamInfo.getCurStreamPara().GetBitrateValue(streamType);
					mCustomSubBitrateName = mRealActivity.getResources().getString(R.string.live_custom) + " " + mCustomSubBitrateValue;
				}
			}
		}

		public int getStreamType()
		{
			return mStreamType;
		}

		public String getStreamStr()
		{
			return mStreamStr;
		}

		public Resolution getSubResolution()
		{
			return mSubResolution;
		}

		public Resolution getMainResolution()
		{
			return mMainResolution;
		}

		public FrameRate getSubFrameRate()
		{
			return mSubFrameRate;
		}

		public FrameRate getMainFrameRate()
		{
			return mMainFrameRate;
		}

		public Bitrate getSubBitrate()
		{
			return mSubBitrate;
		}

		public Bitrate getMainBitrate()
		{
			return mMainBitrate;
		}

		public int getCustomSubBitrateValue()
		{
			return mCustomSubBitrateValue;
		}

		public String getCustomSubBitrateName()
		{
			return mCustomSubBitrateName;
		}

		public int getCustomMainBitrateValue()
		{
			return mCustomMainBitrateValue;
		}

		public String getCustomMainBitrateName()
		{
			return mCustomMainBitrateName;
		}
	}

	/**
	 * Picks the bottom margin from a dimension resource for the current orientation; the int cast
	 * drops any fraction, e.g. 12.75 becomes 12.
	 */
	public void updatePopPanelMargin(boolean isLandscape)
	{
		int bottomMargin;
		if (isLandscape)
		{
			bottomMargin = (int) mRealActivity.getResources().getDimension(R.dimen.landscape_pop_frame_bottom_margin);
		}
		else
		{
			bottomMargin = (int) mRealActivity.getResources().getDimension(R.dimen.portrait_pop_frame_bottom_margin);
		}

		// The layout params are changed in place without being set again, so the new margin takes
		// effect at the next layout pass, such as the one after openCustomPop shows the frame.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mQualityCustomPopPanel.getLayoutParams();
		p.bottomMargin = bottomMargin;
	}
}
