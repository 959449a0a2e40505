/*
 * Maps a RestoreType to a new restorer built with the context saved by setContext; setContext has
 * to be called first, or every restorer is created with a null context.
 */
package com.htc.demoflo.restore;

import android.content.Context;

import com.htc.demoflo.restore.calendar.CalendarRestorer;
import com.htc.demoflo.dummy.DummyContacts;
import com.htc.demoflo.dummymail.DemoMailSeeder;
import com.htc.demoflo.facebook.FacebookFeedInserter;
import com.htc.demoflo.news.DummyNews;
import com.htc.demoflo.weibo.WeiboRestorer;

public class RestorerFactory {
    private static Context appContext;

    /**
     * Each call returns a new instance; a null kind matches no branch and yields null.
     */
    public static BaseRestorer createRestorer(RestoreType restoreKind) {
        if (restoreKind == RestoreType.CALENDAR) {
            return new CalendarRestorer(appContext);
        }
        else if (restoreKind == RestoreType.EMAIL) {
            return new DemoMailSeeder(appContext);
        }
        else if (restoreKind == RestoreType.CONTACTS) {
            return new DummyContacts(appContext);
        }
	else if (restoreKind == RestoreType.FACEBOOK) {
	    return new FacebookFeedInserter(appContext);
	}
        else if (restoreKind == RestoreType.NEWS) {
            return new DummyNews(appContext);
        }
	else if (restoreKind == RestoreType.WEIBO) {
	    return new WeiboRestorer(appContext);
	}
        else {
            return null;
        }
    }

    /**
     * Kept in a static field, so one context serves all later createRestorer calls until it is
     * replaced.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    public enum RestoreType {
        CALENDAR, EMAIL, CONTACTS, FACEBOOK, NEWS, WEIBO
    }

}
