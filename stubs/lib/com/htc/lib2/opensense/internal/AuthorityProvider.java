package com.htc.lib2.opensense.internal;

/**
 * Stand-in for the feed library's authority lookup (not to be had here): the feed cache's
 * provider, the one the restorers acquire.
 */
public class AuthorityProvider {
    public static String getSocialAuthority() {
        return "com.htc.sense.hsp.opensense.cachemanager";
    }
}
