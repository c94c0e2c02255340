// Stand-in for React Native (the host program): an array for JS.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {

    void pushMap(ReadableMap map);
}
