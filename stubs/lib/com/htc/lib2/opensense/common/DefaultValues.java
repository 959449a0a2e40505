package com.htc.lib2.opensense.common;

/**
 * Stand-in for the feed library's default values (not to be had here). No default is configured
 * on this machine, so the value is null.
 */
public class DefaultValues {
    public static String getDefaultValue() {
        return null;
    }
}
