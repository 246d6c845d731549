/*
 * Offers a fixed list of lesson lengths of two, three and four hours, and marks the one whose id
 * matches the TimeLength passed to the constructor. The list is built once in the constructor.
 * getView inflates a fresh row each time and shows or hides the check icon by comparing ids.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o_teacher.R;

import java.util.ArrayList;
import java.util.List;

public class TimeLengthListAdapter extends BaseAdapter {

   /**
    * init fills this in the order 2, 3, 4 hours, so positions 0 to 2 map to those lengths.
    */
   private List<TimeLength> timeLengths = new ArrayList<TimeLength>();

    /**
     * Current selection; only its id is compared, so any TimeLength with the same id marks the
     * same row.
     */
    private TimeLength timeLength;

    public TimeLengthListAdapter(TimeLength timeLength) {
        init();
        this.timeLength = timeLength;
    }

    private void init() {
        TimeLength twoHourTimeLength = new TimeLength();
        // Each id equals the hour count shown in its name.
        twoHourTimeLength.id = 2;
        twoHourTimeLength.name = "2小时";
        timeLengths.add(twoHourTimeLength);

        TimeLength threeHourTimeLength = new TimeLength();
        threeHourTimeLength.id = 3;
        threeHourTimeLength.name = "3小时";
        timeLengths.add(threeHourTimeLength);

        TimeLength fourHourTimeLength = new TimeLength();
        fourHourTimeLength.id = 4;
        fourHourTimeLength.name = "4小时";
        timeLengths.add(fourHourTimeLength);

    }

    @Override
    public int getCount() {
        return timeLengths.size();
    }

    @Override
    public Object getItem(int position) {
        return timeLengths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Nothing is recycled here: every call inflates a new row and ignores convertView.
        View view = View.inflate(AppController.getInstance(), R.layout.dialog_timelength_list_item, null);
        TextView textView = (TextView)view.findViewById(R.id.text_id);
        View choseIcon = view.findViewById(R.id.chose_icon);

        TimeLength tl = timeLengths.get(position);

        textView.setText(tl.name);

        // For a selection with id 3, only position 1 shows its icon.
        if (timeLength.id == tl.id) {
            choseIcon.setVisibility(View.VISIBLE);
        } else {
            choseIcon.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds an option id and its display label.
     */
    static class TimeLength {
        public int id;
        public String name;
    }
}
