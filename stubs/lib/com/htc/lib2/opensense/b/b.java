package com.htc.lib2.opensense.b;

/**
 * Stand-in for the feed library's plugin entry (not to be had here): a() is the package of the
 * service that answered.
 */
public class b {
    private final String packageName;

    b(String packageName) {
        this.packageName = packageName;
    }

    public String a() {
        return packageName;
    }
}
