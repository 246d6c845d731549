/*
 * Shows the teacher's basic profile (avatar, name, gender, teaching years, identity and star
 * level), read from the BaseInfo cached in the PersonalInfoSet singleton. It sends no request
 * itself. upDateDisplayContent fills the views once, from onCreateView, and only if the singleton
 * flags the base info as current. View references are cleared each time the layout is inflated and
 * then looked up lazily, so each new root view gets its own lookups.
 */
package com.ixlatra.o2o.teacher.personalcenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o.common.view.FragmentV4UMengAnalytics;
import com.ixlatra.o2o.common.view.RoundImageView;
import com.ixlatra.o2o_teacher.R;

public class PersonalInfoFragment extends FragmentV4UMengAnalytics {
    /**
     * Set in onAttach if the activity implements the callback interface; null otherwise, which
     * skips the title update.
     */
    private OnFragmentCallbackListener mActivityCommunicator = null;
    private View mRootView = null;
    private TextView mMynameTV = null;
    private TextView mNameTV = null;
    private TextView mGenderTV = null;
    private TextView mTeachYearTV = null;
    private TextView mIndentifyTV = null;
    private TextView mStarLevelTV = null;
    private RoundImageView mHeadImage = null;
    public PersonalInfoFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A ClassCastException from an activity without the interface is swallowed here.
            mActivityCommunicator = (OnFragmentCallbackListener) activity;
        } catch (ClassCastException ex) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mActivityCommunicator != null) {
            mActivityCommunicator.onSetActionbarTitle(R.string.title_iam);
        }

        mRootView = inflater.inflate(R.layout.fragment_personal_baseinfo, container, false);
        // A view made anew, as when the fragment's view is recreated, is looked up again below.
        mHeadImage = null;
        mNameTV = mGenderTV = mTeachYearTV = mIndentifyTV = mStarLevelTV = null;
        // The name and picture-tag views come from the shared common layout ids; this screen hides
        // both, and each lookup may return null if the layout lacks it.
        mMynameTV = (TextView)mRootView.findViewById(com.ixlatra.o2o.common.R.id.my_name);
        if (mMynameTV != null) {
            mMynameTV.setVisibility(View.GONE);
        }
        ImageView pic_tag_view = (ImageView)mRootView.findViewById(com.ixlatra.o2o.common.R.id.my_pic_tag);
        if (pic_tag_view != null) {
            pic_tag_view.setVisibility(View.GONE);
        }
        // Runs against the view just inflated, before it is returned; nothing in this class
        // refreshes it again.
        upDateDisplayContent();

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void upDateDisplayContent() {
        boolean isBaseInfoUpdate = PersonalInfoSet.getInstance().isBaseInfoUpdate();
        // With no current base info, the layout keeps its own default content.
        if (isBaseInfoUpdate) {
            BaseInfo baseinfo = PersonalInfoSet.getInstance().getBaseInfo();
            if (baseinfo != null) {
                //set headview
                if (mHeadImage == null) {
                    mHeadImage = (RoundImageView)mRootView.findViewById(com.ixlatra.o2o.common.R.id.my_pic_head);
                }
                String pic_url = baseinfo.getPicUrl();
                // An empty url, or the literal text "null", skips loading, so the head view keeps
                // its layout image.
                if (mHeadImage != null && !TextUtils.isEmpty(pic_url) && !pic_url.equals("null")) {
                    ImageLoader loader = AppController.getInstance().getImageLoader();
                    // The same drawable is shown while loading and when loading fails.
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(mHeadImage, com.ixlatra.o2o.common.R.drawable.center_my_head, com.ixlatra.o2o.common.R.drawable.center_my_head);
                    // Volley's ImageLoader fetches the image asynchronously and sets the bitmap on
                    // the view through the listener.
                    loader.get(pic_url, listener);
                }

                // Each text view is looked up only while still null; one missing from the layout
                // stays null and is skipped below.
                if (mNameTV == null) {
                    mNameTV = (TextView) mRootView.findViewById(R.id.text_my_name);
                }

                if (mGenderTV == null) {
                    mGenderTV = (TextView) mRootView.findViewById(R.id.text_my_gender);
                }

                if (mTeachYearTV == null) {
                    mTeachYearTV = (TextView) mRootView.findViewById(R.id.my_teach_year);
                }

                if (mIndentifyTV == null) {
                    mIndentifyTV = (TextView) mRootView.findViewById(R.id.text_my_identify);
                }

                if (mStarLevelTV == null) {
                    mStarLevelTV = (TextView) mRootView.findViewById(R.id.text_my_start);
                }

                if (mNameTV != null) {
                    String name = baseinfo.getName();
                    // A missing name, or the literal text "null", falls back to a fixed
                    // placeholder string; the other fields fall back to empty text under the same
                    // rule.
                    if (TextUtils.isEmpty(name) || name.equals("null")) {
                        name = "匿名";
                    }
                    mNameTV.setText(name);
                }

                if (mGenderTV != null) {
                    String gender = baseinfo.getGender();
                    if (TextUtils.isEmpty(gender) || gender.equals("null")) {
                        gender = "";
                    }
                    mGenderTV.setText(gender);
                }

                if (mTeachYearTV != null) {
                    String teachage = baseinfo.getTeachAge();
                    if (TextUtils.isEmpty(teachage) || teachage.equals("null")) {
                        teachage = "";
                    }
                    mTeachYearTV.setText(teachage);
                }

                if (mIndentifyTV != null) {
                    String identify = baseinfo.getIdentify();
                    if (TextUtils.isEmpty(identify) || identify.equals("null")) {
                        identify = "";
                    }
                    mIndentifyTV.setText(identify);
                }

                if (mStarLevelTV != null) {
                    String starlevel = baseinfo.getStartLevel();
                    if (TextUtils.isEmpty(starlevel) || starlevel.equals("null")) {
                        starlevel = "";
                    }
                    mStarLevelTV.setText(starlevel);
                }
            }
        }
    }
}
