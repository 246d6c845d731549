/*
 * Lays out a 64-cell grid of square cells, each one eighth of the window width, using a map of
 * course beans keyed by cell position. Every eighth position from 0 gets a time label, 08:00 to
 * 22:00 in two-hour steps, so each run of eight cells is one slot row. Cells found in the map are
 * drawn white and sized by course length; all other cells are grey and fill their whole cell.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o_teacher.R;

import java.util.HashMap;
import java.util.Map;

public class TimeOptionGridAdapter extends BaseAdapter {

    /**
     * Side length of each square cell, taken as one eighth of the window width passed to the
     * constructor.
     */
    private int textViewWidth;

    /**
     * Course beans keyed by grid position; a position with no entry is drawn as an empty grey
     * cell.
     */
    private Map<Integer,CourseTimeGridViewBean> map;

    public TimeOptionGridAdapter(Map<Integer,CourseTimeGridViewBean> map,int windowWidth){
        this.map =map;
        this.textViewWidth =windowWidth/8;
        init();
    }

    /**
     * Labels exist only for positions that are multiples of 8, which is the first cell of each
     * slot row.
     */
    private Map<Integer,String> defText= new HashMap<>();
    /**
     * Maps a slot index to the start hour of its two-hour slot, from 0 → 8 up to 7 → 22.
     */
    private Map<Integer,Integer> timeInfo= new HashMap<>();

    private void init(){
        defText.put(0, "08:00");
        defText.put(8, "10:00");
        defText.put(16, "12:00");
        defText.put(24, "14:00");
        defText.put(32, "16:00");
        defText.put(40, "18:00");
        defText.put(48, "20:00");
        defText.put(56, "22:00");

        timeInfo.put(0, 8);
        timeInfo.put(1, 10);
        timeInfo.put(2, 12);
        timeInfo.put(3, 14);
        timeInfo.put(4, 16);
        timeInfo.put(5, 18);
        timeInfo.put(6, 20);
        timeInfo.put(7, 22);
    }

    @Override
    public int getCount() {
        // The count is fixed at 64 whatever the map holds, so map keys outside 0..63 are never
        // drawn.
        return 64;
    }

    @Override
    public Object getItem(int position) {
        return map.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView ==null){
            holder = new ViewHolder();
            convertView = View.inflate(AppController.getInstance(),R.layout.time_option_grid_item,null);
            holder.layout =convertView.findViewById(R.id.layout_id);
            holder.timeText =(TextView) convertView.findViewById(R.id.time);
            holder.layout.setLayoutParams(new LinearLayout.LayoutParams(
                    textViewWidth, textViewWidth));

            convertView.setTag(holder);
        }else{
            holder =(ViewHolder)convertView.getTag();
        }

        if(defText.containsKey(position)){
            holder.timeText.setText(defText.get(position));
        }else{
            // The label is cleared so that a recycled cell does not keep an earlier row's time.
            holder.timeText.setText("");
        }


        if(map.containsKey(position)){
            CourseTimeGridViewBean b =(CourseTimeGridViewBean)getItem(position);
            // Only a course lasting exactly two hours fills the whole square; any other length
            // gets half the height.
            if(b.getEndHourInt() - b.getStartHourInt() == 2){
                holder.timeText.setLayoutParams(new LinearLayout.LayoutParams(
                        textViewWidth, textViewWidth));
            }else{
                // Start hour of the two-hour slot this course falls into
                int slotStartHour =0;
                // The slot index comes from integer division. A 9:00 start gives (9-8)/2 = 0 and a
                // slot hour of 8, and since 9 > 8 the half cell moves to the lower half. An index
                // outside 0..7 leaves slotStartHour at 0, so any positive start hour is also
                // placed in the lower half.
                if(timeInfo.containsKey((b.getStartHourInt()-8)/2)){
                    slotStartHour= timeInfo.get((b.getStartHourInt()-8)/2);
                }

                // Half-height cell, moved to the lower half when the course starts after the slot start
                LinearLayout.LayoutParams p =new LinearLayout.LayoutParams(
                        textViewWidth, textViewWidth/2);
                if(b.getStartHourInt() > slotStartHour){
                    p.setMargins(0, textViewWidth / 2, 0, 0);
                }
                holder.timeText.setLayoutParams(p);
            }

            holder.timeText.setBackgroundColor(Color.parseColor("#ffffff"));

        }else{
            // A recycled cell may still carry a course's half-height size and offset.
            holder.timeText.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            holder.timeText.setBackgroundColor(Color.parseColor("#eeeeee"));
        }


        return convertView;
    }


    static class ViewHolder {
        TextView timeText;
        View layout;
    }

}
