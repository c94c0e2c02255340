// Stand-in for React Native (the host program): the context that modules share, with the current
// activity, activity listeners, registered modules and the JS side's event listeners.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final List<DeviceEventManagerModule.RCTDeviceEventEmitter> mJSEventListeners = new CopyOnWriteArrayList<>();
    private final Map<String, NativeModule> mNativeModules = new ConcurrentHashMap<>();
    private volatile Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    /**
     * Only the activity is cleared; React Native's context also tells its lifecycle listeners,
     * which this stub has no way to add.
     */
    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** The JS side listens to device events through this. */
    public void addJSEventListener(DeviceEventManagerModule.RCTDeviceEventEmitter listener) {
        mJSEventListeners.add(listener);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        // Only the device event emitter is offered, and its events go to the listeners added here
        // instead of to JS; React Native's context can look up any JS module.
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName());
        }
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> {
            for (DeviceEventManagerModule.RCTDeviceEventEmitter listener : mJSEventListeners) {
                listener.emit(eventName, data);
            }
        };
        return jsInterface.cast(emitter);
    }

    public void registerNativeModule(NativeModule module) {
        if (mNativeModules.putIfAbsent(module.getName(), module) != null) {
            throw new IllegalStateException("Native module " + module.getName() + " registered twice");
        }
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : mNativeModules.values()) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    public Collection<NativeModule> getNativeModules() {
        return mNativeModules.values();
    }
}
