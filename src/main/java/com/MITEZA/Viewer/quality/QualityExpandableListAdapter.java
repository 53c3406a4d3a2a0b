/*
 * Adapts a list of QualityGroupInfo to an ExpandableListView: each group row shows the group's
 * name and its current value name, and each child row shows one choice's value name, checked when
 * that choice is selected. Groups and children are looked up by position on each call, and
 * recycled rows are refilled every time.
 */
package com.MITEZA.Viewer.quality;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.MITEZA.Viewer.R;

import java.util.List;

/**
 * Shows each quality group with its current value, and its choices with the selected one checked.
 */
public class QualityExpandableListAdapter extends BaseExpandableListAdapter
{
	private Activity mActivity;
	private List<QualityGroupInfo> mGroupList;

	public QualityExpandableListAdapter(Activity activity, List<QualityGroupInfo> groupList)
	{
		mActivity = activity;
		mGroupList = groupList;
	}

	@Override
	public int getGroupCount()
	{
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Child counts come from each group's own child list.
		return mGroupList.get(groupPosition).getChild().size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return mGroupList.get(groupPosition).getChild().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// Ids are plain positions, and hasStableIds returns false, so the list does not rely on
		// ids to match rows.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			// A layout is inflated only when no recycled view comes in; the name and value are set
			// on every call, so a recycled row shows the current group.
			convertView = mActivity.getLayoutInflater().inflate(R.layout.quality_group_item, parent, false);
		}
		QualityGroupInfo group = mGroupList.get(groupPosition);
		((TextView) convertView.findViewById(R.id.quality_group_name)).setText(group.getGroupName());
		((TextView) convertView.findViewById(R.id.quality_group_value)).setText(group.getValueName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			convertView = mActivity.getLayoutInflater().inflate(R.layout.quality_child_item, parent, false);
		}
		QualityChildInfo child = mGroupList.get(groupPosition).getChild().get(childPosition);
		// The view itself is cast, so the root of the child layout must be a CheckedTextView.
		CheckedTextView text = (CheckedTextView) convertView;
		text.setText(child.getValueName());
		text.setChecked(child.isSelected());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Children are selectable so that child clicks reach the list's click listener.
		return true;
	}
}
