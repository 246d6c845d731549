/*
 * Renders the mixed list built by PersonalRefundActivity.updateView. getItemViewType puts
 * ViewTitle entries in type 1 (section title) and everything else in type 0 (detail row). getView
 * inflates a new row when no recycled view is given, storing a matching holder in the view's tag.
 * When a recycled view is given, it takes the holder from the tag and rebinds it. A detail row is
 * filled from either an Appeals or a Lesson entry, and the two kinds differ in the third time
 * field and its label.
 */
package com.ixlatra.o2o.teacher.personalcenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o.teacher.personalcenter.PersonalRefundBean.Data.Results.Appeals;
import com.ixlatra.o2o.teacher.personalcenter.PersonalRefundBean.Data.Results.Lesson;
import com.ixlatra.o2o.teacher.personalcenter.PersonalRefundBean.Data.Results.ViewTitle;
import com.ixlatra.o2o_teacher.R;

import java.util.List;

public class PersonalRefundListAdapter extends BaseAdapter {

    /**
     * The entries are ViewTitle, Appeals or Lesson objects. An entry of any other type gets a
     * detail row with no text set.
     */
    private List<Object> data;

    public PersonalRefundListAdapter(List<Object> data) {
        super();
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids match entries only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes a recycled view only from the same view type, so each branch can rely on
        // the tag holding the holder it expects.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 0:
                    final Object object = getItem(position);
                    AppealsViewHolder appealsVH = new AppealsViewHolder();
                    convertView = View.inflate(AppController.getInstance(), R.layout.personal_refund_list_item, null);
                    appealsVH.studentNameText = (TextView) convertView.findViewById(R.id.student_name_text);
                    appealsVH.scheduledTimeText = (TextView) convertView.findViewById(R.id.scheduled_time_text);
                    appealsVH.arriveTimeText = (TextView) convertView.findViewById(R.id.arrive_time_text);
                    appealsVH.priceText = (TextView) convertView.findViewById(R.id.price_text);
                    appealsVH.timeNameText = (TextView) convertView.findViewById(R.id.time_name);
                    appealsVH.bottomLineView = convertView.findViewById(R.id.bottom_line);

                    if (object instanceof Appeals) {
                        Appeals apply = (Appeals) object;
                        appealsVH.studentNameText.setText(apply.getStudentName());
                        appealsVH.scheduledTimeText.setText(apply.getScheduledStartTime());
                        appealsVH.arriveTimeText.setText(apply.getCreatedTime());
                        // %d prints the price as a whole number after the yuan sign, so 80 becomes
                        // ￥80.
                        appealsVH.priceText.setText(String.format("￥%d", apply.getTransPrice()));
                        appealsVH.timeNameText.setText("提交申诉日期：");
                    } else if (object instanceof Lesson) {
                        Lesson lesson = (Lesson) object;
                        appealsVH.studentNameText.setText(lesson.getStudentName());
                        appealsVH.scheduledTimeText.setText(lesson.getScheduledStartTime());
                        // Lessons show their actual end time where appeals show their creation
                        // time, and timeNameText changes its label to match.
                        appealsVH.arriveTimeText.setText(lesson.getActualEndTime());
                        appealsVH.priceText.setText(String.format("￥%d", lesson.getTransPrice()));
                        appealsVH.timeNameText.setText("预计到账日期：");
                    }

                    // Hides the divider under the last row. A newly inflated row is only ever
                    // hidden here; the recycled branch below sets the divider both ways, because a
                    // reused view may have been the last row before.
                    if (position == (data.size() - 1)) {
                        appealsVH.bottomLineView.setVisibility(View.INVISIBLE);
                    }

                    convertView.setTag(appealsVH);

                    break;

                case 1:
                    // Type 1 is returned only for ViewTitle entries, so this cast holds.
                    final ViewTitle titleBean = (ViewTitle) getItem(position);
                    TitleViewHolder titleVH = new TitleViewHolder();
                    convertView = View.inflate(AppController.getInstance(), R.layout.personal_refund_list_item_title, null);
                    titleVH.text = (TextView) convertView.findViewById(R.id.text_id);
                    if (titleBean != null) {
                        titleVH.text.setText(titleBean.getName());
                    }
                    convertView.setTag(titleVH);
                    break;

                default:
                    break;
            }
        } else {
            switch (getItemViewType(position)) {
                case 0:
                    // Rebinds every field on the recycled holder, because it still shows the entry
                    // it was last bound to.
                    AppealsViewHolder appealsVH = (AppealsViewHolder) convertView.getTag();
                    if (position == (data.size() - 1)) {
                        appealsVH.bottomLineView.setVisibility(View.INVISIBLE);
                    } else {
                        appealsVH.bottomLineView.setVisibility(View.VISIBLE);
                    }
                    final Object object = getItem(position);
                    if (object instanceof Appeals) {
                        Appeals apply = (Appeals) object;
                        appealsVH.studentNameText.setText(apply.getStudentName());
                        appealsVH.scheduledTimeText.setText(apply.getScheduledStartTime());
                        appealsVH.arriveTimeText.setText(apply.getCreatedTime());
                        appealsVH.priceText.setText(String.format("￥%d", apply.getTransPrice()));
                        appealsVH.timeNameText.setText("提交申诉日期：");
                    } else if (object instanceof Lesson) {
                        Lesson lesson = (Lesson) object;
                        appealsVH.studentNameText.setText(lesson.getStudentName());
                        appealsVH.scheduledTimeText.setText(lesson.getScheduledStartTime());
                        appealsVH.arriveTimeText.setText(lesson.getActualEndTime());
                        appealsVH.priceText.setText(String.format("￥%d", lesson.getTransPrice()));
                        appealsVH.timeNameText.setText("预计到账日期：");
                    }
                    break;

                case 1:
                    TitleViewHolder titleVH = (TitleViewHolder) convertView.getTag();
                    final ViewTitle titleBean = (ViewTitle) getItem(position);
                    if (titleBean != null) {
                        titleVH.text.setText(titleBean.getName());
                    }
                    break;

                default:
                    break;
            }
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Reports three types to ListView; getItemViewType only returns 0 or 1, both inside the 0
        // to 2 range that count allows.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // Any entry that is not a ViewTitle is treated as a detail row.
        final Object object = data.get(position);
        if (object instanceof ViewTitle) {
            return 1;
        } else {
            return 0;
        }

    }

    /**
     * Caches the detail row's views so a recycled row can be rebound without calling findViewById
     * again.
     */
    static class AppealsViewHolder {
        TextView studentNameText;
        TextView scheduledTimeText;
        TextView arriveTimeText;
        TextView priceText;
        TextView timeNameText;
        View bottomLineView;
    }

    static class ZhikangViewHolder {
        TextView priceText;
    }

    /**
     * Caches the single text view of a section title row.
     */
    static class TitleViewHolder {
        TextView text;
    }
}
