/*
 * Sends debug messages to a player interface that is held only by a weak reference, so logging
 * does not keep the player alive. init must be called first; until then, or after the player is
 * garbage-collected, messages are dropped without notice. The logEvent overloads format text as
 * "where : event" and pass null as the where argument.
 */
package com.gardenor.webediads.player.debug;

import androidx.annotation.Nullable;

import com.gardenor.webediads.player.interfaces.PlayerInterface;

import java.lang.ref.WeakReference;

public class LocalyticsDebug {
    private static WeakReference<PlayerInterface> sPlayerInterface;

    public static void init(final PlayerInterface pPlayerInterface) {
        sPlayerInterface = new WeakReference<>(pPlayerInterface);
    }

    public static void log(@Nullable final String where, final String event) {
        try {
            if (sPlayerInterface != null && sPlayerInterface.get() != null) {
                sPlayerInterface.get().onDebug(where, event);
            }
        } catch (Exception e) {
            // Exceptions from the reference checks or from onDebug are printed here and not
            // rethrown to the caller.
            e.printStackTrace();
        }
    }

    public static void logEvent(String where, String event) {
        log(null, where + " : " + event);
    }

    public static String stackTraceToString(StackTraceElement[] pStackTrace) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < pStackTrace.length; i++)
            s.append(pStackTrace[i].toString() + " \n");
        return s.toString();
    }

    public static void logEvent(String where, StackTraceElement[] pStackTrace) {
        log(null, where + " : " + stackTraceToString(pStackTrace));
    }
}
