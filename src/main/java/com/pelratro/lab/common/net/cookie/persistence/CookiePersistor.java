package com.pelratro.lab.common.net.cookie.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * The interface Cookie persistor.
 */
public interface CookiePersistor {

    /**
     * Load all list.
     *
     * @return the list
     */
    List<Cookie> loadAll();

    /**
     * Save all.
     *
     * @param cookies the cookies
     */
    void saveAll(Collection<Cookie> cookies);

    /**
     * Remove all.
     *
     * @param cookies the cookies
     */
    void removeAll(Collection<Cookie> cookies);

    /**
     * Clear.
     */
    void clear();
}
