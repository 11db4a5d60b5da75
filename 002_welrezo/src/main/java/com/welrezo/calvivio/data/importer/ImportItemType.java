package com.welrezo.calvivio.data.importer;

/**
 * Import configuration item type.
 *
 */
public enum ImportItemType {
    /**
     * It indicates that the type is vertex import configuration.
     */
    VERTEX,

    /**
     * It indicates that the type is edge import configuration.
     */
    EDGE
}
