/*
 * Holds the teacher's personal-center and wallet data for the whole process in one eagerly created
 * singleton. Each section (base profile, courses, time slots, account log, account sum) has a
 * method that parses a server JSON reply and a flag that readers check before trusting the data.
 * The account log is paged: each reply is appended, entries with an already-seen creation time are
 * dropped, and the paging fields decide whether another page is worth requesting. The reset
 * methods clear flags so screens fetch again; resetPersonalCenterData and resetWalletData group
 * them by area.
 */
package com.ixlatra.o2o.teacher.personalcenter;

import android.text.TextUtils;

import com.ixlatra.o2o.teacher.mywallet.AccoutInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoSet {
    /**
     * Created when the class loads; getInstance hands out this single object.
     */
    private static final PersonalInfoSet sInstance = new PersonalInfoSet();
    private BaseInfo mBaseInfo = null;
    private boolean mIsBaseInfoUpdate = false;

    private CourseInfo[] mCourseInfo = null;
    private boolean mIsMyCourseUpdate = false;

    private TimeSlotInfo mTimeSlotInfo = null;
    private boolean mIsTimeSlotInfoUpdate = false;

    private ArrayList<AccoutInfo> mAccoutInfo = new ArrayList<AccoutInfo>();
    private boolean mIsAccoutInfoUpdate = false;
    /**
     * Used as a set of creation times already appended; key and value are the same number.
     */
    private Map<Long, Long> mAccountInfoMap = new HashMap<Long, Long>();

    private boolean mHasMoreData = true;
    private int mTotalCount = 0; //请注意该字段标识App端请求的Total值
    private int mCurpage = 0;
    /**
     * Fixed page size; no setter exists, and the has-more rule compares against it.
     */
    private int mPageSize = 10;
    private int mCurPageReturnCount = 0; //Server端实际请求的返回值, 该值可能大于mTotalCount或是小于(如遇到网络异常)

    private boolean mIsAccoutBaseInfoUpdate = false;
    private int mAccoutSum = 0;
    private int mAccoutID = -1;

    public static PersonalInfoSet getInstance() {
        return sInstance;
    }

    public void resetPersonalCenterData() {
        resetBaseInfo();
        resetCourseInfo();
        resetTimeSlotInfo();
    }

    public void resetWalletData() {
        resetAccoutBaseInfoUpdate();
        resetAccoutLogInfo();
    }


    public void UpdateBaseInfo(JSONObject data) {
        // Cleared first, so a null reply, a missing profile object or an empty name all leave the
        // flag false.
        resetBaseInfo();
        if (data != null) {
            JSONObject profile_obj = data.optJSONObject(PersonalJsonTag.PROFILE);
            if (profile_obj != null) {
                mBaseInfo = new BaseInfo(profile_obj);
                // The flag is set only when the parsed profile has a non-empty name.
                if (mBaseInfo != null && !TextUtils.isEmpty(mBaseInfo.getName())) {
                    mIsBaseInfoUpdate = true;
                }
            }
        }
    }

    public void resetBaseInfo() {
        mBaseInfo = null;
        mIsBaseInfoUpdate = false;
    }

    public BaseInfo getBaseInfo() {
        return mBaseInfo;
    }

    public boolean isBaseInfoUpdate() {
        return mIsBaseInfoUpdate;
    }

    public void updateCourseInfo(JSONObject data) {
        try {
            if ((data != null) && (data.has(PersonalJsonTag.COURSES))) {
                JSONArray course_array = data.optJSONArray(PersonalJsonTag.COURSES);
                if (course_array != null) {
                    int array_size = course_array.length();
                    // The array is replaced only for a non-empty list; an empty list leaves the
                    // previous array and flag as they were.
                    if (array_size > 0) {
                        mCourseInfo = new CourseInfo[array_size];
                    }
                    for (int i = 0; i < array_size; i++) {
                        // A non-object element throws JSONException, caught below, which ends
                        // parsing before the flag is set.
                        JSONObject course_obj = course_array.getJSONObject(i);
                        mCourseInfo[i] = new CourseInfo(course_obj);
                    }
                    if (array_size > 0) {
                        mIsMyCourseUpdate = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CourseInfo[] getCourseInfo() {
        return mCourseInfo;
    }

    public void resetCourseInfo() {
        // Only the flag is cleared; the array stays, and readers gate on the flag.
        mIsMyCourseUpdate = false;
    }

    public boolean isCourseInfoUpdate() {
        return mIsMyCourseUpdate;
    }

    public void updateTimeSlotInfo(JSONObject data) {
        if (data != null) {
            // Any non-null object is taken as time-slot data.
            mTimeSlotInfo = new TimeSlotInfo(data);
            mIsTimeSlotInfoUpdate = true;
        }
    }

    public TimeSlotInfo getTimeSlotInfo() {
        return mTimeSlotInfo;
    }

    public boolean isTimeSlotInfoUpdate() {
        return mIsTimeSlotInfoUpdate;
    }

    public void resetTimeSlotInfo() {
        mIsTimeSlotInfoUpdate = false;
    }

    /**
     * Appends one page.
     */
    public void addAccoutLogInfo(JSONObject data) {
        if (data != null) {
            try {
                // Counts every result in this reply, duplicates included, so the has-more check
                // sees how many items the server sent.
                mCurPageReturnCount = 0;
                if (data.has(PersonalJsonTag.TOTAL)) {
                    mTotalCount = data.optInt(PersonalJsonTag.TOTAL);
                }
                if (data.has(PersonalJsonTag.RESULTS)) {
                    JSONArray accoutlog_array = data.optJSONArray(PersonalJsonTag.RESULTS);
                    if (accoutlog_array != null) {
                        int array_size = accoutlog_array.length();
                        int i = 0;
                        for (; i < array_size; i++) {
                            AccoutInfo tmpInfo = new AccoutInfo(accoutlog_array.getJSONObject(i));
                            long creatTime = tmpInfo.getDateLong();
                            // Entries are keyed by creation time; a second entry with the same
                            // time, even on a later page, is dropped.
                            if (!mAccountInfoMap.containsKey(creatTime)) {
                                mAccountInfoMap.put(creatTime, creatTime);
                                mAccoutInfo.add(tmpInfo);
                            }
                            mCurPageReturnCount++;
                        }
                        mIsAccoutInfoUpdate = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs even after a JSONException, using the count read so far. With page size 10
                // and a total of 25, pages of 10, 10 and 5 give list sizes 10, 20 and 25: the
                // first two keep more data true, and the third returns fewer than 10 and ends it.
                // A full page that brings the list to exactly the total also ends it.
                if (mCurPageReturnCount < mPageSize) {
                    mHasMoreData = false;
                } else {
                    if (mTotalCount == mAccoutInfo.size()) {
                        mHasMoreData = false;
                    } else {
                        mHasMoreData = true;
                    }
                }
            }
        }
    }

    public ArrayList<AccoutInfo> getAccoutLog() {
        return mAccoutInfo;
    }

    public boolean isAccoutLogUpdate() {
        return mIsAccoutInfoUpdate;
    }

    public boolean hasMoreAccountLogData() {
        return mHasMoreData;
    }

    public int getCurpage() {
        return mCurpage;
    }

    public void addCurPageIndex() {
        // The index stops advancing once the last page has been seen.
        if (mHasMoreData) {
            mCurpage++;
        }
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void resetAccoutLogInfo() {
        mIsAccoutInfoUpdate = false;
        // The null branches recreate the collections if they are null; otherwise they are emptied
        // in place, so a list obtained earlier from getAccoutLog is cleared too.
        if (mAccoutInfo != null) {
            mAccoutInfo.clear();
        } else {
            mAccoutInfo = new ArrayList<AccoutInfo>();
        }
        if (mAccountInfoMap != null) {
            mAccountInfoMap.clear();
        } else {
            mAccountInfoMap = new HashMap<Long, Long>();
        }
        mHasMoreData = true;
        mTotalCount = 0;
        mCurpage = 0;
        mCurPageReturnCount = 0;
    }

    public void updateAccountSum(JSONObject data) {
        try {
            if ((data != null) && (data.has(PersonalJsonTag.RESULTS))) {
                // getJSONObject throws if results is not an object; the exception is caught and
                // nothing changes.
                JSONObject accout_obj = data.getJSONObject(PersonalJsonTag.RESULTS);
                if (accout_obj != null) {
                    // Same key as PersonalJsonTag.ID; only the presence of an id marks the account
                    // info current, and income alone does not.
                    if (accout_obj.has("id")) {
                        mAccoutID = accout_obj.getInt("id");
                        mIsAccoutBaseInfoUpdate = true;
                    }

                    if (accout_obj.has(PersonalJsonTag.INCOME)) {
                        mAccoutSum = accout_obj.getInt(PersonalJsonTag.INCOME);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAccoutSum(int sum) {
        mAccoutSum = sum;
    }

    public int getAccoutSum() {
        return mAccoutSum;
    }

    public int getAccoutID() {
        return mAccoutID;
    }

    public boolean isAccoutBaseInfoUpdate() {
        return mIsAccoutBaseInfoUpdate;
    }

    public void resetAccoutBaseInfoUpdate() {
        // The account id is kept; only the flag and the sum are cleared.
        mIsAccoutBaseInfoUpdate = false;
        mAccoutSum = 0;
    }
}
