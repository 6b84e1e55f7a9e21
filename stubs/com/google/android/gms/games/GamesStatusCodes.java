/* Stand-in for Play Games services (not served): the status codes used. */
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
}
