// Stand-in for React Native's ReactInstanceManager (react-android is not served; its native JavaScript engine
// can't run here). Creating the React context makes a ReactApplicationContext with the native modules and view
// managers of every registered package, then tells the listeners; no JavaScript runs. Host lifecycle calls set the
// context's current activity; back presses go straight to the default handler, as when no JS handles them.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Context applicationContext;
    private final List<ReactPackage> packages;
    private final List<ReactInstanceEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ViewManager<?, ?>> viewManagers = new ArrayList<>();
    private volatile ReactContext currentReactContext;
    private boolean creatingContext;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
        this.applicationContext = applicationContext;
        this.packages = packages != null ? new ArrayList<>(packages) : new ArrayList<ReactPackage>();
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.remove(listener);
    }

    /** Makes the React context on the main thread's next turn, as the real one does after its background work. */
    public void createReactContextInBackground() {
        if (creatingContext || currentReactContext != null) {
            return;
        }
        creatingContext = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setupReactContext(createReactContext());
            }
        });
    }

    private ReactApplicationContext createReactContext() {
        ReactApplicationContext reactContext = new ReactApplicationContext(applicationContext);
        List<NativeModule> modules = new ArrayList<>();
        viewManagers.clear();
        for (ReactPackage reactPackage : packages) {
            List<NativeModule> packageModules = reactPackage.createNativeModules(reactContext);
            if (packageModules != null) {
                modules.addAll(packageModules);
            }
            List<ViewManager<?, ?>> packageViewManagers = reactPackage.createViewManagers(reactContext);
            if (packageViewManagers != null) {
                viewManagers.addAll(packageViewManagers);
            }
        }
        reactContext.initializeWithModules(modules);
        return reactContext;
    }

    private void setupReactContext(ReactContext reactContext) {
        currentReactContext = reactContext;
        creatingContext = false;
        if (currentActivity != null) {
            reactContext.onHostResume(currentActivity);
        }
        for (ReactInstanceEventListener listener : listeners) {
            listener.onReactContextInitialized(reactContext);
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        this.defaultBackButtonImpl = defaultBackButtonImpl;
        onHostResume(activity);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        defaultBackButtonImpl = null;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            if (currentReactContext != null) {
                currentReactContext.onHostDestroy();
            }
            currentActivity = null;
        }
    }

    /** No JavaScript is there to handle the back press, so the default handler gets it. */
    public void onBackPressed() {
        if (defaultBackButtonImpl != null) {
            defaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    void destroy() {
        if (currentReactContext != null) {
            currentReactContext.destroy();
            currentReactContext = null;
        }
        currentActivity = null;
        defaultBackButtonImpl = null;
    }
}
