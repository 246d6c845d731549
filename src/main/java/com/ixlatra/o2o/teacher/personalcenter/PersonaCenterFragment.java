/*
 * Shows the teacher's personal-center home screen: name, phone, avatar and gender icon from the
 * cached base info, four menu rows, and a logout button. On creation it fetches base info over the
 * network only if PersonalInfoSet reports that none is cached, showing a loading indicator
 * meanwhile. On success it stores the data and refreshes the view; on failure it shows a retry
 * screen that repeats the fetch. Menu taps are forwarded to the host activity as a one-key Bundle
 * through OnFragmentCallbackListener, and the activity decides which screen to show. Both requests
 * are tagged with this class's simple name, so onDestroyView can cancel whichever are still
 * pending.
 */
package com.ixlatra.o2o.teacher.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.common.O2OJsonRequestManager;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.O2OUMengDefine;
import com.ixlatra.o2o.common.UserLocale;
import com.ixlatra.o2o.common.view.FragmentV4UMengAnalytics;
import com.ixlatra.o2o.common.view.RoundImageView;
import com.ixlatra.o2o.teacher.TeacherJsonRequestManager;
import com.ixlatra.o2o_teacher.R;

import org.json.JSONObject;

public class PersonaCenterFragment extends FragmentV4UMengAnalytics {

    /**
     * Row layouts looked up in setLayoutClickListener; they stay null until onCreateView has run.
     */
    private LinearLayout mMytimeslot_layout;
    private LinearLayout mMybaseinfo_layout;
    private LinearLayout mMycourse_layout;
    private LinearLayout mMycontact_layout;
    private TextView mMynameTV = null;

