/*
 * Hosts the teacher personal-center screens in a single container. It adds the home fragment on
 * first creation, then swaps in the detail fragment named by the Bundle key that a fragment sends
 * through onItemSelected, pushing each swap onto the back stack with slide animations. The action
 * bar's back button pops that stack, or closes the activity when the stack is empty. The
 * contact-service entry opens a confirmation dialog, and a positive answer through
 * onUserDailSelect starts a phone call to the service number.
 */
package com.ixlatra.o2o.teacher.personalcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixlatra.o2o.common.view.ActionBarActivityUMengAnalytics;
import com.ixlatra.o2o.common.view.O2OActionBar;
import com.ixlatra.o2o.common.view.PopDailConfirmFragmentDialog;
import com.ixlatra.o2o_teacher.R;

public class PersonalCenterActivity extends ActionBarActivityUMengAnalytics implements OnFragmentCallbackListener,
        PopDailConfirmFragmentDialog.OnDailSelResultListener {

    /**
     * Bundle keys the home fragment uses to request a screen; only their presence is tested.
     * onItemSelected checks them in the order base info, course, time slot, contact service, so a
     * Bundle with several keys opens only the first match.
     */
    public static final String CONTACTSERVICE = "contact";
    public static final String BASEINFO = "baseinfo";
    public static final String COURSE = "course";
    public static final String TIMESLOT = "timeslot";

    private O2OActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        mActionBar = new O2OActionBar(this);
        mActionBar.setTitle(R.string.title_activity_personal_center);
        setActionBarBackButtonClick();
        // When the activity is recreated from saved state, the fragment manager restores the
        // existing fragments. Adding another one here would put a second home fragment in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PersonaCenterFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey(BASEINFO)) {
                // The four animation ids set the enter and exit transitions for this change, plus
                // the reverse pair used when the back stack is popped.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        com.ixlatra.o2o.common.R.anim.fragment_slide_right_enter,
                        com.ixlatra.o2o.common.R.anim.fragment_slide_right_exit,
                        com.ixlatra.o2o.common.R.anim.fragment_slide_left_enter,
                        com.ixlatra.o2o.common.R.anim.fragment_slide_left_exit);
                // addToBackStack lets the back button's popBackStackImmediate return to the home
                // fragment.
                transaction.replace(R.id.container, new PersonalInfoFragment())
                        .addToBackStack(null)
                        .commit();
            } else if(bundle.containsKey(COURSE)){
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        com.ixlatra.o2o.common.R.anim.fragment_slide_right_enter,
                        com.ixlatra.o2o.common.R.anim.fragment_slide_right_exit,
                        com.ixlatra.o2o.common.R.anim.fragment_slide_left_enter,
                        com.ixlatra.o2o.common.R.anim.fragment_slide_left_exit);
                transaction.replace(R.id.container, new PersonalCourseFragment())
                        .addToBackStack(null)
                        .commit();
            }  else if(bundle.containsKey(TIMESLOT)){
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        com.ixlatra.o2o.common.R.anim.fragment_slide_right_enter,
                        com.ixlatra.o2o.common.R.anim.fragment_slide_right_exit,
                        com.ixlatra.o2o.common.R.anim.fragment_slide_left_enter,
                        com.ixlatra.o2o.common.R.anim.fragment_slide_left_exit);
                transaction.replace(R.id.container, new PersonalTimeFragment())
                        .addToBackStack(null)
                        .commit();
                // Only the time-slot screen gets its title set here. The other screens keep the
                // current title unless they change it through onSetActionbarTitle.
                setActionbarTitle(R.string.personal_course_time);
            }  else if(bundle.containsKey(CONTACTSERVICE)){
                contactService();
            }
        }
    }

    private void setActionbarTitle(int stringID) {
        if (mActionBar != null) {
            String strtitle = getString(stringID);
            mActionBar.setTitle(strtitle);
        }
    }

    private void setActionBarBackButtonClick() {
        mActionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popBackStackImmediate returns false when the back stack is empty, meaning the
                // home fragment is showing, so the activity closes. Otherwise the pop has already
                // happened, and the home title is restored.
                if (!getSupportFragmentManager().popBackStackImmediate()) {
                    PersonalCenterActivity.this.finish();
                } else {
                    setActionbarTitle(R.string.title_activity_personal_center);
                }
            }
        });
    }

    public void contactService() {
        // Passing this activity lets the dialog report the user's choice back through
        // onUserDailSelect.
        PopDailConfirmFragmentDialog dialog = new PopDailConfirmFragmentDialog(this);
        String sevice_number = "8005550100";
        dialog.setPhoneNumber(sevice_number);
        dialog.show(getSupportFragmentManager(), "ContactConfirmDialog");
    }

    @Override
    public void onUserDailSelect(boolean result) {
        // Must match the number that contactService shows in the dialog. ACTION_CALL dials
        // directly without the dialer screen, so the app needs the CALL_PHONE permission.
        String number = "8005550100";
        if (result) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
        }
    }

    /**
     * Empty text and the literal "null" both display as "". A null text throws on isEmpty; the
     * catch prints the exception, and the view's text stays unchanged.
     */
    public static void setTextViewContent(TextView view, String text){
        if(view != null){
            String textCpy = text;
            try {
                if(textCpy.isEmpty() || textCpy.equals("null"))
                    textCpy = "";
                view.setText(textCpy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetActionbarTitle(int stringID) {
        // Fragments call this through OnFragmentCallbackListener. mActionBar is assigned in
        // onCreate, before the committed fragment creates its view.
        mActionBar.setTitle(stringID);
    }
}
