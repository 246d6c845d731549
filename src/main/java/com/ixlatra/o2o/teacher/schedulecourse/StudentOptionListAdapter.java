/*
 * Renders a student list as rows showing the name and the grade plus course name. Rows are
 * recycled through a ViewHolder stored in the view tag. Because of that, every visibility and text
 * is set on each getView call, not only when a row is first inflated.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o_teacher.R;

import java.util.List;

public class StudentOptionListAdapter extends BaseAdapter{

    /**
     * The list supplied by the caller is held by reference, not copied; it must not be null, since
     * getCount calls size on it.
     */
    private List<ScheduleCourseOptionsBean.Data.Student> students;

    public StudentOptionListAdapter(List<ScheduleCourseOptionsBean.Data.Student> students) {
        this.students = students;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates with the application context from AppController and no parent; the holder
            // caches the child views so later calls skip findViewById.
            convertView = View.inflate(AppController.getInstance(), R.layout.student_option_list_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.courseGradeText = (TextView) convertView.findViewById(R.id.course_grade_text);
            holder.choseIconView = (ImageView) convertView.findViewById(R.id.chose_icon);
            holder.diveLineView = convertView.findViewById(R.id.dive_line);
            holder.coursePhoneText = (TextView) convertView.findViewById(R.id.course_phone_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        //不显示是否被选中
        holder.choseIconView.setVisibility(View.GONE);

        /**
         * 最后一项不显示分隔线
         */
        if (position == students.size() - 1) {
            // With three students, only position 2 hides its divider; the else branch restores it,
            // because a recycled former last row can be reused at another position.
            holder.diveLineView.setVisibility(View.GONE);
        } else {
            holder.diveLineView.setVisibility(View.VISIBLE);
        }


        /**
         * 始终显示年级课程名
         */
        holder.courseGradeText.setVisibility(View.VISIBLE);

        ScheduleCourseOptionsBean.Data.Student student = students.get(position);
        // A null entry leaves the row's texts as they were.
        if (student != null) {
            holder.nameText.setText(student.getStudentName());

            // The grade and course names are joined with no separator.
            holder.courseGradeText.setText(student.getGradeName() + student.getCourseName());
        }


        return convertView;
    }

    /**
     * Cached child views of one row, stored as that row view's tag.
     */
    static class ViewHolder {
        TextView nameText;
        TextView courseGradeText;
        TextView coursePhoneText;
        ImageView choseIconView;
        View diveLineView;

    }


}
