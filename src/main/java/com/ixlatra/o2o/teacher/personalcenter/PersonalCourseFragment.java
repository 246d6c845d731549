/*
 * Shows the teacher's own courses in a list, fetching them once from the network and caching them
 * in the shared PersonalInfoSet singleton. onCreate starts the request only when that singleton
 * has no course data flagged as current. onCreateView fills the list from the cache, or from an
 * empty array if there is none. The response listener stores the parsed courses in the singleton,
 * copies the array into mMyCourses and tells the adapter to redraw. The adapter reads mMyCourses
 * on every call, so replacing the field is enough. Requests are tagged with the class's simple
 * name, and onDestroyView cancels anything still pending under that tag.
 */
package com.ixlatra.o2o.teacher.personalcenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.view.FragmentV4UMengAnalytics;
import com.ixlatra.o2o.teacher.TeacherJsonRequestManager;
import com.ixlatra.o2o_teacher.R;

import org.json.JSONObject;

public class PersonalCourseFragment extends FragmentV4UMengAnalytics {
    /**
     * Set in onAttach when the activity implements the callback interface; it stays null
     * otherwise, and the title update is then skipped.
     */
    private OnFragmentCallbackListener mActivityCommunicator = null;
    private ListView mCourseListView = null;
    private BaseAdapter mCourseListAdapter = null;
    /**
     * The array the adapter reads; never null once onCreateView has run, since an empty array
     * stands in for missing data.
     */
    private CourseInfo[] mMyCourses = null;
    /**
     * Kept from onCreateView so the adapter can inflate rows later.
     */
    LayoutInflater mInflater = null;

