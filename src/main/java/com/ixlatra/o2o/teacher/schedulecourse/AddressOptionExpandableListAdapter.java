/*
 * Presents the flattened location list built by AddressOptionActivity as an ExpandableListView:
 * each list entry is a group, and its children are that Location's children. getGroupType tells
 * header rows from address rows by comparing the name with two fixed labels. getGroupView inflates
 * a different layout for each type, and because getGroupTypeCount reports two types, recycled
 * views are only reused within the same type. The groupSelect and childSelect pair, set through
 * setChildSelect, decides which child row shows the check icon.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o_teacher.R;

import java.util.List;

/**
 *
 * 选择地址列表
 *
 */

public class AddressOptionExpandableListAdapter extends BaseExpandableListAdapter {

    //选择的组和孩子的位置
    private int groupSelect = -1;
    /**
     * Both start at -1, a position that never occurs, so no child shows the check icon until
     * setChildSelect is called.
     */
    private int childSelect = -1;

    /**
     * The list reference is kept as given; the activity's newLocations and this adapter share the
     * same list.
     */
    private List<ScheduleCourseOptionsBean.Data.Location> locations;

    public AddressOptionExpandableListAdapter(List<ScheduleCourseOptionsBean.Data.Location> locations) {
        this.locations = locations;
    }

    /**
     * Only stores the positions; the icon changes on the next getChildView for the matching row.
     */
    public void setChildSelect(int groupSelect, int childSelect){
        this.groupSelect = groupSelect;
        this.childSelect = childSelect;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ScheduleCourseOptionsBean.Data.Location location = locations.get(groupPosition);

        // A group without children yields null, and getChildView then returns the row without
        // filling it.
        if (location == null || location.getChildren() == null) {
            return null;
        }

        return location.getChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are simply their positions within the group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ChildViewHolder();

            // Rows are inflated with the application context from AppController and no parent.
            convertView = View.inflate(AppController.getInstance(), R.layout.address_option_child_list_item, null);
            viewHolder.childAreaTextView = (TextView) convertView.findViewById(R.id.child_area);
            viewHolder.choseIcon = convertView.findViewById(R.id.chose_icon);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        ScheduleCourseOptionsBean.Data.Location.Children children = (ScheduleCourseOptionsBean.Data.Location.Children) getChild(groupPosition, childPosition);
        if (children != null) {
            // The row text is the school name and school location joined by a single space.
            viewHolder.childAreaTextView.setText(children.getSchoolName() + " " + children.getSchoolLocation());

            // Only the exact group and child pair stored by setChildSelect gets the icon;
            // INVISIBLE keeps the icon's space so rows stay aligned.
            if (groupSelect == groupPosition && childSelect == childPosition) {
                viewHolder.choseIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.choseIcon.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ScheduleCourseOptionsBean.Data.Location location = locations.get(groupPosition);

        // Groups with no children report zero, so header rows never expand.
        if (location == null || location.getChildren() == null) {
            return 0;
        }

        return location.getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return locations.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return locations.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are their positions, matching how getChildId works.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        ScheduleCourseOptionsBean.Data.Location location = (ScheduleCourseOptionsBean.Data.Location) getGroup(groupPosition);

        // A fresh row is inflated with the layout for its type, and its holder is stored as the
        // tag for later reuse.
        if (convertView == null) {
            switch (getGroupType(groupPosition)) {
                case 0:
                    GroupViewHolder1 viewHolder1 = new GroupViewHolder1();
                    convertView = View.inflate(AppController.getInstance(), R.layout.address_option_list_item, null);
                    viewHolder1.areaTextView = (TextView) convertView.findViewById(R.id.area);
                    viewHolder1.areaTextView.setText(location.getName());

                    convertView.setTag(viewHolder1);
                    break;
                case 1:
                    GroupViewHolder2 viewHolder2 = new GroupViewHolder2();
                    convertView = View.inflate(AppController.getInstance(), R.layout.address_option_list_item_title, null);
                    viewHolder2.areaTextView = (TextView) convertView.findViewById(R.id.text_id);
                    viewHolder2.areaTextView.setText(location.getName());

                    convertView.setTag(viewHolder2);
                    break;
            }

        } else {
            // A recycled view is assumed to carry the holder of the same type, which the two-type
            // count ensures.
            switch (getGroupType(groupPosition)) {
                case 0:
                    GroupViewHolder1 viewHolder1 = (GroupViewHolder1) convertView.getTag();
                    viewHolder1.areaTextView.setText(location.getName());
                    break;
                case 1:
                    GroupViewHolder2 viewHolder2 = (GroupViewHolder2) convertView.getTag();
                    viewHolder2.areaTextView.setText(location.getName());
                    break;
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Declares ids stable even though they are plain positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public int getGroupType(int groupPosition) {
        // Example: the name 常用地址 or 更多地址 gives type 1, the title layout; "[默认]A" or any other name
        // gives type 0.
        ScheduleCourseOptionsBean.Data.Location location = (ScheduleCourseOptionsBean.Data.Location) getGroup(groupPosition);
        String name = location.getName();
        if ("常用地址".equals(name) || "更多地址".equals(name) ) {
            return 1;
        }

        return 0;
    }

    @Override
    public int getGroupTypeCount() {
        // Must stay equal to the number of values getGroupType can return, here 0 and 1.
        return 2;
    }

    /**
     * Caches the child row's text and check icon to avoid repeated findViewById calls.
     */
    static class ChildViewHolder {
        TextView childAreaTextView;
        View choseIcon;
    }

    static class GroupViewHolder1 {
        TextView areaTextView;
        View choseIcon;
    }

    static class GroupViewHolder2 {
        TextView areaTextView;
        View choseIcon;
    }
}
