/*
 * Exercises the personal centre screens under Robolectric against a fresh stub backend with a
 * logged-in teacher. PersonalInfoSet's cached data is reset first, so every screen loads from the
 * backend. Screens are reached as the user reaches them: home's button starts the centre, and list
 * rows open pages inside its container, whose texts are gathered from the whole window. The hours
 * grid is compared cell by cell with the backend's timeSlots records, which tests also edit to
 * make the backend answer differently. Stopping or replacing the backend covers the unreachable
 * and reload paths.
 */
package com.ixlatra.o2o.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixlatra.o2o.teacher.personalcenter.PersonalCenterActivity;
import com.ixlatra.o2o.teacher.personalcenter.PersonalInfoSet;
import com.ixlatra.o2o.teacher.personalcenter.PersonalRefundActivity;
import com.ixlatra.o2o_teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The personal centre: profile, my courses, available hours, customer service, and the withdrawal screen. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends BackendTest
{
    /** Grid cell of Monday 8:00-9:00 ((8-8)*8+1) and the backend's id of that slot ((1-1)*15+(8-8)+1). */
    private static final int MONDAY_8 = 1;
    /**
     * Wednesday 9:00, for example, would be grid cell (9-8)*8+3 = 11 and slot id (3-1)*15+(9-8)+1
     * = 32.
     */
    private static final int MONDAY_8_ID = 1;

    @Before
    public void setUp() throws Exception
    {
        // A fresh app process: nothing of the personal centre is cached yet.
        PersonalInfoSet.getInstance().resetPersonalCenterData();
        TestSupport.logIn();
    }

    @Test
    public void profileShowsTheTeacherAndHerInfoPage() throws Exception
    {
        Activity center = openCenter();
        // The teacher's name appears only after the profile request returns.
        TestSupport.waitUntil(() -> texts(center).contains("王静"));
        assertTrue(texts(center).contains("(13800138000)"));
        ImageView gender = (ImageView) center.findViewById(com.ixlatra.o2o.common.R.id.my_pic_tag);
        assertTrue(gender.isShown());
        // The gender icon is matched by the resource its drawable was created from, which must be
        // the female one.
        assertEquals(com.ixlatra.o2o.common.R.drawable.female_sex, shadowOf(gender.getDrawable()).getCreatedFromResId());
        assertTrue(center.findViewById(com.ixlatra.o2o.common.R.id.my_pic_head).isShown());

        center.findViewById(R.id.list_myinfo_layout).performClick();
        // The teaching-years view exists only once the info page has been loaded into the
        // container.
        TestSupport.waitUntil(() -> center.findViewById(R.id.my_teach_year) != null);
        List<String> info = texts(center);
        assertTrue(info.toString(), info.containsAll(Arrays.asList("6年", "在职教师", "三星教师")));

        // The info page's view is made anew while the page itself is kept, as a back stack does.
        FragmentManager fragments = ((PersonalCenterActivity) center).getSupportFragmentManager();
        Fragment page = fragments.findFragmentById(R.id.container);
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        // The rebuilt view must show exactly the same texts, in the same order.
        assertEquals(info, texts(center));
    }

    @Test
    public void profileReloadsAfterTheBackendWasUnreachable() throws Exception
    {
        // With the backend stopped, the profile load fails and the reload button shows instead of
        // the teacher's name.
        backend.stop();
        Activity center = openCenter();
        TestSupport.waitUntil(() -> center.findViewById(com.ixlatra.o2o.common.R.id.reload_button) != null
                && center.findViewById(com.ixlatra.o2o.common.R.id.reload_button).isShown());
        assertFalse(texts(center).contains("王静"));

        // A new backend starts with fresh state, so the login is repeated. Replacing the field
        // makes BackendTest's @After stop this backend.
        backend = TestSupport.startBackend();
        TestSupport.logIn();
        center.findViewById(com.ixlatra.o2o.common.R.id.reload_button).performClick();
        TestSupport.waitUntil(() -> texts(center).contains("王静"));
        // After a good reload the button is removed from the layout, not just hidden.
        assertEquals(null, center.findViewById(com.ixlatra.o2o.common.R.id.reload_button));
    }

    @Test
    public void myCoursesListsCourseGradeAndPrice() throws Exception
    {
        Activity center = openCenter();
        center.findViewById(R.id.list_mycourse_layout).performClick();
        TestSupport.waitUntil(() -> texts(center).contains("高一数学"));
        List<String> shown = texts(center);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "初二数学", "\uffe5150", "初三数学", "\uffe5160", "高一数学", "\uffe5180")));
    }

    @Test
    public void tappingAnHourMakesItAvailableAndAReloadKeepsIt() throws Exception
    {
        Activity center = openCenter();
        GridView grid = openTimeGrid(center);
        // Days run across the grid and hours from 8:00 to 22:00 down it: fifteen hour rows by
        // eight columns give the 120 cells openTimeGrid waits for.
        assertTrue(texts(center).containsAll(Arrays.asList("周一", "周日", "8:00", "22:00")));
        // Monday 8:00 starts unavailable, while Monday 9:00, one row lower at +8, is available in
        // the backend's data.
        assertFalse(shownAvailable(grid, MONDAY_8));
        assertTrue(shownAvailable(grid, MONDAY_8 + 8));

        tap(grid, MONDAY_8);
        // The backend's record turns available first, and the grid is then redrawn to match.
        TestSupport.waitUntil(() -> slot(MONDAY_8_ID).getBooleanValue("isAvailable"));
        TestSupport.waitUntil(() -> shownAvailable(grid, MONDAY_8));

        // Logging out and in again drops what the app keeps and loads the hours anew.
        center.findViewById(com.ixlatra.o2o.common.R.id.nav_back).performClick();
        center.findViewById(R.id.log_out_btn).performClick();
        TestSupport.logIn();
        // The grid is opened afresh through the centre, so what it shows comes from the backend.
        GridView reloaded = openTimeGrid(openCenter());
        assertTrue(shownAvailable(reloaded, MONDAY_8));
    }

    @Test
    public void aRefusedChangeLeavesTheHourAsItWas() throws Exception
    {
        Activity center = openCenter();
        GridView grid = openTimeGrid(center);
        // Meanwhile the hour was made available elsewhere, so the backend refuses to create it.
        slot(MONDAY_8_ID).put("isAvailable", true);

        // The tap asks the backend to create an hour that already exists there; the refusal is
        // toasted and the cell keeps its plain look.
        tap(grid, MONDAY_8);
        TestSupport.waitUntil(() -> center.getString(R.string.personal_timeslot_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shownAvailable(grid, MONDAY_8));
    }

    @Test
    public void refundBeforeTheIncomeHasLoadedSaysSo() throws Exception
    {
        backend.stop();
        // Built directly with the backend stopped, so the income never loads and the reload button
        // appears.
        Activity refund = Robolectric.buildActivity(PersonalRefundActivity.class).setup().get();
        TestSupport.waitUntil(() -> refund.findViewById(com.ixlatra.o2o.common.R.id.reload_button) != null);
        ((EditText) refund.findViewById(R.id.price)).setText("100");
        refund.findViewById(R.id.refund).performClick();
        // Asking to withdraw 100 before the income is known is answered with the network-exception
        // toast.
        assertEquals(refund.getString(R.string.message_network_exception), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactServiceCallsAfterConfirming() throws Exception
    {
        Activity center = openCenter();
        center.findViewById(R.id.list_contactserv_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) ((PersonalCenterActivity) center).getSupportFragmentManager()
                .findFragmentByTag("ContactConfirmDialog");
        // The confirmation dialog's own view shows the service number, and nothing has been
        // started before it is confirmed.
        View dialog = confirm.getView();
        assertEquals("8005550100", ((TextView) dialog.findViewById(com.ixlatra.o2o.common.R.id.phone_number)).getText().toString());
        assertEquals(null, shadowOf(center).getNextStartedActivity());

        // Confirming starts an ACTION_CALL intent with a tel: URI for the number shown.
        dialog.findViewById(com.ixlatra.o2o.common.R.id.confirm_btn).performClick();
        Intent call = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:8005550100"), call.getData());
    }

    @Test
    public void theCallConfirmationSurvivesARotation() throws Exception
    {
        ActivityController<PersonalCenterActivity> controller = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        controller.get().findViewById(R.id.list_contactserv_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity as a rotation does, and the fragment manager restores the
        // confirmation under its tag.
        PersonalCenterActivity center = controller.recreate().get();
        View dialog = ((DialogFragment) center.getSupportFragmentManager().findFragmentByTag("ContactConfirmDialog")).getView();
        assertEquals("8005550100", ((TextView) dialog.findViewById(com.ixlatra.o2o.common.R.id.phone_number)).getText().toString());

        dialog.findViewById(com.ixlatra.o2o.common.R.id.confirm_btn).performClick();
        assertEquals(Uri.parse("tel:8005550100"), shadowOf(center).getNextStartedActivity().getData());
    }

    /** Home's personal_center button, as the user taps it, and the page it starts. */
    private static Activity openCenter() throws Exception
    {
        Activity main = TestSupport.launch();
        main.findViewById(com.ixlatra.o2o.common.R.id.personal_center).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), intent.getComponent().getClassName());
        Activity center = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
        // Returns once the profile has loaded or the reload button has appeared, so it also serves
        // tests where the backend is down.
        TestSupport.waitUntil(() -> PersonalInfoSet.getInstance().isBaseInfoUpdate()
                || center.findViewById(com.ixlatra.o2o.common.R.id.reload_button) != null);
        return center;
    }

    private static GridView openTimeGrid(Activity center) throws Exception
    {
        center.findViewById(R.id.list_coursetime_layout).performClick();
        // Both the cache flag and the grid view must exist before the cells are awaited.
        TestSupport.waitUntil(() -> PersonalInfoSet.getInstance().isTimeSlotInfoUpdate()
                && center.findViewById(R.id.grid_time) != null);
        GridView grid = (GridView) center.findViewById(R.id.grid_time);
        // Cells are read by position with getChildAt, so all 120 must be laid out before any test
        // looks at them.
        TestSupport.waitUntil(() -> grid.getChildCount() == 120);
        return grid;
    }

    private static void tap(GridView grid, int position)
    {
        // The position also serves as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** An available hour is drawn with the grid_time_slot_select picture, the others plain. */
    private static boolean shownAvailable(GridView grid, int position)
    {
        // Only the background of item_state_view is checked: a BitmapDrawable means available, and
        // anything else means not.
        View cell = grid.getChildAt(position).findViewById(R.id.item_state_view);
        return cell.getBackground() instanceof BitmapDrawable;
    }

    private JSONObject slot(int id)
    {
        // Looks the slot up by id in the backend's own state, so tests can edit the record it
        // returns; an unknown id fails the test.
        for (Object o : backend.getState().getJSONArray("timeSlots"))
            if (((JSONObject) o).getIntValue("id") == id)
                return (JSONObject) o;
        throw new AssertionError("no slot " + id);
    }

    private static List<String> texts(Activity activity)
    {
        List<String> texts = new ArrayList<String>();
        // Gathers texts from the whole decor view, whichever page the container currently holds.
        TestSupport.collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }
}
