// Stand-in for PersistentCookieJar's SetCookieCache (com.franmontiel.persistentcookiejar): the
// cookies in memory, one per name, domain and path; a new cookie replaces the one it matches.
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache {

    private final Map<String, Cookie> mCookies = new LinkedHashMap<>();

    /**
     * What makes two cookies the same cookie: a later one replaces the earlier.
     */
    public static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|"
                + cookie.name() + (cookie.hostOnly() ? "|hostOnly" : "");
    }

    public void addAll(Collection<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            mCookies.put(key(cookie), cookie);
        }
    }

    /**
     * Takes the expired cookies out of the cache and returns them.
     */
    public List<Cookie> removeExpired(long now) {
        List<Cookie> expired = new ArrayList<>();
        Iterator<Cookie> it = mCookies.values().iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                expired.add(cookie);
                it.remove();
            }
        }
        return expired;
    }

    public Collection<Cookie> all() {
        return mCookies.values();
    }
}
