// Stand-in for Firebase Instance ID (firebase-iid is not served): the instance id is a random id made once and
// kept in the app's preferences for each FirebaseApp; the push token is that id, as no messaging server is reached.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FirebaseInstanceId {
    private static final String PREFERENCES = "com.google.firebase.iid.FirebaseInstanceId";
    private static final Map<String, FirebaseInstanceId> instances = new HashMap<>();

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseInstanceId getInstance(FirebaseApp app) {
        FirebaseInstanceId instanceId = instances.get(app.getName());
        if (instanceId == null) {
            instanceId = new FirebaseInstanceId(app);
            instances.put(app.getName(), instanceId);
        }
        return instanceId;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String id = getId();
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return id;
            }
        });
    }

    private synchronized String getId() {
        SharedPreferences preferences =
                app.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String key = "id|" + app.getPersistenceKey();
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }
}
