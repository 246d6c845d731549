package com.ixlatra.o2o.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixlatra.o2o.common.entity.LessonAVIMMessage;
import com.ixlatra.o2o.common.entity.O2OAVIMMessage;
import com.ixlatra.o2o.teacher.mycourse.CourseEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by a tapped LeanCloud push notification, with the push bundle as extras: a lesson message
 * opens that lesson, anything else opens MainActivity. It shows nothing itself.
 */
public class HandleMessageActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        O2OAVIMMessage message = null;
        Bundle bundle = getIntent().getExtras();
        // Without this extra, or when it fails to parse, message stays null and MainActivity
        // opens.
        if (bundle != null && bundle.containsKey("com.avos.avoscloud.Data"))
        {
            try
            {
                message = O2OAVIMMessage.fromJSON(new JSONObject(bundle.getString("com.avos.avoscloud.Data")));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        Intent intent;
        // instanceof is false for null, so a missing message falls through to MainActivity.
        if (message instanceof LessonAVIMMessage)
        {
            LessonAVIMMessage msg = (LessonAVIMMessage) message;
            intent = new Intent(this, CourseEntryActivity.class);
            intent.putExtra(CourseEntryActivity.EXTRA_NAME_COURSE_ENTRY_ID, msg.getLessonId());
            // typeId is 3 for an "end" message, which CourseEntryActivity opens as a finished
            // lesson, and 4 or 0 otherwise.
            intent.putExtra(CourseEntryActivity.EXTRA_NAME_COURSE_STATUS, msg.getTypeId());
        }
        else
        {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);

        // Finished at once, so this activity does not stay on the back stack.
        finish();
    }
}
