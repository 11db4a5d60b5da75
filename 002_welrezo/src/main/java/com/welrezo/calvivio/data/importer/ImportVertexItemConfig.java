package com.welrezo.calvivio.data.importer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Import the configuration of the vertex item.
 * Multiple id columns are supported. These columns serve as key fields for vertex updates.
 * ts field cannot be specified when updating the vertex attribute value.
 * Mapping field can be specified between file column name and attribute field name.
 *
 */
@Data
public class ImportVertexItemConfig implements ImportItemConfig {
    /**
     * The data file path
     */
    protected String filePath;
    /**
     * Vertex type name
     */
    private String vertexTypeName;
    /**
     * Primary key field indexes. Multiple fields are supported.
     */
    private List<Integer> primaryKeyColumnIndexes;
    /**
     * Properties name mapping
     */
    protected Map<String, Integer> propertyNameMapping;

    /**
     * The key list is mutable and shared through the generated getter, so changes made by callers
     * affect this config.
     */
    public ImportVertexItemConfig(String filePath, String vertexTypeName) {
        this.filePath = filePath;
        this.vertexTypeName = vertexTypeName;
        this.primaryKeyColumnIndexes = new ArrayList<>();
        // Defaults the key to the first column; replacing it needs a new list or a clear first,
        // since adding only appends a second key column.
        this.primaryKeyColumnIndexes.add(0);
        this.propertyNameMapping = new HashMap<>();
    }

    @Override
    public ImportItemType getConfigType() {
        return ImportItemType.VERTEX;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }
}
