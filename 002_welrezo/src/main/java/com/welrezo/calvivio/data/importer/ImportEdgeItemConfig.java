package com.welrezo.calvivio.data.importer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Import the configuration of the edge item.
 * Only one id column is supported. This column is used as the key field for edge attribute updating.
 * The ts field can be specified when updating edge attribute values.
 * Mapping field can be specified between file column name and attribute field name.
 *
 */
@Data
public class ImportEdgeItemConfig implements ImportItemConfig {
    /**
     * The data file path
     */
    protected String filePath;
    /**
     * Source vertex data type name
     */
    private String sourceVertexTypeName;
    /**
     * Key fields of source vertex
     */
    private List<Integer> sourceVertexColumnIndexes;
    /**
     * Target vertex data type name
     */
    private String targetVertexTypeName;
    /**
     * Key fields of target vertex
     */
    private List<Integer> targetVertexColumnIndexes;
    /**
     * Edge data type name
     */
    private String edgeTypeName;
    /**
     * Data file key field index
     */
    private int primaryKeyColumnIdx;
    /**
     * Time series field index
     */
    private int tsColumnIdx;
    /**
     * Time series field type
     */
    private boolean isDateType = false;
    /**
     * Properties name mapping
     */
    protected Map<String, Integer> propertyNameMapping;

    /**
     * Column index lists for source and target vertices are not set here and remain null until
     * assigned.
     */
    public ImportEdgeItemConfig(String filePath, String sourceVertexTypeName, String targetVertexTypeName, String edgeTypeName) {
        this.filePath = filePath;
        this.sourceVertexTypeName = sourceVertexTypeName;
        this.targetVertexTypeName = targetVertexTypeName;
        this.edgeTypeName = edgeTypeName;
        // Defaults to column 0 as the edge key, so a file whose key sits elsewhere must override
        // this after construction.
        this.primaryKeyColumnIdx = 0;
        // A value of -1 means no ts column is configured; any non-negative value is read as a
        // column index.
        this.tsColumnIdx = -1;
        // Starts empty rather than null, so callers can add mappings without a null check.
        this.propertyNameMapping = new HashMap<>();
    }

    @Override
    public ImportItemType getConfigType() {
        return ImportItemType.EDGE;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }
}
