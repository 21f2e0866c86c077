package com.pelratro.lab.common.net.cookie;

import okhttp3.CookieJar;

/**
 * The interface Clearable cookie jar.
 */
public interface ClearableCookieJar extends CookieJar {

    /**
     * Clear session cookies.
     */
    void clearSession();

    /**
     * Clear all the stored cookies.
     */
    void clear();
}
