/*
 * Feeds an Android expandable list with group rows (devices or favorites) and their channel child
 * rows, and both kinds of row inflate the same channel_list_item layout. Each bind reads the
 * shared selected list from GlobalAppManager to pick a numbered badge. It sets the checkbox
 * picture from the group's or child's selection flags. Every row is tagged with an ITEM_ENUM kind
 * under channel_type_key and with its data object under channel_item_data_key, so click handling
 * can read them back. A tap on a group's checkbox area is passed to the registered
 * OnListItemCheckBoxClickListener.
 */
package com.MITEZA.Viewer.channelmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.component.CheckBoxImageView;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.util.FinalInfo;

import java.util.List;

public class ChannelExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Kinds stored as view tags: group rows get DEVICE or FAVORITE, and child rows get CHANNEL or
	 * FAVORITE_ITEM.
	 */
	public enum ITEM_ENUM {
		DEVICE, FAVORITE, CHANNEL, FAVORITE_ITEM
	};

	private Context mContext;
	/**
	 * The caller's list is kept by reference, so the caller's later changes show once the adapter
	 * is told the data changed.
	 */
	private List<ShowGroupInfo> mGroupList;
	private LayoutInflater mLayoutInflater;
	/**
	 * Stays null until setOnListItemCheckBoxClickListener is called, and group checkbox taps are
	 * ignored while it is null.
	 */
	private OnListItemCheckBoxClickListener mCheckBoxListener = null;

	public ChannelExpandableListAdapter(Context context,
			List<ShowGroupInfo> groupListData) {
		mContext = context;
		mGroupList = groupListData;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnListItemCheckBoxClickListener(
			OnListItemCheckBoxClickListener listener) {
		mCheckBoxListener = listener;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getChild().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child position serves as the ID, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled view may still carry another row's state, so the bind step below resets the
		// background, the icons, the texts and both tags.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.channel_list_item,
					null);
		}

		bindChildView(convertView, groupPosition, childPosition, isLastChild);

		return convertView;
	}

	private void bindChildView(View parent, int groupPosition,
			int childPosition, boolean isLastChild) {
		// A transparent background sets a child row apart from a group row, which uses
		// list_view_equipment_bg, and it clears whatever background a reused view had.
		parent.setBackgroundResource(android.R.color.transparent);

		ShowGroupInfo groupData = mGroupList.get(groupPosition);
		ShowChildInfo childData = groupData.getChild().get(
				childPosition);

		ImageView unfoldIcon = (ImageView) parent
				.findViewById(R.id.channel_fold_unfold_imageview);
		// Children never fold. INVISIBLE rather than GONE keeps the arrow's space, so child rows
		// stay aligned with group rows.
		unfoldIcon.setVisibility(View.INVISIBLE);

		ImageView listicon = (ImageView) parent
				.findViewById(R.id.channel_listitem_icon);
		// Channels under an offline device get the disabled icon. Favorite children always get the
		// normal icon.
		if (groupData instanceof ShowDeviceInfo) {
			if (((ShowDeviceInfo) groupData).isOnLine()) {
				listicon.setBackgroundResource(R.drawable.list_channel);
			} else {
				listicon.setBackgroundResource(R.drawable.list_channel_dis);
			}
		} else {
			listicon.setBackgroundResource(R.drawable.list_channel);
		}

		// TextView name
		TextView deviceName = (TextView) parent
				.findViewById(R.id.channel_listitem_text_0);
		deviceName.setText(childData.getName());

		// ImageView checkbox
		CheckBoxImageView checkboxImage = (CheckBoxImageView) parent
				.findViewById(R.id.channel_listitem_state_imageview);
		// Made non-clickable so that a tap on a child's checkbox goes to the row instead of being
		// taken by the image.
		checkboxImage.setClickable(false);
		// Type 0 shows selected and type 2 shows unselected. Type 1, the partial state, is used
		// only on group rows.
		if (childData.isItemSelected()) {
			checkboxImage.setCheckBoxType(0);
		} else {
			checkboxImage.setCheckBoxType(2);
		}

		// The first entry in the selected list whose device ID, channel type and channel number
		// all match gives the index. For example, a channel that is third in the list gets j = 2
		// and shows list_number_03.
		int selectNumber = -1;
		ImageView numberImage = (ImageView) parent
				.findViewById(R.id.channel_listitem_number_imageview);

		// Position of this channel in the selected list, -1 if not selected
		for (int j = 0; j < GlobalAppManager.getInstance().getSelectedList()
				.size(); j++) {
			SelectedItemInfo info = GlobalAppManager.getInstance()
					.getSelectedList().get(j);
			if (info.getDeviceID() == childData.getDeviceID()
					&& info.getChannelType() == childData.getChannelType()
					&& info.getChannelNo() == childData.getChannelNo()) {
				selectNumber = j;
				break;
			}
		}
		setSelectedNumber(selectNumber, numberImage);

		TextView channelName = (TextView) parent
				.findViewById(R.id.channel_listitem_text_1);
		// Only favorite children show the channel name in the second text line. Plain channels
		// hide that line with GONE, so it takes no space.
		if (childData instanceof ShowFavoriteItemInfo) {
			parent.setTag(R.id.channel_type_key, ITEM_ENUM.FAVORITE_ITEM);
			ShowFavoriteItemInfo showInfo = (ShowFavoriteItemInfo) childData;
			channelName.setVisibility(View.VISIBLE);
			channelName.setText(showInfo.getChannelName());
		} else {
			parent.setTag(R.id.channel_type_key, ITEM_ENUM.CHANNEL);
			channelName.setVisibility(View.GONE);
		}

		parent.setTag(R.id.channel_item_data_key, childData);
	}

	/**
	 * Maps a zero-based selected index to a one-based badge: 0 gives list_number_01, up to 15,
	 * which gives list_number_16. Both -1 and any index above 15 fall back to list_number_00. For
	 * example, index 4 gives list_number_05.
	 */
	private void setSelectedNumber(int selectedNumber, ImageView numberImage) {
		switch (selectedNumber) {
		case -1:
			numberImage.setBackgroundResource(R.drawable.list_number_00);
			break;
		case 0:
			numberImage.setBackgroundResource(R.drawable.list_number_01);
			break;
		case 1:
			numberImage.setBackgroundResource(R.drawable.list_number_02);
			break;
		case 2:
			numberImage.setBackgroundResource(R.drawable.list_number_03);
			break;
		case 3:
			numberImage.setBackgroundResource(R.drawable.list_number_04);
			break;
		case 4:
			numberImage.setBackgroundResource(R.drawable.list_number_05);
			break;
		case 5:
			numberImage.setBackgroundResource(R.drawable.list_number_06);
			break;
		case 6:
			numberImage.setBackgroundResource(R.drawable.list_number_07);
			break;
		case 7:
			numberImage.setBackgroundResource(R.drawable.list_number_08);
			break;
		case 8:
			numberImage.setBackgroundResource(R.drawable.list_number_09);
			break;
		case 9:
			numberImage.setBackgroundResource(R.drawable.list_number_10);
			break;
		case 10:
			numberImage.setBackgroundResource(R.drawable.list_number_11);
			break;
		case 11:
			numberImage.setBackgroundResource(R.drawable.list_number_12);
			break;
		case 12:
			numberImage.setBackgroundResource(R.drawable.list_number_13);
			break;
		case 13:
			numberImage.setBackgroundResource(R.drawable.list_number_14);
			break;
		case 14:
			numberImage.setBackgroundResource(R.drawable.list_number_15);
			break;
		case 15:
			numberImage.setBackgroundResource(R.drawable.list_number_16);
			break;
		default:
			numberImage.setBackgroundResource(R.drawable.list_number_00);
			break;
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count comes from the group object itself, so it must match the size of its
		// child list or getChild will go out of range.
		return mGroupList.get(groupPosition).getChildSize();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on child rows reach the list's child click handling.
		return true;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows reuse views the same way child rows do, so bindGroupView resets everything it
		// shows.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.channel_list_item,
					null);
		}

		bindGroupView(groupPosition, convertView, isExpanded,
				mGroupList.get(groupPosition));

		return convertView;
	}

	private void bindGroupView(final int groupPosition, View parent,
			boolean isExpanded, ShowGroupInfo groupData) {
		// Group rows use the equipment background, which tells them apart from the transparent
		// child rows.
		parent.setBackgroundResource(R.drawable.list_view_equipment_bg);

		// A device with exactly one channel hides the fold arrow. Every other group, including a
		// favorite with a single item, shows an arrow that reflects whether it is expanded.
		if (1 == groupData.getChildSize()
				&& groupData instanceof ShowDeviceInfo) {
			ImageView unfoldIcon = (ImageView) parent
					.findViewById(R.id.channel_fold_unfold_imageview);
			unfoldIcon.setVisibility(View.INVISIBLE);
		} else {
			ImageView unfoldIcon = (ImageView) parent
					.findViewById(R.id.channel_fold_unfold_imageview);
			unfoldIcon.setVisibility(View.VISIBLE);
			if (isExpanded) {
				unfoldIcon.setBackgroundResource(R.drawable.list_put_open);
			} else {
				unfoldIcon.setBackgroundResource(R.drawable.list_put_away);
			}
		}

		ImageView listicon = (ImageView) parent
				.findViewById(R.id.channel_listitem_icon);
		// A single-channel device uses the channel-style equipment icon and a multi-channel device
		// uses the plain equipment icon, each with a _dis version when the device is offline.
		if (groupData instanceof ShowFavoriteInfo) {
			parent.setTag(R.id.channel_type_key, ITEM_ENUM.FAVORITE);
			listicon.setBackgroundResource(R.drawable.list_collection_channel);
		} else if (groupData instanceof ShowDeviceInfo) {
			parent.setTag(R.id.channel_type_key, ITEM_ENUM.DEVICE);
			ShowDeviceInfo device = (ShowDeviceInfo) groupData;
			if (1 == groupData.getChildSize()) {
				if (device.isOnLine()) {
					listicon.setBackgroundResource(R.drawable.list_equipment_channel);
				} else {
					listicon.setBackgroundResource(R.drawable.list_equipment_channel_dis);
				}
			} else {
				if (device.isOnLine()) {
					listicon.setBackgroundResource(R.drawable.list_equipment);
				} else {
					listicon.setBackgroundResource(R.drawable.list_equipment_dis);
				}
			}
		}

		TextView deviceName = (TextView) parent
				.findViewById(R.id.channel_listitem_text_0);
		deviceName.setText(groupData.getName());

		final CheckBoxImageView checkboxImage = (CheckBoxImageView) parent
				.findViewById(R.id.channel_listitem_state_imageview);
		// All children selected gives type 0, some selected gives type 1 and none selected gives
		// type 2.
		if (groupData.isAllSelected()) {
			checkboxImage.setCheckBoxType(0);
		} else if (groupData.isHaveChannelSelected()) {
			checkboxImage.setCheckBoxType(1);
		} else {
			checkboxImage.setCheckBoxType(2);
		}
		LinearLayout checkLinearLayout = (LinearLayout) parent
				.findViewById(R.id.channel_listitem_state_layout);
		// Each bind sets a new listener in place of the old one, capturing this row's
		// groupPosition and checkbox. It reports the type shown before the tap and always passes
		// isChecked as true.
		checkLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mCheckBoxListener) {
					mCheckBoxListener.onCheckBoxClick(true, groupPosition,
							checkboxImage.getCheckBoxType());
				}
			}
		});

		// Position of the first selected channel of this group, -1 if none
		int selectNumber = -1;
		// The outer loop stops at the first child, in group order, that has a match, so the badge
		// is not always the smallest index. For example, with children A and B, where B is at
		// index 0 and A at index 3, the badge is list_number_04.
		for (ShowChildInfo showChannelInfo : groupData.getChild()) {
			for (int j = 0; j < GlobalAppManager.getInstance()
					.getSelectedList().size(); j++) {
				SelectedItemInfo info = GlobalAppManager.getInstance()
						.getSelectedList().get(j);
				if (info.getDeviceID() == showChannelInfo.getDeviceID()
						&& info.getChannelType() == showChannelInfo
								.getChannelType()
						&& info.getChannelNo() == showChannelInfo
								.getChannelNo()) {
					selectNumber = j;
					break;
				}
			}
			if (-1 != selectNumber) {
				break;
			}
		}

		// Only device groups show the badge. Other groups always show list_number_00.
		if (groupData.getGroupType() == FinalInfo.GROUPTYPE.DEVICE) {
			ImageView numberImage = (ImageView) parent
					.findViewById(R.id.channel_listitem_number_imageview);
			setSelectedNumber(selectNumber, numberImage);
		} else {
			ImageView numberImage = (ImageView) parent
					.findViewById(R.id.channel_listitem_number_imageview);
			setSelectedNumber(-1, numberImage);
		}

		parent.setTag(R.id.channel_item_data_key, groupData);
	}

	@Override
	public boolean hasStableIds() {
		// IDs are plain positions and change when the data changes, so they are reported as not
		// stable.
		return false;
	}
}
