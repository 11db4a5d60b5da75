/*
 * Two access modes, READ and WRITE, that a caller can name.
 */
package com.welrezo.calvivio.driver;

public enum AccessMode {
    READ,
    WRITE;
}
