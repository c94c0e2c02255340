// Stand-in for React Native (the host program): a native module, registered under its JS name.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