    public PersonalCourseFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement the interface throws ClassCastException here,
            // which is swallowed and leaves the field null.
            mActivityCommunicator = (OnFragmentCallbackListener) activity;
        } catch (ClassCastException ex) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before any view exists; the request is asynchronous, so its result is handled in
        // the listeners below.
        upMyCourseInfoFromNet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mActivityCommunicator != null) {
            mActivityCommunicator.onSetActionbarTitle(R.string.personal_course_type);
        }
        View rootView = inflater.inflate(R.layout.fragment_personal_course, container, false);
        mInflater = inflater;
        // Cached courses are reused only when the singleton marks them current; the empty-array
        // fallback keeps getCount at zero instead of failing on null.
        boolean isUpdate = PersonalInfoSet.getInstance().isCourseInfoUpdate();
        if (isUpdate) {
            mMyCourses = PersonalInfoSet.getInstance().getCourseInfo();
        } else {
            mMyCourses = new CourseInfo[0];
        }

        mCourseListView = (ListView)rootView.findViewById(R.id.course_list);
        mCourseListAdapter = createMyCourseListAdapter();
        mCourseListView.setAdapter(mCourseListAdapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same tag as the commit in upMyCourseInfoFromNet, so only this fragment's
        // requests are dropped.
        AppController.getInstance().cancelPendingRequests(PersonalCourseFragment.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void upMyCourseInfoFromNet(){
        boolean isUpdate = PersonalInfoSet.getInstance().isCourseInfoUpdate();
        // No request is sent while the cache is current; the flag is cleared only by
        // PersonalInfoSet.resetCourseInfo, so a later visit reuses the earlier result.
        if (!isUpdate) {
            O2OJsonRequest myCourseInfoRequest = TeacherJsonRequestManager.getTeacherInstance().createMyCourseRequest(new Response.Listener<JSONObject>() {
                                                                                                           @Override
                                                                                                           public void onResponse(JSONObject json) {
                                                                                                               // The callback can arrive after the fragment is
                                                                                                               // detached or its activity is finishing; returning
                                                                                                               // here avoids touching an activity or view that is
                                                                                                               // gone.
                                                                                                               if(getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                                                                                                                   return;
                                                                                                               }
                                                                                                               O2OJsonResponse res = new O2OJsonResponse(json);
                                                                                                               if (res.isSuccessful()) {
                                                                                                                   restoreOriginFragment();
                                                                                                                   JSONObject data = res.getData();
                                                                                                                   // updateCourseInfo sets the flag only for a
                                                                                                                   // non-empty courses array; for example, a reply with
                                                                                                                   // "courses": [] leaves the flag false, so the block
                                                                                                                   // below is skipped and the list keeps what it
                                                                                                                   // showed.
                                                                                                                   PersonalInfoSet.getInstance().updateCourseInfo(data);
                                                                                                                   boolean isUpdate = PersonalInfoSet.getInstance().isCourseInfoUpdate();
                                                                                                                   if (isUpdate) {
                                                                                                                       mMyCourses = PersonalInfoSet.getInstance().getCourseInfo();
                                                                                                                       upDateDisplayContent();
                                                                                                                   }
                                                                                                               } else {
                                                                                                                   // A reply that parses but is not successful is
                                                                                                                   // handled the same way as a transport error.
                                                                                                                   showNetworkExceptionFragment();
                                                                                                               }
                                                                                                           }
                                                                                                       }

            , new Response.ErrorListener() {
                                                                                                           @Override
                                                                                                           public void onErrorResponse(VolleyError error) {
                                                                                                               if(getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                                                                                                                   return;
                                                                                                               }
                                                                                                               showNetworkExceptionFragment();
                                                                                                           }
                                                                                                       }

            );

            // The tag passed here is what onDestroyView later cancels by.
            myCourseInfoRequest.commit(PersonalCourseFragment.class.getSimpleName());
        }
    }

    private void upDateDisplayContent() {
        // Redraws only when the singleton holds current courses; the adapter picks up the new
        // mMyCourses through getCount and getView.
        boolean isContentUpdate = PersonalInfoSet.getInstance().isCourseInfoUpdate();
        if (isContentUpdate) {
            mCourseListAdapter.notifyDataSetChanged();
        }
    }

    private void showNetworkExceptionFragment() {
        // The listener becomes the retry action of the superclass's error view; a click runs the
        // same fetch again, which still sends nothing if the cache has become current meanwhile.
        super.showNetworkExceptionFragment(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upMyCourseInfoFromNet();
            }
        });
    }

    private BaseAdapter createMyCourseListAdapter() {
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Reads the field on each call, so a new array assigned in the response listener
                // shows after notifyDataSetChanged.
                return mMyCourses.length;
            }

            @Override
            public Object getItem(int position) {
                // Positions past the end give null rather than an exception.
                return (position < mMyCourses.length) ? mMyCourses[position] : null;
            }

            @Override
            public long getItemId(int position) {
                // Row ids are just positions, so they change meaning if the array is replaced.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup viewGroup) {
                if (position < mMyCourses.length) {
                    CourseViewHolder holder = null;
                    // A recycled row is reused only if it carries a holder tag; otherwise a fresh
                    // row is inflated and its three text views are looked up once and stored in
                    // the tag.
                    if(convertView == null || convertView.getTag() == null) {
                        convertView = mInflater.inflate(R.layout.list_item_mycourse, null);
                        holder = new CourseViewHolder((TextView) convertView.findViewById(R.id.course_name)
                                , (TextView) convertView.findViewById(R.id.course_type)
                                , (TextView) convertView.findViewById(R.id.course_cost)
                        );
                        convertView.setTag(holder);
                    } else {
                        holder = (CourseViewHolder)convertView.getTag();
                    }

                    CourseInfo course_single =  mMyCourses[position];
                    holder.setCourseInfo(course_single);
                    return convertView;
                } else {
                    // Reached only for positions at or past the end of the array.
                    return null;
                }
            }
        };
        return adapter;
    }

    /**
     * Holds the three text views of one row so getView can refill a recycled row without calling
     * findViewById again.
     */
    static class CourseViewHolder
    {
        private TextView mCourseNameView;
        private TextView mCourseTypeView;
        private TextView mCourseCostView;

        public CourseViewHolder(TextView courseNameView, TextView courseTypeView, TextView courseCostView) {
            mCourseNameView = courseNameView;
            mCourseTypeView = courseTypeView;
            mCourseCostView = courseCostView;
        }

        public void setCourseInfo(CourseInfo course_info) {
            mCourseNameView.setText(course_info.getFullCourseName());
            // The type view is hidden for every row; only name and cost are shown.
            mCourseTypeView.setVisibility(View.GONE);
            // %d needs getCourseCost to return an integral value; a cost of 120 becomes the fixed
            // prefix character followed by 120.
            String strCost = String.format("\uffe5%d", course_info.getCourseCost());
            mCourseCostView.setText(strCost);
        }
    }
}
