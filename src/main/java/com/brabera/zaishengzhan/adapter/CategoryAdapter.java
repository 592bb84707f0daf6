/*
 * Expandable-list adapter for a two-level category list in which groupIndex and childIndex mark
 * the single highlighted row. Group rows and child rows share one layout through bindName, which
 * sets the name and picks the text colour. The highlight colour depends on serviceMode, and all
 * other rows are black.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.data.json.CategoryInfoNew;

import java.util.List;

/**
 * Left category tree of the category screen: top categories as groups, their children as child
 * rows. The selected group or child is drawn in the theme colour, green in service mode and red
 * otherwise; a child index of -1 means the group itself is selected.
 */
public class CategoryAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<CategoryInfoNew.Categories> categories;
	private int groupIndex;
	/**
	 * A value of -1 marks the group row itself: for (2, -1) group 2 is highlighted, and for (2, 0)
	 * only its first child is.
	 */
	private int childIndex;
	private boolean serviceMode = false;

	public CategoryAdapter(Context context, List<CategoryInfoNew.Categories> categories, int groupIndex, int childIndex) {
		this.context = context;
		this.categories = categories;
		this.groupIndex = groupIndex;
		this.childIndex = childIndex;
	}

	public void setServiceMode(boolean serviceMode) {
		this.serviceMode = serviceMode;
	}

	/**
	 * Neither this nor setServiceMode redraws any rows; the list shows the change only after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int groupIndex, int childIndex) {
		this.groupIndex = groupIndex;
		this.childIndex = childIndex;
	}

	@Override
	public int getGroupCount() {
		return categories.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<CategoryInfoNew.Children> children = categories.get(groupPosition).children;
		// A group without a children list counts as having none, so it expands to nothing.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categories.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The list asks only for positions below getChildrenCount, so a null children list is
		// never read here.
		return categories.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return bindName(convertView, parent, categories.get(groupPosition).name,
				groupPosition == groupIndex && childIndex == -1);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return bindName(convertView, parent, categories.get(groupPosition).children.get(childPosition).name,
				groupPosition == groupIndex && childPosition == childIndex);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private View bindName(View convertView, ViewGroup parent, String name, boolean selected) {
		// The item layout's root must be a TextView, since both new and recycled views are cast to
		// it.
		TextView view = (TextView) (convertView == null
				? LayoutInflater.from(context).inflate(R.layout.item_category_name, parent, false) : convertView);
		view.setText(name);
		int selectedColor = serviceMode ? R.color.green_text_title : R.color.app_red_titlebar_color;
		view.setTextColor(context.getResources().getColor(selected ? selectedColor : R.color.black));
		return view;
	}
}
