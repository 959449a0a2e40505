/*
 * Builds content URIs for the social provider: the authority is read once from AuthorityProvider
 * in the static block, and each nested class appends its own path segment to the shared base URI.
 */
package com.htc.lib2.opensense.social;

import android.accounts.Account;
import android.net.Uri;

import com.htc.lib2.opensense.internal.AuthorityProvider;

public class SocialContract
{

  public static final String AUTHORITY;
  private static final Uri BASE_URI;

  /**
   * Reading any nested CONTENT_URI uses BASE_URI, which runs this block first.
   */
  static
  {
    AUTHORITY = AuthorityProvider.getSocialAuthority();
    BASE_URI = Uri.parse("content://" + AUTHORITY);
  }
  public static class Cursors {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("cursors").build();
  }

    public static class Stream
    {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("stream").build();

        // Adds a type/name pair per account, then the "latest" flag.
        public static Uri buildUri(Account[] accounts, boolean latest)
        {
            Uri.Builder builder = CONTENT_URI.buildUpon();
            for (Account account : accounts)
            {
                builder.appendQueryParameter("account_type", account.type);
                builder.appendQueryParameter("account_name", account.name);
            }
            // For one account with type T and name N and latest false, the result is
            // stream?account_type=T&account_name=N&latest=false; an empty array yields only the
            // latest parameter.
            builder.appendQueryParameter("latest", String.valueOf(latest));
            return builder.build();
        }
    }

    public static class StreamBundle {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("streambundle").build();
    }
}
