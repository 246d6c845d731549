package com.ixlatra.o2o.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlatra.o2o.common.UserLocale;
import com.ixlatra.o2o.common.login.LoginActivity;
import com.ixlatra.o2o_teacher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.StubBackend;

/** Logging in from the home screen against the backend replacement, and today's lesson bar. */
@RunWith(RobolectricTestRunner.class)
public class LoginHomeBarTest
{
    private StubBackend backend;

    @Before
    public void setUp()
    {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown()
    {
        backend.stop();
    }

    @Test
    public void loginFromHomeShowsTheLessonStartingSoon() throws Exception
    {
        Activity main = TestSupport.launch();
        assertFalse(main.findViewById(R.id.course_status_bar).isShown());

        main.findViewById(R.id.my_course_calendar).performClick();
        ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText(TestSupport.PHONE);
        ((EditText) login.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
        login.findViewById(R.id.submit_login).performClick();
        TestSupport.waitUntil(login::isFinishing);

        assertTrue(UserLocale.getInstance().isLogined());
        TestSupport.waitUntil(() -> main.findViewById(R.id.course_status_bar).isShown());
        TextView clock = (TextView) main.findViewById(R.id.advancing_course_time_clock);
        assertTrue(clock.isShown());
        assertTrue(clock.getText().toString().matches("00:(0[0-9]|10)"));
    }
}
