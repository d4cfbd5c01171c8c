/*
 * Reads typed values from a Uri's query parameters. Each reader returns the caller's default when
 * the key is absent or its text does not convert.
 */
package com.duanqu.qupai.common;

import android.net.Uri;

public class UriQuery {

    public static <E extends Enum<E>> E getQueryE(
                final Uri uri,
            final String key,
            final E def
    ) {
        final String query = uri.getQueryParameter(key);

        if (query == null) return def;

        try {
            // Matches the exact constant name, case-sensitively. def must be non-null because its
            // class selects the enum type.
            return Enum.valueOf(def.getDeclaringClass(), query);
        } catch (Throwable ex) {
            return def;
        }
    }

    public static long getQueryL(
            final Uri uri,
            final String key,
            final long def
    ) {
        final String query = uri.getQueryParameter(key);

        if (query == null) return def;

        try {
            // Non-numeric or out-of-range text, such as "1.5" or a 20-digit number, is caught and
            // gives def.
            return Long.parseLong(query);
        } catch (Throwable ex) {
            return def;
        }
    }

    public static int getQueryI(
            final Uri uri,
            final String key,
            final int def
    ) {
        final String query = uri.getQueryParameter(key);

        if (query == null) return def;

        try {
            return Integer.parseInt(query);
        } catch (Throwable ex) {
            return def;
        }
    }

    public static boolean getQueryB(
            final Uri uri,
            final String key,
            final boolean def
    ) {
        final String query = uri.getQueryParameter(key);

        if (query == null) return def;

        try {
            // parseBoolean never throws: any text other than "true", in any case, gives false
            // rather than def.
            return Boolean.parseBoolean(query);
        } catch (Throwable ex) {
            return def;
        }
    }
}
