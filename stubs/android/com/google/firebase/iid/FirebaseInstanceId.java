/*
 * Plain stand-in for Firebase's FirebaseInstanceId (firebase-iid; the Firebase service can't be
 * reached from this project). getInstance().getInstanceId() gives a Task (play-services-tasks)
 * whose result holds a locally made token: generated once per app install, kept in
 * SharedPreferences, and delivered to success listeners asynchronously on the main thread.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid.stub";
    private static final String KEY_ID = "instance_id";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId sInstance;
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();

    private final Context mContext;

    private FirebaseInstanceId(Context context) {
        this.mContext = context;
    }

    /** The instance for the running application (as the real one finds it through FirebaseApp). */
    public static synchronized FirebaseInstanceId getInstance() {
        Application application = ActivityThread.currentApplication();
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new FirebaseInstanceId(application);
        }
        return sInstance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.call(sExecutor, this::readOrCreate);
    }

    private InstanceIdResult readOrCreate() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (FirebaseInstanceId.class) {
            String id = prefs.getString(KEY_ID, null);
            String token = prefs.getString(KEY_TOKEN, null);
            if (id == null || token == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
                token = id + ":" + UUID.randomUUID().toString().replace("-", "")
                        + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).commit();
            }
            final String resultToken = token;
            return new InstanceIdResult() {
                @Override
                public String getToken() {
                    return resultToken;
                }
            };
        }
    }
}
