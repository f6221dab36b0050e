/*
 * Caches a tracking config and a session id for each (tagger, serial) pair in two static
 * concurrent maps, and requests them over the network on a miss. Both getOrFetch methods are
 * static synchronized, so they share the class lock, and a miss is filled before the next caller
 * checks the map. Each fetch runs retrieveAuthAndSession, which stores a config and a session id
 * together, then reads the requested one back. If the response does not parse, or a caught
 * exception occurs, a default config and a random session id are stored instead. Each response
 * that carries a server time also updates a shared clock offset.
 */
package app.tracking;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import logging.Logger;
import app.network.NetworkUtils;

public class SessionCache {

    /**
     * Carries the config and session id parsed from one response back to retrieveAuthAndSession.
     */
    private static class CachedSession {

        public String sessionId;
        public TrackingConfig config;

        public static CachedSession of(final TrackingConfig config, final String sessionId) {
            final CachedSession instance = new CachedSession();
            instance.config = config;
            instance.sessionId = sessionId;
            return instance;
        }

    }

    /**
     * Map key made of the tagger and the serial; equals and hashCode treat a null serial as an
     * ordinary value, so (1, null) equals (1, null).
     */
    private static class CacheKey {

        private int tagger;
        private String serial;

        private CacheKey(final int tagger, final String serial) {
            this.tagger = tagger;
            this.serial = serial;
        }

        public static CacheKey of(final int tagger, final String serial) {
            return new CacheKey(tagger, serial);
        }

        @Override
        public boolean equals(final Object obj) {
            if(this == obj) {
                return true;
            }
            if(obj == null)
            {
                return false;
            }
            if(getClass() != obj.getClass())
            {
                return false;
            }
            final CacheKey rhs = (CacheKey) obj;
            if(this.tagger != rhs.tagger)
            {
                return false;
            }
            if(this.serial == null) {
                if(rhs.serial != null) {
                    return false;
                }
            } else if(!this.serial.equals(rhs.serial)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Standard 31-multiplier combination: for tagger 2 and a null serial the result is
            // 31*(31*1+2)+0 = 1023.
            result = (prime * result) + this.tagger;
            result = (prime * result) + (this.serial == null ? 0 : this.serial.hashCode());
            return result;
        }

    }

    /**
     * Server clock minus local clock, in milliseconds; it stays 0 until a response reports a
     * positive server time.
     */
    private static final AtomicLong serverTimeOffset = new AtomicLong();
    private static final ConcurrentHashMap<CacheKey,TrackingConfig> configs = new ConcurrentHashMap<CacheKey,TrackingConfig>();
    /**
     * Uses the same key type as configs, but entries are stored and removed separately;
     * takeSessionId clears only this map.
     */
    private static final ConcurrentHashMap<CacheKey,String> sessionIds = new ConcurrentHashMap<CacheKey,String>();

    public static long getServerTimeOffset() {
        return serverTimeOffset.get();
    }

    private static CachedSession parseConfig(final String serial, final String data) {
        // Splits on '|' or '=': for example access=full|host=h|cmsVI="abc" gives [access, full,
        // host, h, cmsVI, "abc"], that is consent FULL, endpoint h and session id abc with its
        // quotes stripped.
        final String[] fields = data.split("([\\|=])");
        if(fields.length == 6 && fields[0].equalsIgnoreCase("access") && fields[2].equalsIgnoreCase("host") &&
                fields[4].equalsIgnoreCase("cmsVI")) {
            // valueOf throws IllegalArgumentException on an unknown level, and the caller catches
            // it. A config built this way has enabled false, unlike the default config.
            return CachedSession.of(new TrackingConfig(serial,
                     TrackingConfig.ConsentLevel.valueOf(fields[1].toUpperCase(Locale.ROOT)), fields[3]), fields[5].replace("\"", ""));
        }else{
            return null;
        }
    }

