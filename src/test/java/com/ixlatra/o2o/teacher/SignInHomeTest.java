/*
 * Drives the teacher app's start, sign-in, password reset, lesson bar, log-out and exit under
 * Robolectric, against the backend replacement reached through the inherited backend field.
 * Robolectric only records started activities, so each test builds the next activity from the
 * recorded intent and hands its result back with receiveResult by hand. Backend replies arrive on
 * the main looper, so TestSupport.waitUntil idles it until a condition holds, and fails after
 * about 1500 passes. Login state lives in the UserLocale singleton, which tests check before and
 * after each flow; requestCode is the verify-code step shared by both reset tests.
 */
package com.ixlatra.o2o.teacher;

import static com.ixlatra.o2o.common.entity.CourseDetailEntry.COURSE_STATUS_ONGOING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.common.O2OJsonRequestManager;
import com.ixlatra.o2o.common.UserLocale;
import com.ixlatra.o2o.common.login.LoginActivity;
import com.ixlatra.o2o.common.login.RegisterActivity;
import com.ixlatra.o2o.teacher.mycourse.CourseCalendarActivity;
import com.ixlatra.o2o.teacher.mycourse.CourseEntryActivity;
import com.ixlatra.o2o.teacher.personalcenter.PersonalCenterActivity;
import com.ixlatra.o2o_teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in and the home screen against the backend replacement: start, log in, reset a forgotten
 * password, today's lesson bar, log out and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInHomeTest extends BackendTest
{
    @Test
    public void startSubscribesPushAndRestoresTheSavedLogin() throws Exception
    {
        // An earlier run logged in and saved its login; then the process died with its memory.
        TestSupport.logIn();
        // Wipes what the earlier logIn left in memory (push subscriptions, the default IM handler,
        // the cloud setup, the login time and the Authorization header), so the checks after
        // app.onCreate show that each one is set again from saved state.
        Application app = RuntimeEnvironment.getApplication();
        for (String channel : PushService.getSubscriptions().keySet())
            PushService.unsubscribe(app, channel);
        AVIMMessageManager.registerDefaultMessageHandler(null);
        AVOSCloud.initialize(app, null, null);
        UserLocale.getInstance().setLoginTime(null);
        // With the header emptied, a ticket on the first home request can only come from what
        // onCreate restores.
        O2OJsonRequest.setCommonHeaderEntry("Authorization", "");

        // Re-runs the application's onCreate, as a fresh process start would.
        app.onCreate();
        // Set after onCreate, so whatever onCreate configures, requests still go to the backend
        // replacement.
        O2OJsonRequestManager.getInstance().setBaseUrlAndServiceVersion(backend.getBaseUrl(), "1");

        assertEquals("teacher", TeacherAppController.getTeacherInstance().getAppType());
        assertEquals("YOUR_APP_ID", AVOSCloud.getApplicationId());
        // Each of the four channels, including the seed user's message key, must open
        // HandleMessageActivity when a push arrives.
        for (String channel : new String[] {"android", "teacher", "teacher_1.0", "msgkey-teacher-1001"})
            assertEquals(HandleMessageActivity.class, PushService.getSubscriptions().get(channel));
        assertTrue(AVIMMessageManager.getDefaultMessageHandler() instanceof TeacherAppController.StudentAVIMMessageHandler);
        assertTrue(UserLocale.getInstance().isLogined());

        // The home screen's first request goes out with the restored ticket and is accepted.
        Activity main = TestSupport.launch();
        // The bar shows only after the home screen's lesson request succeeds, which needs the
        // restored ticket.
        TestSupport.waitUntil(() -> main.findViewById(R.id.course_status_bar).isShown());
    }

    @Test
    public void loginFromHomeOpensTheTappedScreenAndShowsTheLessonStartingSoon() throws Exception
    {
        // Launched while logged out, so no lessons are fetched and the bar stays hidden.
        Activity main = TestSupport.launch();
        assertFalse(main.findViewById(R.id.course_status_bar).isShown());

        main.findViewById(R.id.my_course_calendar).performClick();
        // While logged out, the calendar tap starts login for a result instead of the calendar,
        // and the test builds LoginActivity from that recorded intent.
        ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText(TestSupport.PHONE);
        ((EditText) login.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
        login.findViewById(R.id.submit_login).performClick();
        // Login finishes only after the backend accepted the phone and password.
        TestSupport.waitUntil(login::isFinishing);

        UserLocale user = UserLocale.getInstance();
        assertTrue(user.isLogined());
        // The stored ticket must be one the backend issued and still holds in its tickets map.
        assertTrue(backend.getState().getJSONObject("tickets").containsKey(user.getTicket()));
        assertEquals(1001, user.getUserId());
        assertEquals(TestSupport.PHONE, user.getPhone());
        // The same key that the start test expects as a push channel.
        assertEquals("msgkey-teacher-1001", user.getMessageKey());

        // Handing login's result back makes the home screen go on to the calendar that was tapped
        // before login.
        shadowOf(main).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(CourseCalendarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The "login" broadcast makes the home screen fetch today's lessons.
        TestSupport.waitUntil(() -> main.findViewById(R.id.course_status_bar).isShown());
        TextView clock = (TextView) main.findViewById(R.id.advancing_course_time_clock);
        // The regex below accepts 00:00 through 00:10, so 00:07 passes and 00:11 fails; the clock
        // text is the failure message.
        assertTrue(clock.isShown());
        // Lesson 1 starts within ten minutes of the backend's start.
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("00:(0\\d|10)"));
    }

    @Test
    public void loginWithAnEmptyPhoneShowsAFieldError() throws Exception
    {
        // Built with no intent extras, as a plain login.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
        login.findViewById(R.id.submit_login).performClick();

        EditText phone = (EditText) login.findViewById(R.id.phone_number);
        // The check runs locally: the phone field gets the error and no request goes out, so
        // nothing is awaited.
        assertEquals(login.getString(R.string.error_phone_number_is_empty), phone.getError().toString());
        // The button is disabled only while a request is out.
        assertTrue(login.findViewById(R.id.submit_login).isEnabled());
        assertFalse(UserLocale.getInstance().isLogined());
    }

    @Test
    public void aPastedPhoneNumberLosesItsPrefixHyphensAndSpaces() throws Exception
    {
        // The number goes through the system clipboard, so the field's paste handling, not
        // setText, strips it: "+86 138-0013-8000" becomes 13800138000.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("phone", "+86 138-0013-8000"));
        EditText phone = (EditText) login.findViewById(R.id.phone_number);
        phone.onTextContextMenuItem(android.R.id.paste);
        assertEquals(TestSupport.PHONE, phone.getText().toString());
    }

    @Test
    public void loginWithAWrongPasswordShowsTheBackendsMessage() throws Exception
    {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText(TestSupport.PHONE);
        ((EditText) login.findViewById(R.id.password)).setText("654321");
        login.findViewById(R.id.submit_login).performClick();
        // Disabled at once on the click; it is enabled again when the reply arrives, which is what
        // the wait below watches for.
        assertFalse(login.findViewById(R.id.submit_login).isEnabled());

        TestSupport.waitUntil(() -> login.findViewById(R.id.submit_login).isEnabled());
        // The toast shows the backend's error text for a wrong password as it came.
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(UserLocale.getInstance().isLogined());
        assertFalse(login.isFinishing());
    }

    @Test
    public void resetAForgottenPasswordLogsInAndTheNewPasswordWorks() throws Exception
    {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The request_password link opens RegisterActivity for a result, in the reset mode that
        // the button label confirms.
        login.findViewById(R.id.request_password).performClick();
        ShadowActivity.IntentForResult forReset = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), forReset.intent.getComponent().getClassName());
        Activity reset = Robolectric.buildActivity(RegisterActivity.class, forReset.intent).setup().get();
        assertEquals(reset.getString(R.string.reset_password), ((TextView) reset.findViewById(R.id.submit_register)).getText().toString());

        String code = requestCode(reset);
        ((EditText) reset.findViewById(R.id.verify_code)).setText(code);
        ((EditText) reset.findViewById(R.id.password)).setText("654321");
        reset.findViewById(R.id.submit_register).performClick();
        // Reset finishes only after the backend accepted the code and the new password.
        TestSupport.waitUntil(reset::isFinishing);

        // The reset alone logs the user in, with no separate login step.
        assertTrue(UserLocale.getInstance().isLogined());
        assertEquals(reset.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());
        // Returning the reset's result makes the login screen finish too, since the user is now
        // logged in.
        shadowOf(login).receiveResult(forReset.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertTrue(login.isFinishing());

        // A fresh login with the new password shows that the backend stored it.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.phone_number)).setText(TestSupport.PHONE);
        ((EditText) again.findViewById(R.id.password)).setText("654321");
        again.findViewById(R.id.submit_login).performClick();
        TestSupport.waitUntil(again::isFinishing);
    }

    @Test
    public void resetWithAWrongCodeShowsTheBackendsMessage() throws Exception
    {
        // Opens reset mode directly through EXTRA_NAME_REQUEST_PASSWORD rather than from the login
        // screen.
        Activity reset = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra(RegisterActivity.EXTRA_NAME_REQUEST_PASSWORD, true)).setup().get();
        // Appending "0" gives a string one character longer than the code sent, so it can never
        // match.
        String code = requestCode(reset);
        ((EditText) reset.findViewById(R.id.verify_code)).setText(code + "0");
        ((EditText) reset.findViewById(R.id.password)).setText("654321");
        reset.findViewById(R.id.submit_register).performClick();

        // The button is enabled again once the refusal arrives.
        TestSupport.waitUntil(() -> reset.findViewById(R.id.submit_register).isEnabled());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserLocale.getInstance().isLogined());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void resetWithAnEmptyCodeShowsAFieldError() throws Exception
    {
        Activity reset = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra(RegisterActivity.EXTRA_NAME_REQUEST_PASSWORD, true)).setup().get();
        ((EditText) reset.findViewById(R.id.phone_number)).setText(TestSupport.PHONE);
        ((EditText) reset.findViewById(R.id.password)).setText("654321");
        // No code was requested or typed, so validation stops the submit locally.
        reset.findViewById(R.id.submit_register).performClick();

        EditText code = (EditText) reset.findViewById(R.id.verify_code);
        assertEquals(reset.getString(R.string.error_verify_code_is_empty), code.getError().toString());
        assertTrue(reset.findViewById(R.id.submit_register).isEnabled());
    }

    @Test
    public void lessonBarFollowsTheStatusBroadcastAndOpensTheLesson() throws Exception
    {
        // Logged in before launch, so the home screen fetches today's lessons as it starts.
        TestSupport.logIn();
        Activity main = TestSupport.launch();
        TestSupport.waitUntil(() -> main.findViewById(R.id.course_status_bar).isShown());
        assertTrue(main.findViewById(R.id.advancing_course_time_clock).isShown());

        // Lesson 1 starts now, as its lesson screen announces when the teacher starts it.
        main.sendBroadcast(new Intent("course_status_changed").putExtra("entryId", 1).putExtra("status", COURSE_STATUS_ONGOING)
                .putExtra("startTime", System.currentTimeMillis()));
        // An ongoing status swaps the countdown clock for the elapsed-time clock.
        TestSupport.waitUntil(() -> main.findViewById(R.id.active_course_time_clock).isShown());
        assertFalse(main.findViewById(R.id.advancing_course_time_clock).isShown());
        // startTime is now, so elapsed time reads 00:00.
        assertEquals("已上课00:00", ((TextView) main.findViewById(R.id.active_course_time_clock)).getText().toString());
        // The app's own broadcasts reach it, but only a sender with the app's signature may send them.
        Application app = RuntimeEnvironment.getApplication();
        String permission = "com.ixlatra.o2o_teacher.permission.BROADCAST";
        // Signature protection means only an app signed with the same key may hold this
        // permission.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app.getPackageManager().getPermissionInfo(permission, 0).protectionLevel);
        // Only receivers for these two actions are checked; any other registered receiver may have
        // no permission.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
            if (receiver.intentFilter.hasAction("course_status_changed") || receiver.intentFilter.hasAction("logout"))
                assertEquals(permission, receiver.broadcastPermission);

        // Tapping the bar opens the lesson for a result, carrying the entryId and status from the
        // broadcast.
        main.findViewById(R.id.course_status_bar).performClick();
        ShadowActivity.IntentForResult forLesson = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CourseEntryActivity.class.getName(), forLesson.intent.getComponent().getClassName());
        assertEquals(1, forLesson.intent.getIntExtra("entryId", 0));
        assertEquals(COURSE_STATUS_ONGOING, forLesson.intent.getIntExtra("status", 0));
        // Checks only that the lesson screen sets up without throwing on these extras.
        Robolectric.buildActivity(CourseEntryActivity.class, forLesson.intent).setup();
    }

    @Test
    public void logOutFromThePersonalCentre() throws Exception
    {
        TestSupport.logIn();
        // Kept to check later that the backend dropped it.
        String ticket = UserLocale.getInstance().getTicket();
        Activity main = TestSupport.launch();
        TestSupport.waitUntil(() -> main.findViewById(R.id.course_status_bar).isShown());

        main.findViewById(R.id.personal_center).performClick();
        // The personal centre is started plainly, not for a result.
        Intent toCentre = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), toCentre.getComponent().getClassName());
        Activity centre = Robolectric.buildActivity(PersonalCenterActivity.class, toCentre).setup().get();
        centre.findViewById(R.id.log_out_btn).performClick();

        // Cleared at once, without waiting for the backend.
        assertFalse(UserLocale.getInstance().isLogined());
        // The ticket becomes an empty string, not null.
        assertEquals("", UserLocale.getInstance().getTicket());
        assertTrue(centre.isFinishing());
        // The backend drops the ticket only when the log-out request arrives, after the local
        // clearing.
        TestSupport.waitUntil(() -> !backend.getState().getJSONObject("tickets").containsKey(ticket));
        // The home screen hides the bar once logged out.
        TestSupport.waitUntil(() -> !main.findViewById(R.id.course_status_bar).isShown());

        // Logged out again, so the calendar tap asks for login.
        main.findViewById(R.id.my_course_calendar).performClick();
        ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception
    {
        Activity main = TestSupport.launch();
        // The back button: Android's Activity.onBackPressed ends in finish(), which MainActivity
        // overrides; Robolectric's onBackPressed marks the activity finished without calling it.
        main.finish();
        // The first call only shows the toast and leaves the activity running.
        assertEquals(main.getString(R.string.finish_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second call comes at once, inside the two-second window, so the activity finishes.
        main.finish();
        assertTrue(main.isFinishing());
    }

    /** Types the seed phone, taps request_verify_code and reads the code the backend sent. */
    private String requestCode(Activity register) throws Exception
    {
        ((EditText) register.findViewById(R.id.phone_number)).setText(TestSupport.PHONE);
        // The backend keeps the last code it sent per phone; the wait polls until one exists, then
        // reads it again.
        register.findViewById(R.id.request_verify_code).performClick();
        TestSupport.waitUntil(() -> backend.getVerifyCode(TestSupport.PHONE) != null);
        return backend.getVerifyCode(TestSupport.PHONE);
    }
}
