// Stand-in for React Native (the host program): a JS callback.
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
