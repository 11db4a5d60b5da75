package com.welrezo.calvivio.data.importer;

/**
 * Import configuration item interface.
 * Import configuration includes vertex import configuration and edge import configuration.
 *
 */
public interface ImportItemConfig {
    /**
     * get file path
     *
     * @return the file path
     */
    String getFilePath();

    /**
     * get config type. Vertex or Edge.
     *
     * @return the import item type
     */
    ImportItemType getConfigType();
}