    /**
     * Removes and returns the cached id, or null if there is none, so the next getOrFetchSessionId
     * makes a new request, which also replaces the stored config.
     */
    public static String takeSessionId(final int tagger, final String serial) {
        return sessionIds.remove(CacheKey.of(tagger, serial));
    }

    public synchronized static String getOrFetchSessionId(final int tagger, final String serial, final String baseUrl) {
        String sessionId = getSessionId(tagger, serial);
        if(sessionId == null) {
            sessionId = fetchSessionId(tagger, serial, baseUrl);
        }
        return sessionId;
    }

    private static void storeConfig(final int tagger, final String serial, final TrackingConfig config) {
        configs.put(CacheKey.of(tagger, serial), config);
    }
    public synchronized static TrackingConfig getOrFetchConfig(final int tagger, final String serial, final String baseUrl) {

        TrackingConfig config = getConfig(tagger, serial);
        if(config == null) {
            config = fetchConfig(tagger, serial, baseUrl);
        }
        return config;
    }

    private static String generateSessionId() {
        // A new Random is made on each call; the id is the decimal text of a 64-bit value and may
        // be negative.
        return String.valueOf((new Random()).nextLong());
    }

    public static String getSessionId(final int tagger, final String serial) {
        return sessionIds.get(CacheKey.of(tagger, serial));
    }

    public static TrackingConfig getConfig(final int tagger, final String serial) {
        return configs.get(CacheKey.of(tagger, serial));
    }

    private static void storeSessionId(final int tagger, final String serial, final String sessionId) {
        sessionIds.put(CacheKey.of(tagger, serial), sessionId);
    }

    private static String fetchSessionId(final int tagger, final String serial, final String baseUrl) {
        // the session request is made without a base URL
        retrieveAuthAndSession(tagger, serial, null);
        return getSessionId(tagger, serial);
    }

    private static TrackingConfig fetchConfig(final int tagger, final String serial, final String baseUrl) {
        // Unlike fetchSessionId, this passes baseUrl through to the request.
        retrieveAuthAndSession(tagger, serial, baseUrl);
        return getConfig(tagger, serial);
    }

    private static void retrieveAuthAndSession(final int tagger, final String serial, final String baseUrl) {
        Logger.d( String.format(Locale.getDefault(),"retrieveAuthAndSession for tagger %d and serial %s", tagger, serial));

        CachedSession cachedSession = null;
        try {
            final URL url = NetworkUtils.buildUrl(baseUrl, serial);
            final NetworkUtils.HttpResponse httpResponse = NetworkUtils.execute(url, null, null);
            // A response without a positive server time keeps the previous offset.
            if(httpResponse.serverTime > 0) {
                serverTimeOffset.set(httpResponse.serverTime - System.currentTimeMillis());
            }
            // A 401 body is parsed in the same way as a 200 body; any other status goes straight
            // to the defaults.
            if(httpResponse.statusCode == 200 || httpResponse.statusCode == 401) {
                InputStream authStream = null;
                try {
                    final InputStream response = (InputStream) httpResponse.stream;
                    authStream = response;
                    if (authStream != null) {
                        final String configString = NetworkUtils.readString(response);
                        cachedSession = parseConfig(serial, configString);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }finally{
                    if(authStream != null) {
                        // An IOException thrown by close reaches the outer catch, and whatever
                        // session was already parsed is kept.
                        authStream.close();
                    }
                }
            }
        } catch (IOException | KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
        // The defaults are built first and replaced only by non-null parsed values, so once this
        // point is reached both maps get an entry for this key.
        TrackingConfig config = TrackingConfig.createDefault(serial);
        String sessionId = generateSessionId();

        if(cachedSession != null) {
            if(cachedSession.config != null) {
                config = cachedSession.config;
            }
            if(cachedSession.sessionId != null) {
                sessionId = cachedSession.sessionId;
            }
        }
        storeConfig(tagger, serial, config);
        storeSessionId(tagger, serial, sessionId);

    }

}
