/*
 * Application class of the teacher app. onCreate sets the app type, configures the teacher request
 * manager singleton, initializes LeanCloud, subscribes the push channels shared by all installs,
 * and opens the IM client and personal channel if a user is already logged in. A receiver for the
 * "login" and "logout" actions, guarded by a permission, then subscribes or unsubscribes the
 * personal channel. mUserChannel and mImClient carry state from registerUserChannel to
 * unRegisterUserChannel, so a logout undoes only what an earlier login set up.
 */
package com.ixlatra.o2o.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o.common.UserLocale;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherAppController extends AppController
{
    /**
     * Signature permission, declared in the manifest, that the receivers of the app's own
     * broadcasts require, so that no other installed app can send them these actions.
     */
    public static final String BROADCAST_PERMISSION = "com.ixlatra.o2o_teacher.permission.BROADCAST";

    /**
     * Holds the logged-in user's message key, which serves as both the IM client id and a personal
     * push channel. It is null until registerUserChannel succeeds and is set back to null by
     * unRegisterUserChannel.
     */
    private String mUserChannel;
    private BroadcastReceiver mReceiver;
    /**
     * The IM client opened for the user channel and closed on logout. The reference is kept after
     * closing.
     */
    private AVIMClient mImClient;

    /**
     * Flag read and written only through the accessors at the end of this class.
     */
    private boolean isStartMainActivity;

    public static AppController getInstance()
    {
        // Hides the base class's static getInstance so that callers get the teacher type.
        return getTeacherInstance();
    }

    @Override
    public void onCreate()
    {
        // The base onCreate runs first. After it comes the request manager, then LeanCloud, then
        // the receiver, so a "login" broadcast can only arrive after LeanCloud is initialized.
        super.onCreate();

        mAppType = "teacher";
        initializeRequestManager();

        initializeLeanCloud();

        setBroadcastReceiver();
    }

    public static TeacherAppController getTeacherInstance()
    {
        // The cast throws ClassCastException if the base singleton is not this class.
        return (TeacherAppController) AppController.getInstance();
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        // The null check covers the case where onCreate never reached receiver registration.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    private void initializeRequestManager()
    {
        // No config is passed in. The configured manager is then handed to the base class's
        // overload.
        TeacherJsonRequestManager requestManager = TeacherJsonRequestManager.getTeacherInstance();
        requestManager.initialize(null);
        initializeRequestManager(requestManager);
    }

    private void setBroadcastReceiver()
    {
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent != null)
                {
                    String action = intent.getAction();
                    // The filter lists only these two actions, so no other action reaches this
                    // point.
                    if (action.equals("login"))
                    {
                        registerUserChannel();
                    }
                    else if (action.equals("logout"))
                    {
                        unRegisterUserChannel();
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login");
        intentFilter.addAction("logout");

        // Only senders that hold BROADCAST_PERMISSION get through. With no handler given,
        // onReceive runs on the main thread.
        registerReceiver(mReceiver, intentFilter, BROADCAST_PERMISSION, null);
    }

    private void initializeLeanCloud()
    {
        // Chooses the credentials by environment. This must happen before any subscription or
        // installation save in this method.
        if (AppController.isInSimulateEnvironment())
        {
            AVOSCloud.initialize(this, "YOUR_SIMULATE_APP_ID", "YOUR_SIMULATE_APP_KEY");
        }
        else
        {   // Product
            AVOSCloud.initialize(this, "YOUR_APP_ID", "YOUR_APP_KEY");
        }

        subscribeBroadcastChannels();

        // Saves the installation in the background so the server learns the channel subscriptions.
        AVInstallation.getCurrentInstallation().saveInBackground();

        // One handler serves incoming IM messages of every type.
        AVIMMessageManager.registerDefaultMessageHandler(new StudentAVIMMessageHandler());

        // Covers a user who is still logged in when the app starts, with no "login" broadcast
        // needed.
        registerUserChannel();
    }

    private void subscribeBroadcastChannels()
    {
        // Each subscription names HandleMessageActivity as the activity for that channel's pushes.
        PushService.subscribe(this, "android", HandleMessageActivity.class);
        PushService.subscribe(this, "teacher", HandleMessageActivity.class);
        PushService.subscribe(this, "teacher_1.0", HandleMessageActivity.class);
    }

    private void registerUserChannel()
    {
        // When no user is logged in or the key is empty, nothing changes and mUserChannel keeps
        // its old value.
        if (UserLocale.getInstance().isLogined())
        {
            String messageKey = UserLocale.getInstance().getMessageKey();
            if (!TextUtils.isEmpty(messageKey))
            {
                mUserChannel = messageKey;
                // The message key is the client id. The result of open is ignored by the empty
                // callback.
                mImClient = AVIMClient.getInstance(mUserChannel);
                mImClient.open(new AVIMClientCallback()
                {
                    @Override
                    public void done(AVIMClient avimClient, AVException e)
                    {
                    }
                });
                PushService.subscribe(this, mUserChannel, HandleMessageActivity.class);
                // A logout drops the shared channels too, so a login in the same process takes
                // them up again.
                subscribeBroadcastChannels();

                AVInstallation.getCurrentInstallation().saveInBackground();
            }
        }
    }

    private void unRegisterUserChannel()
    {
        if (mImClient != null)
        {
            // The result of close is ignored.
            mImClient.close(new AVIMClientCallback()
            {
                @Override
                public void done(AVIMClient avimClient, AVException e)
                {
                }
            });
        }

        // Logout also drops the shared channels, so this install gets no pushes until the next
        // login or launch subscribes them again; this happens only when a user channel was set.
        if (!TextUtils.isEmpty(mUserChannel))
        {
            PushService.unsubscribe(this, mUserChannel);
            PushService.unsubscribe(this, "android");
            PushService.unsubscribe(this, "teacher");
            PushService.unsubscribe(this, "teacher_1.0");

            AVInstallation.getCurrentInstallation().saveInBackground();

            // Cleared so that a second logout without a login in between unsubscribes nothing.
            mUserChannel = null;
        }
    }

    /**
     * Parses each message's content as JSON and reads its "scope" field. Content that is not JSON
     * is only logged.
     */
    static class StudentAVIMMessageHandler extends AVIMMessageHandler
    {
        @Override
        public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client)
        {
            String msgContent = message.getContent();
            if (!TextUtils.isEmpty(msgContent))
            {
                try
                {
                    JSONObject msgObject = new JSONObject(msgContent);
                    String msgScope = msgObject.optString("scope");
                    if ("lesson".equals(msgScope))
                    {
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isStartMainActivity()
    {
        return isStartMainActivity;
    }

    public void setStartMainActivity(boolean isStartMainActivity)
    {
        this.isStartMainActivity = isStartMainActivity;
    }
}
