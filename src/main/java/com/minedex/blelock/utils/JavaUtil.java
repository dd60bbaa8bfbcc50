package com.minedex.blelock.utils;

import java.util.Collection;

/**
 * Null-safe helpers for plain Java values.
 */
public final class JavaUtil {

    private JavaUtil() {
    }

    /**
     * True when both are null or a.equals(b).
     */
    public static boolean equals(Object a, Object b) {
        // a == b covers two nulls and the same instance. Otherwise the result follows a's equals.
        return (a == b) || (a != null && a.equals(b));
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        // A string of only spaces is not empty.
        return str == null || str.length() == 0;
    }

    /**
     * True for null or a collection with no elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
