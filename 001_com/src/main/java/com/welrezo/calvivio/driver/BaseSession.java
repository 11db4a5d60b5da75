/*
 * Common base for sessions that adds nothing beyond AutoCloseable, so sessions fit
 * try-with-resources.
 */
package com.welrezo.calvivio.driver;

public interface BaseSession extends AutoCloseable {
}
