// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar): an okhttp3 CookieJar that
// keeps every cookie in memory and the persistent ones (those with an expiry) in SharedPreferences,
// so a login session outlives the process.
package com.franmontiel.persistentcookiejar;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The library's jar is a ClearableCookieJar built from the CookieCache and CookiePersistor
 * interfaces; this stub has no clear() or clearSession() and takes these two concrete classes
 * instead.
 */
public class PersistentCookieJar implements CookieJar {

    private final SetCookieCache mCache;
    private final SharedPrefsCookiePersistor mPersistor;

    public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        mCache = cache;
        mPersistor = persistor;
        mCache.addAll(mPersistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        mCache.addAll(cookies);
        List<Cookie> persistent = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistent.add(cookie);
            }
        }
        mPersistor.saveAll(persistent);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        mPersistor.removeAll(mCache.removeExpired(System.currentTimeMillis()));
        List<Cookie> matching = new ArrayList<>();
        for (Cookie cookie : mCache.all()) {
            if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }
}
