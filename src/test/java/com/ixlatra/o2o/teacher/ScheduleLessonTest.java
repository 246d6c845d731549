package com.ixlatra.o2o.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixlatra.o2o.teacher.schedulecourse.StudentOptionActivity;
import com.ixlatra.o2o_teacher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.StubBackend;

/** Scheduling a lesson: student, week of free time, options and address, submit. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleLessonTest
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
    public void homeScheduleCourseListsTheStudents() throws Exception
    {
        Activity students = openStudents();
        List<String> texts = new ArrayList<String>();
        TestSupport.collectTexts(students.findViewById(R.id.list_id), texts);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("张小明", "初二数学", "李华", "高一数学", "王芳", "赵磊")));
    }

    /** Logs in, taps schedule_course on the home screen and waits for the student list. */
    private Activity openStudents() throws Exception
    {
        TestSupport.logIn();
        Activity main = TestSupport.launch();
        main.findViewById(R.id.schedule_course).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StudentOptionActivity.class.getName(), intent.getComponent().getClassName());
        Activity students = Robolectric.buildActivity(StudentOptionActivity.class, intent).setup().get();
        final ListView list = (ListView) students.findViewById(R.id.list_id);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 4);
        return students;
    }
}
