// Stand-in for React Native (the host program): makes the maps and arrays handed to JS.
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    /**
     * React Native gives native-backed arrays and maps here; this stub gives JavaOnlyArray and
     * JavaOnlyMap.
     */
    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
