/*
 * Holds cookies in memory keyed by name, domain and path. A newer cookie with the same three
 * replaces the older one but keeps its place in iteration order.
 */
package com.pelratro.lab.common.net.cookie.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

/**
 * 内存中的Cookie,名称、域名和路径相同的Cookie会替换旧的
 */
public class SetCookieCache implements CookieCache {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    private static String key(Cookie cookie) {
        return cookie.name() + ";" + cookie.domain() + ";" + cookie.path();
    }

    @Override
    public synchronized void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(key(cookie), cookie);
        }
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<Cookie> iterator() {
        // Not synchronized; remove on this iterator deletes from the map, which the jar uses while
        // pruning.
        return cookies.values().iterator();
    }
}
