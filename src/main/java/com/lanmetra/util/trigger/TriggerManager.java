package com.lanmetra.util.trigger;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.TriggerState;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.ActionTypeAdapter;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.widgets.showcase.PromptHandler;
import com.lanmetra.widgets.showcase.ShowcaseContentHandler;

import java.util.EnumMap;
import java.util.Map;

/**
 * The triggers of an app: actions (mostly showcase prompts) that the setup's "triggers" list ties to
 * features of the screen, e.g. [{"key":"sidemenu","action":{"type":"content","handler":"showcase",
 * "url":"..."}}]. A trigger is shown once, when its feature is on screen: the screen registers the
 * view that shows the feature, and dispatching shows the first registered trigger whose view is
 * there. Shown triggers are remembered across launches.
 */
public class TriggerManager {

    private static final String TAG = "TriggerManager";
    private static final String STATE_KEY_FORMAT = "trigger_state_%s";

    static class Trigger {
        @Expose
        TriggerKey key;

        @Expose
        ActionHandler action;

        TriggerState state = TriggerState.NONE;
        int viewId = 0;
    }

    private final Map<TriggerKey, Trigger> triggers = new EnumMap<TriggerKey, Trigger>(TriggerKey.class);

    public void loadTriggers(String json) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(ActionTypeAdapter.FACTORY)
                .create();
        Trigger[] loaded;
        try {
            loaded = gson.fromJson(json, Trigger[].class);
        } catch (Exception e) {
            Log.e(TAG, "Triggers could not be read", e);
            return;
        }
        if (loaded == null) {
            return;
        }

        SharedPreferences preferences = TheChurchApp.getDefaultPreferences();
        for (Trigger trigger : loaded) {
            if (trigger == null || trigger.key == null || trigger.action == null) {
                continue;
            }
            Trigger previous = triggers.get(trigger.key);
            if (previous != null && previous.viewId != 0) {
                trigger.viewId = previous.viewId;
                trigger.state = TriggerState.REGISTERED;
            }
            if (TriggerState.FINISHED.name().equals(preferences.getString(String.format(STATE_KEY_FORMAT, trigger.key.name()), null))) {
                trigger.state = TriggerState.FINISHED;
            }
            triggers.put(trigger.key, trigger);
        }
    }

    /**
     * The feature of the key is on screen, in the view of the given id.
     */
    public void registerTrigger(TriggerKey key, int viewId) {
        Trigger trigger = triggers.get(key);
        if (trigger == null) {
            // remembered for triggers that load later
            trigger = new Trigger();
            trigger.key = key;
            triggers.put(key, trigger);
        }
        trigger.viewId = viewId;
        if (trigger.state == TriggerState.NONE) {
            trigger.state = TriggerState.REGISTERED;
        }
    }

    public void attachTrigger(TriggerKey key, int viewId) {
        registerTrigger(key, viewId);
    }

    /**
     * The feature of the key just appeared: registers it and shows its trigger when one is due.
     */
    public void showTrigger(TriggerKey key, int viewId) {
        registerTrigger(key, viewId);
        dispatch(TheChurchApp.getCurrentActivity());
    }

    public void checkTriggers(Activity activity) {
        dispatch(activity);
    }

    /**
     * Shows the first registered trigger whose view is in the activity, and marks it shown.
     */
    public void dispatch(Activity activity) {
        if (activity == null) {
            return;
        }
        for (Trigger trigger : triggers.values()) {
            if (trigger.action == null || trigger.state != TriggerState.REGISTERED || activity.findViewById(trigger.viewId) == null) {
                continue;
            }
            trigger.state = TriggerState.FINISHED;
            TheChurchApp.getDefaultPreferences().edit()
                    .putString(String.format(STATE_KEY_FORMAT, trigger.key.name()), TriggerState.FINISHED.name())
                    .apply();

            if (trigger.action instanceof ShowcaseContentHandler) {
                new PromptHandler((ShowcaseContentHandler) trigger.action).navigate(activity);
            } else if (trigger.action instanceof NavigationHandler) {
                ((NavigationHandler) trigger.action).navigate(activity);
            }
            return;
        }
    }
}
