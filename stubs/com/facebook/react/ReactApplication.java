// Stand-in for React Native (the host program): an application that hands the host its packages.
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
