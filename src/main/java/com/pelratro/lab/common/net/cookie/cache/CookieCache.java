package com.pelratro.lab.common.net.cookie.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * The interface Cookie cache.
 */
public interface CookieCache extends Iterable<Cookie> {

    /**
     * Add all.
     *
     * @param cookies the cookies
     */
    void addAll(Collection<Cookie> cookies);

    /**
     * Clear.
     */
    void clear();
}
