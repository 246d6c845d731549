/*
 * Drives the app's push and chat handling under Robolectric by broadcasting the intent that the
 * push library's service sends, with the payload as a JSON string extra, then reading the posted
 * notifications and their content intents from the notification manager's shadow. The lesson tests
 * log in first. Tapping is modelled by taking the intent saved in a notification's pending intent
 * and building that activity by hand. The channel test checks three records after login and
 * logout: the open chat client ids, the push subscriptions, and the installation's saved channels.
 */
package com.ixlatra.o2o.teacher;

import static com.ixlatra.o2o.common.entity.CourseDetailEntry.COURSE_STATUS_ONGOING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.ixlatra.o2o.teacher.mycourse.CourseEntryActivity;
import com.ixlatra.o2o.teacher.mycourse.FinishedCourseEntryFragment;
import com.ixlatra.o2o.teacher.personalcenter.PersonalCenterActivity;
import com.ixlatra.o2o_teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** LeanCloud pushes: the receiver's notification, opening it, and the user's channel on login and logout. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends BackendTest
{
    /**
     * Serves both as the chat client id and as the push channel, so it has to equal the channel
     * that login opens for the test account, as the login assertions check.
     */
    private static final String USER_CHANNEL = "msgkey-teacher-1001";

    private Context context;

    @Before
    public void setUp()
    {
        // Taken again before every test, so each test builds its activities and reads its shadows
        // from the current application.
        context = RuntimeEnvironment.getApplication();
    }

    /** Sends a push as LeanCloud's service does, with the payload in "com.avos.avoscloud.Data". */
    private void push(String data)
    {
        // The receiver is matched by this action, and it reads the payload from the extra under
        // the key set below.
        Intent intent = new Intent("com.avos.UPDATE_STATUS");
        intent.putExtra("com.avos.avoscloud.Data", data);
        context.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast and runs the receiver's posted work now;
        // without it the notification list could still be empty when a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications()
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Covers every notification posted so far; the tests read index 0 as the first one posted.
        return shadowOf(manager).getAllNotifications();
    }

    /** Taps the latest notification: the activity its content intent starts. */
    private Intent tapLatest()
    {
        List<Notification> all = notifications();
        // The last element counts as the latest, so at least one notification must exist or the
        // get throws; the saved intent is the one the pending intent would start.
        return shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void lessonEndPushNotifiesAndEndsTheOpenLesson() throws Exception
    {
        TestSupport.logIn();
        Intent open = new Intent(context, CourseEntryActivity.class);
        // Entry id 2 matches the id in the pushed payload below, so the push ends the very lesson
        // that is open.
        open.putExtra(CourseEntryActivity.EXTRA_NAME_COURSE_ENTRY_ID, 2);
        open.putExtra(CourseEntryActivity.EXTRA_NAME_COURSE_STATUS, COURSE_STATUS_ONGOING);
        CourseEntryActivity lesson = Robolectric.buildActivity(CourseEntryActivity.class, open).setup().get();
        // The close control appears once the lesson has loaded as ongoing; waiting for it means
        // the screen is ready to react when the end push arrives.
        TestSupport.waitUntil(() -> lesson.findViewById(R.id.close_course_control) != null
                && lesson.findViewById(R.id.close_course_control).isShown());

        push("{\"title\":\"课程结束\",\"alert\":\"李华的课已结束\",\"scope\":\"lesson\",\"type\":\"end\",\"id\":2}");

        Notification notification = notifications().get(0);
        assertEquals("课程结束", shadowOf(notification).getContentTitle().toString());
        assertEquals("李华的课已结束", shadowOf(notification).getContentText().toString());
        // findFirst().get() throws if no broadcast with that action was sent, which fails the
        // test.
        Intent ended = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "teacher_lesson_end".equals(i.getAction())).findFirst().get();
        assertEquals(2, ended.getIntExtra("entryId", 0));
        assertEquals("本节课已结束", ShadowToast.getTextOfLatestToast());
        // The open screen must swap its container to the finished fragment in response to the
        // push, not only post a notification.
        assertTrue(lesson.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FinishedCourseEntryFragment);
    }

    @Test
    public void tappingALessonPushOpensThatLesson() throws Exception
    {
        TestSupport.logIn();
        // Neither payload has a title, so the notification falls back to the app's own title,
        // which the next assertion checks.
        push("{\"alert\":\"张小明的课10分钟后开始\",\"scope\":\"lesson\",\"type\":\"start\",\"id\":1}");
        push("{\"alert\":\"李华的课10分钟后开始\",\"scope\":\"lesson\",\"type\":\"start\",\"id\":2}");

        // The older of the two notifications keeps its own lesson.
        assertEquals("老师端", shadowOf(notifications().get(0)).getContentTitle().toString());
        Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(HandleMessageActivity.class.getName(), tapped.getComponent().getClassName());
        // The handler activity acts as a relay: it starts the lesson screen with the payload's id
        // and finishes itself.
        Activity handler = Robolectric.buildActivity(HandleMessageActivity.class, tapped).setup().get();
        Intent next = shadowOf(handler).getNextStartedActivity();
        assertEquals(CourseEntryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(CourseEntryActivity.EXTRA_NAME_COURSE_ENTRY_ID, 0));
        assertTrue(handler.isFinishing());

        CourseEntryActivity lesson = Robolectric.buildActivity(CourseEntryActivity.class, next).setup().get();
        // Loading is asynchronous, so the test waits until the student's name from lesson 1
        // appears in the view tree.
        TestSupport.waitUntil(() -> {
            List<String> texts = new ArrayList<String>();
            TestSupport.collectTexts(lesson.getWindow().getDecorView(), texts);
            return texts.contains("张小明");
        });
    }

    @Test
    public void tappingAnotherPushOpensHome()
    {
        // A scope other than lesson is routed to the home screen.
        push("{\"title\":\"系统通知\",\"alert\":\"新版本已发布\",\"scope\":\"status\"}");

        Intent tapped = tapLatest();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        // The calendar view is present only if the home layout was inflated.
        assertNotNull(main.findViewById(R.id.my_course_calendar));
    }

    @Test
    public void aPayloadThatIsNotJsonPostsNothing()
    {
        // A payload that fails to parse as JSON must be dropped without posting or crashing.
        push("课程结束");

        assertTrue(notifications().isEmpty());
    }

    @Test
    public void loginOpensTheUserChannelLogoutClosesItAndLoginAgainReopensAll() throws Exception
    {
        // the stand-in's records outlive an earlier test's app
        AVIMClient.getInstance(USER_CHANNEL).close(new AVIMClientCallback()
        {
            @Override
            public void done(AVIMClient client, AVException e)
            {
            }
        });
        PushService.unsubscribe(context, USER_CHANNEL);

        TestSupport.logIn();

        assertTrue(AVIMClient.getOpenClientIds().contains(USER_CHANNEL));
        // The subscription maps the channel to the activity class opened when its notification is
        // tapped.
        assertEquals(HandleMessageActivity.class, PushService.getSubscriptions().get(USER_CHANNEL));
        assertTrue(AVInstallation.getCurrentInstallation().getSavedChannels().contains(USER_CHANNEL));

        Activity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.log_out_btn).performClick();
        // Logout may post work to the main looper, so it is run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AVIMClient.getOpenClientIds().contains(USER_CHANNEL));
        // All subscriptions are gone after logout, not only the user's channel.
        assertTrue(PushService.getSubscriptions().isEmpty());
        assertTrue(AVInstallation.getCurrentInstallation().getSavedChannels().isEmpty());

        // Logging in again, in the same process, subscribes the shared channels again too.
        TestSupport.logIn();

        // Three shared channels and the user's channel must each be subscribed again and saved on
        // the installation.
        for (String channel : new String[] {"android", "teacher", "teacher_1.0", USER_CHANNEL})
        {
            assertEquals(HandleMessageActivity.class, PushService.getSubscriptions().get(channel));
            assertTrue(AVInstallation.getCurrentInstallation().getSavedChannels().contains(channel));
        }
    }

    @Test
    public void imMessagesAreReadWithoutACrash()
    {
        // Application start must install the controller's handler as the default for incoming chat
        // messages.
        assertTrue(AVIMMessageManager.getDefaultMessageHandler() instanceof TeacherAppController.StudentAVIMMessageHandler);
        AVIMMessage lesson = new AVIMMessage();
        lesson.setContent("{\"scope\":\"lesson\",\"type\":\"new\",\"id\":3}");
        // The conversation argument is null here, so the handler has to cope without one.
        AVIMMessageManager.getDefaultMessageHandler().onMessage(lesson, null, AVIMClient.getInstance(USER_CHANNEL));
        AVIMMessage text = new AVIMMessage();
        text.setContent("你好");
        AVIMMessageManager.getDefaultMessageHandler().onMessage(text, null, AVIMClient.getInstance(USER_CHANNEL));
        // Neither a JSON lesson message nor plain text may produce a toast.
        assertNull(ShadowToast.getLatestToast());
    }
}