    private View mRootView;
    /**
     * Null when the host activity does not implement OnFragmentCallbackListener, because onAttach
     * catches the cast failure. Every use checks for null, so in that case menu taps and the title
     * change do nothing.
     */
    private OnFragmentCallbackListener mActivityCommunicator;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActivityCommunicator = (OnFragmentCallbackListener) activity;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetching here rather than in onCreateView sends the request once per fragment instance,
        // not each time the view is rebuilt when the user returns from the back stack.
        upBaseInfoFromNet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mActivityCommunicator != null) {
            // The title is reset here because returning from a sub-screen recreates this view, and
            // the sub-screen may have changed the title.
            mActivityCommunicator.onSetActionbarTitle(R.string.title_activity_personal_center);
        }
        mRootView = inflater.inflate(R.layout.fragment_personal_center, container, false);
        mMynameTV = (TextView)mRootView.findViewById(com.ixlatra.o2o.common.R.id.my_name);
        // Both the display update and the listener setup look views up in mRootView, so inflation
        // has to come first. When base info is not yet cached, the views keep their layout
        // defaults until the network callback calls upDateDisplayContent again.
        upDateDisplayContent();
        setLayoutClickListener();
        setLogOutListener();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same tag that both commit calls use, so Volley stops delivering the pending
        // responses once the view is gone.
        AppController.getInstance().cancelPendingRequests(PersonaCenterFragment.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * One listener serves all four rows, and the row id picks which PersonalCenterActivity key
     * goes into the Bundle. Only the key matters: the activity tests it with containsKey, so the
     * empty-string value is never read.
     */
    private View.OnClickListener onclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActivityCommunicator != null) {
                switch (v.getId()) {
                    case R.id.list_coursetime_layout: {
                        Bundle bundle = new Bundle();
                        bundle.putString(PersonalCenterActivity.TIMESLOT, "");
                        mActivityCommunicator.onItemSelected(bundle);
                        break;
                    }
                    case R.id.list_myinfo_layout: {
                        Bundle bundle = new Bundle();
                        bundle.putString(PersonalCenterActivity.BASEINFO, "");
                        mActivityCommunicator.onItemSelected(bundle);
                        break;
                    }
                    case R.id.list_mycourse_layout: {
                        Bundle bundle = new Bundle();
                        bundle.putString(PersonalCenterActivity.COURSE, "");
                        mActivityCommunicator.onItemSelected(bundle);
                        break;
                    }
                    case R.id.list_contactserv_layout: {
                        Bundle bundle = new Bundle();
                        bundle.putString(PersonalCenterActivity.CONTACTSERVICE, "");
                        mActivityCommunicator.onItemSelected(bundle);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    private void setLayoutClickListener(){
        // The results are cast and used without null checks, so the inflated layout must contain
        // all four row ids.
        mMytimeslot_layout = (LinearLayout)mRootView.findViewById(R.id.list_coursetime_layout);
        mMybaseinfo_layout = (LinearLayout)mRootView.findViewById(R.id.list_myinfo_layout);
        mMycourse_layout = (LinearLayout)mRootView.findViewById(R.id.list_mycourse_layout);
        mMycontact_layout = (LinearLayout)mRootView.findViewById(R.id.list_contactserv_layout);

        mMytimeslot_layout.setOnClickListener(onclicklistener);
        mMybaseinfo_layout.setOnClickListener(onclicklistener);
        mMycourse_layout.setOnClickListener(onclicklistener);
        mMycontact_layout.setOnClickListener(onclicklistener);
    }

    private void setLogOutListener(){
        View reqLogOutButton = mRootView.findViewById(R.id.log_out_btn);

        // The order matters. The logout request is queued and the analytics event is built while
        // UserLocale still holds the user's phone. Then the cached personal-center and wallet data
        // are cleared, the local session ends, a "logout" broadcast goes out, and the activity
        // closes. The server's reply is not awaited, so local logout happens whatever the
        // request's outcome.
        reqLogOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLogOutReq();
                reportLogoutUMEvent();
                PersonalInfoSet.getInstance().resetPersonalCenterData();
                PersonalInfoSet.getInstance().resetWalletData();
                UserLocale.getInstance().logout();
                {
                    //发送登出广播
                    Intent intent = new Intent();
                    // Only receivers registered for the plain action string "logout" react to this
                    // broadcast.
                    intent.setAction("logout");
                    getActivity().sendBroadcast(intent);
                }

                getActivity().finish();
            }
        });
    }

    private void reportLogoutUMEvent() {
        O2OUMengDefine.LogoutUMEvent umEvent = new O2OUMengDefine.LogoutUMEvent();
        // Called from the logout click before UserLocale.logout() runs, so the phone number is
        // still set.
        umEvent.phoneNumber = UserLocale.getInstance().getPhone();
        umEvent.result = "success";
        umEvent.reason = "";
        umEvent.send(getActivity());
    }

    private void sendLogOutReq() {
        O2OJsonRequest userLogOutReq = O2OJsonRequestManager.getInstance().createLoginOutRequest(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        O2OJsonResponse res = new O2OJsonResponse(json);
                        if (res.isSuccessful()) {
                            //服务器登出成功
                        } else {
                            //do nothing locale had been cleaned
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //do nothing
                    }
                });

        // Shares the base-info request's tag, so the cancel in onDestroyView also covers this
        // request if it is still pending.
        userLogOutReq.commit(PersonaCenterFragment.class.getSimpleName());
    }

    private void upDateDisplayContent(){
        // Does nothing until PersonalInfoSet reports the base info as updated. On first open, the
        // fields are therefore filled only after the network callback stores the data and calls
        // this again.
        if(PersonalInfoSet.getInstance().isBaseInfoUpdate())
        {
            BaseInfo baseinfo = PersonalInfoSet.getInstance().getBaseInfo();
            if(baseinfo==null){
                return;
            }
            if(mMynameTV != null)
            {
                String name = baseinfo.getName();
                // The literal "null" is treated like an empty name because a JSON null read with
                // optString comes back as that text. Either case shows "匿名".
                if(TextUtils.isEmpty(name) || name.equals("null")) {
                    name = "匿名";
                }
                mMynameTV.setText(name);
            }
            TextView my_phone = (TextView) mRootView.findViewById(com.ixlatra.o2o.common.R.id.my_phone);
            if(my_phone != null){
                String phone_str = baseinfo.getPhone();
                String phone_dis = "";
                // A phone value P is displayed as "(P)". An empty or null phone clears the text
                // rather than showing empty parentheses.
                if(!TextUtils.isEmpty(phone_str)){
                    phone_dis = String.format("(%s)", phone_str);
                }
                my_phone.setText(phone_dis);
            }

            String pic_url = baseinfo.getPicUrl();
            RoundImageView head_image = (RoundImageView) mRootView.findViewById(com.ixlatra.o2o.common.R.id.my_pic_head);
            // Loading is skipped for a missing or "null" URL, which leaves whatever image the
            // layout shows. The same default drawable serves as both the placeholder and the error
            // image.
            if(head_image != null && !TextUtils.isEmpty(pic_url) && !pic_url.equals("null")){
                ImageLoader loader =  AppController.getInstance().getImageLoader();
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(head_image, com.ixlatra.o2o.common.R.drawable.center_my_head, com.ixlatra.o2o.common.R.drawable.center_my_head);
                loader.get(pic_url, listener);
            }

            ImageView gender_tag = (ImageView) mRootView.findViewById(com.ixlatra.o2o.common.R.id.my_pic_tag);
            // Relies on BaseInfo.getGender having translated "male"/"female" to "男"/"女". A raw
            // value passed through unchanged falls to the last branch and hides the icon.
            String gender = baseinfo.getGender();
            if(gender == null || gender.isEmpty()){
                gender_tag.setVisibility(View.GONE);
            } else if(gender.equals("男")){
                gender_tag.setImageResource(com.ixlatra.o2o.common.R.drawable.mal_sex);
            }else if(gender.equals("女")){
                gender_tag.setImageResource(com.ixlatra.o2o.common.R.drawable.female_sex);
            }else{
                gender_tag.setVisibility(View.GONE);
            }
        }
    }

    private void upBaseInfoFromNet() {
        // Skips the request when base info is already cached, so reopening the screen reuses the
        // stored data without a loading indicator.
        if (!PersonalInfoSet.getInstance().isBaseInfoUpdate()) {
            O2OJsonRequest myBaseInfoRequest = TeacherJsonRequestManager.getTeacherInstance()
                    .createTeacherBasicInfoRequest(
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject json) {
                                    // Runs before the attach check, so the indicator is stopped
                                    // for every delivered response, including ones that are then
                                    // ignored.
                                    stopLoadingProgress();
                                    // Responses that arrive while the activity is finishing, or
                                    // after the fragment is detached, are dropped, because the
                                    // cache update and view work below need a live fragment.
                                    if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                        O2OJsonResponse res = new O2OJsonResponse(json);
                                        if (res.isSuccessful()) {
                                            restoreOriginFragment();
                                            // The data must be stored before the display call,
                                            // because upDateDisplayContent reads the base info
                                            // back from PersonalInfoSet rather than from this
                                            // response.
                                            PersonalInfoSet.getInstance().UpdateBaseInfo(res.getData());
                                            upDateDisplayContent();

                                        } else {
                                            showNetworkExceptionFragment();
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    stopLoadingProgress();
                                    if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                        showNetworkExceptionFragment();
                                    }
                                }
                            }
                    );

            myBaseInfoRequest.commit(PersonaCenterFragment.class.getSimpleName());
            // The loading text comes from the shared resources. The indicator stays up until one
            // of the two listeners above stops it.
            startLoadingProgress(getResources().getString(com.ixlatra.o2o.common.R.string.loading_personal_center));
        }
    }

    private void showNetworkExceptionFragment() {
        // Retry re-enters upBaseInfoFromNet, which checks the cache again. If the cache is still
        // empty, it sends a fresh request and restarts the loading indicator.
        super.showNetworkExceptionFragment(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upBaseInfoFromNet();
            }
        });
    }
}
