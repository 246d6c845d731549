package com.ixlatra.o2o.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlatra.o2o.common.O2OJsonRequestManager;
import com.ixlatra.o2o.common.login.LoginActivity;
import com.ixlatra.o2o_teacher.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.StubBackend;

/**
 * What the tests share: the backend replacement with the app pointed at it, the app's launcher
 * activity, and waiting for Volley's replies on the main looper.
 */
public final class TestSupport
{
    /** The seed teacher of stubs/backend/seed.json. */
    public static final String PHONE = "13800138000";
    /**
     * Tests that reset the password use 654321, which must fail as a login until a reset sets it.
     */
    public static final String PASSWORD = "123456";

    private TestSupport()
    {
    }

    /** Starts a fresh backend replacement on a free port and points the running app at it. */
    public static StubBackend startBackend()
    {
        // Port 0 lets the system pick a free port, so the real URL is known only from
        // getBaseUrl().
        StubBackend backend = StubBackend.start(0);
        O2OJsonRequestManager.getInstance().setBaseUrlAndServiceVersion(backend.getBaseUrl(), "1");
        return backend;
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER filter names, as the launcher does. */
    public static Activity launch() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved through the manifest, so the tests follow whichever activity the launcher
        // filter names.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs the seed teacher in through the login screen, as a user does. */
    public static void logIn() throws Exception
    {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.submit_login).performClick();
        waitUntil(login::isFinishing);
    }

    /** Runs the main looper until the condition holds; replies from the backend arrive there. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception
    {
        // 1500 tries with 10 ms sleeps give at least 15 seconds before the time-out.
        for (int tries = 0; !condition.call(); tries++)
        {
            if (tries > 1500)
                throw new AssertionError("timed out waiting");
            // Idling runs the replies posted so far, and the sleep gives the network threads time
            // to produce more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs work posted together with the awaited reply, such as a toast or a
        // view update.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews (buttons included) under a view, in layout order. */
    public static void collectTexts(View view, List<String> texts)
    {
        // isShown also needs every ancestor visible, so a hidden group skips its whole subtree.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collectTexts(group.getChildAt(i), texts);
        }
    }
}
