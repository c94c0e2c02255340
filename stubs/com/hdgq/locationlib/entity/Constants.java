// Stand-in for the transport platform SDK (a government sign-in service): its settings.
package com.hdgq.locationlib.entity;

public class Constants {

    /** "debug" or "release"; auth must name the same environment. */
    public static String ENVIRONMENT = "release";
}
