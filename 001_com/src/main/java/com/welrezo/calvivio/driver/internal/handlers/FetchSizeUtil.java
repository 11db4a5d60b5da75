package com.welrezo.calvivio.driver.internal.handlers;

public class FetchSizeUtil {
    /**
     * Returns the size unchanged; zero and negative sizes are rejected, except -1, which stands for
     * an unlimited fetch size.
     */
    public static long assertValidFetchSize(long size) {
        // For example, 0 and -5 throw, while -1 and 100 are returned as is.
        if (size <= 0 && size != -1) {
            throw new IllegalArgumentException(String.format(
                    "The record fetch size may not be 0 or negative. Illegal record fetch size: %s.", size));
        }
        return size;
    }
}
