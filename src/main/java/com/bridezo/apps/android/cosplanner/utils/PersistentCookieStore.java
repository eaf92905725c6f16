/*
 * Keeps cookies in two in-memory maps with the same keys, one for the cookie and one for the URI
 * it arrived with. Each entry is mirrored as JSON in a private preferences file. The constructor
 * reloads that file and drops entries that are expired or cannot be parsed. get, getCookies and
 * add also purge expired cookies as they go. Every public method is synchronized on the store.
 */
package com.bridezo.apps.android.cosplanner.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * A java.net.CookieStore kept in SharedPreferences, so the web session's cookies survive a restart.
 * Each cookie is stored as a JSON string under "domain;path;name".
 */
public class PersistentCookieStore implements CookieStore {

    private final SharedPreferences prefs;
    private final Map<String, HttpCookie> cookies = new HashMap<String, HttpCookie>();
    /**
     * Holds the URI passed to add, which may be null; get uses its host as a match for cookies.
     */
    private final Map<String, URI> uris = new HashMap<String, URI>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("CookieStore", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                // The cast assumes each value in this file is a String; any other type throws and
                // is removed by the catch below.
                JSONObject o = new JSONObject((String) entry.getValue());
                HttpCookie c = new HttpCookie(o.getString("name"), o.getString("value"));
                c.setDomain(o.optString("domain", null));
                c.setPath(o.optString("path", null));
                c.setSecure(o.getBoolean("secure"));
                c.setHttpOnly(o.getBoolean("httpOnly"));
                c.setVersion(o.getInt("version"));
                long expiry = o.getLong("expiry");
                // A stored expiry of -1 stays -1 (no max-age). Otherwise the remaining
                // milliseconds become seconds, so an expiry 90 000 ms from now gives a max-age of
                // 90.
                c.setMaxAge(expiry < 0 ? -1 : (expiry - System.currentTimeMillis()) / 1000);
                if (c.hasExpired()) {
                    prefs.edit().remove(entry.getKey()).apply();
                } else {
                    cookies.put(entry.getKey(), c);
                    uris.put(entry.getKey(), new URI(o.getString("uri")));
                }
            } catch (Exception e) {
                // Any failure, such as a missing field, bad JSON or an invalid URI, deletes the
                // entry from storage.
                prefs.edit().remove(entry.getKey()).apply();
            }
        }
    }

    private static String key(URI uri, HttpCookie cookie) {
        String domain = cookie.getDomain() != null ? cookie.getDomain() : (uri != null ? uri.getHost() : "");
        return domain + ";" + cookie.getPath() + ";" + cookie.getName();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        String key = key(uri, cookie);
        // A cookie that arrives already expired, such as one with max-age 0, deletes the stored
        // cookie with the same key.
        if (cookie.hasExpired()) {
            remove(key);
            return;
        }
        cookies.put(key, cookie);
        uris.put(key, uri);
        try {
            JSONObject o = new JSONObject();
            o.put("uri", String.valueOf(uri));
            o.put("name", cookie.getName());
            o.put("value", cookie.getValue());
            o.put("domain", cookie.getDomain());
            o.put("path", cookie.getPath());
            o.put("secure", cookie.getSecure());
            o.put("httpOnly", cookie.isHttpOnly());
            o.put("version", cookie.getVersion());
            // Max-age seconds become an absolute time in milliseconds: max-age 3600 added now is
            // stored as now + 3 600 000.
            o.put("expiry", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            prefs.edit().putString(key, o.toString()).apply();
        } catch (Exception e) {
            // kept in memory only
        }
    }

    /**
     * Shared by add, get, getCookies and the public remove. It returns whether the memory map held
     * the key.
     */
    private boolean remove(String key) {
        uris.remove(key);
        prefs.edit().remove(key).apply();
        return cookies.remove(key) != null;
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        String host = uri.getHost();
        // Iterates over a copy of the keys because remove changes the map inside the loop.
        for (String key : new ArrayList<String>(cookies.keySet())) {
            HttpCookie c = cookies.get(key);
            // A live cookie is returned when its domain matches the host, or when the host equals
            // that of the URI it was added with, which covers cookies without a domain.
            if (c.hasExpired())
                remove(key);
            else if (host != null && (HttpCookie.domainMatches(c.getDomain(), host)
                    || (uris.get(key) != null && host.equalsIgnoreCase(uris.get(key).getHost()))))
                result.add(c);
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        // Expired cookies are purged before the copy of the values is returned.
        for (String key : new ArrayList<String>(cookies.keySet()))
            if (cookies.get(key).hasExpired())
                remove(key);
        return new ArrayList<HttpCookie>(cookies.values());
    }

    @Override
    public synchronized List<URI> getURIs() {
        Set<URI> result = new HashSet<URI>(uris.values());
        // Cookies added with a null URI would otherwise put null in the list.
        result.remove(null);
        return new ArrayList<URI>(result);
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        return remove(key(uri, cookie));
    }

    @Override
    public synchronized boolean removeAll() {
        boolean any = !cookies.isEmpty();
        cookies.clear();
        uris.clear();
        // clear() empties the whole preferences file, not only the keys loaded into memory.
        prefs.edit().clear().apply();
        return any;
    }
}
