// Stand-in for React Native (the host program): creates a native view for JS and applies its
// props to the setters marked with @ReactProp of the same name.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /** The host calls this once JS has removed the view. */
    public void onDropViewInstance(T view) {
    }

    public void updateProperties(T viewToUpdate, ReadableMap props) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop == null || !props.hasKey(prop.name())) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[1];
            String name = prop.name();
            // Any other parameter type is read as an array here; React Native also takes float,
            // Dynamic and boxed types.
            Object value = type == double.class ? props.getDouble(name)
                    : type == int.class ? props.getInt(name)
                    : type == boolean.class ? props.getBoolean(name)
                    : type == String.class ? props.getString(name)
                    : type == ReadableMap.class ? props.getMap(name)
                    : props.getArray(name);
            try {
                method.invoke(this, viewToUpdate, value);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Error setting prop " + name, e.getCause());
            }
        }
    }
}
