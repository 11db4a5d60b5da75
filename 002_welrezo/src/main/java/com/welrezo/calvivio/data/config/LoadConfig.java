/*
 * Holds the settings for loading one CSV file into a graph as either vertices or edges, filled
 * through a nested fluent Builder that writes into a private instance and checks it in build().
 * Lombok generates the getters, setters and toString that the Builder relies on. The int codes
 * stored in configType and actionType come from the nested ConfigType and ActionType classes.
 * build() first requires a graph name and a file path, then the type names that the chosen config
 * type needs.
 */
package com.welrezo.calvivio.data.config;

import com.welrezo.calvivio.data.common.Constants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class LoadConfig {
    private String graphName = "";

    private String filePath = "";

    private String vertexType = "";

    private String srcVertexType = "";

    private String dstVertexType = "";

    private String edgeType = "";

    /**
     * Maps a property name to a CSV column index; being a ConcurrentHashMap, it throws
     * NullPointerException on a null key or value.
     */
    Map<String, Integer> selectedColumnsMap = new ConcurrentHashMap<>();

    private int batchSize = 1;

    private boolean stopWhenFailed = true;

    private boolean skipCSVHeader = true;

    /**
     * With these defaults, an edge row takes its source vertex from column 0 and its target vertex
     * from column 1.
     */
    private int srcVertexColumnId = 0;

    private int dstVertexColumnId = 1;

    /**
     * Stays at Constants.INVALID_COLUMN_IDX unless setTsColumnIdx is called.
     */
    private int tsColumnIdx = Constants.INVALID_COLUMN_IDX;

    private String errorFilePath = "_load_error_file_path.txt";

    /**
     * Starts as VERTEX, so a builder that never calls setLoadEdgeType is checked and built as a
     * vertex load.
     */
    private int configType = ConfigType.VERTEX;

    private int actionType = ActionType.INSERT;

    /**
     * Private, so instances come only from builder().
     */
    private LoadConfig() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Each Builder owns one instance and mutates it in place; build() returns that same
         * object, so setters called after build() still change the returned config.
         */
        LoadConfig loadConfig = new LoadConfig();

        public Builder setLoadVertexType() {
            loadConfig.setConfigType(ConfigType.VERTEX);
            return this;
        }

        public Builder setLoadEdgeType() {
            loadConfig.setConfigType(ConfigType.EDGE);
            return this;
        }

        public Builder setFilePath(String filePath) {
            loadConfig.setFilePath(filePath);
            return this;
        }

        public Builder setGraphName(String graphName) {
            loadConfig.setGraphName(graphName);
            return this;
        }

        public Builder setVertexType(String vertexType) {
            loadConfig.setVertexType(vertexType);
            return this;
        }

        public Builder setSrcVertexType(String srcVertexType) {
            loadConfig.setSrcVertexType(srcVertexType);
            return this;
        }

        public Builder setSrcVertexColumnIdx(int idx) {
            loadConfig.setSrcVertexColumnId(idx);
            return this;
        }

        public Builder setDstVertexType(String dstVertexType) {
            loadConfig.setDstVertexType(dstVertexType);
            return this;
        }

        public Builder setDstVertexColumnIdx(int idx) {
            loadConfig.setDstVertexColumnId(idx);
            return this;
        }

        public Builder setEdgeType(String edgeType) {
            loadConfig.setEdgeType(edgeType);
            return this;
        }

        public Builder setStopWhenFailed(boolean val) {
            loadConfig.setStopWhenFailed(val);
            return this;
        }

        public Builder setSkipCSVHeader(boolean val) {
            loadConfig.setSkipCSVHeader(val);
            return this;
        }

        /**
         * Adding the same property name twice keeps the later index.
         */
        public Builder addPropertyToCSVColumnMap(String propertyName, int idx) {
            loadConfig.getSelectedColumnsMap().put(propertyName, idx);
            return this;
        }

        public Builder setErrorFilePath(String errorFilePath) {
            loadConfig.setErrorFilePath(errorFilePath);
            return this;
        }

        public Builder setBatchSize(int batchSize) {
            loadConfig.setBatchSize(batchSize);
            return this;
        }

        public Builder setTsColumnIdx(int tsColumnIdx) {
            loadConfig.setTsColumnIdx(tsColumnIdx);
            return this;
        }

        public Builder setActionAsInsert() {
            loadConfig.setActionType(ActionType.INSERT);
            return this;
        }

        public Builder setActionAsUpsert() {
            loadConfig.setActionType(ActionType.UPSERT);
            return this;
        }

        /**
         * Merges into the existing map rather than replacing it, so entries added earlier through
         * addPropertyToCSVColumnMap survive unless the same key appears here.
         */
        public Builder setSelectedColumnsMap(Map<String, Integer> selectedColumnsMap) {

            for (String key : selectedColumnsMap.keySet()) {
                loadConfig.getSelectedColumnsMap().put(key, selectedColumnsMap.get(key));
            }

            return this;
        }

        /**
         * Fields left at their empty-string defaults fail here with a RuntimeException; a field
         * set to null fails with NullPointerException from isEmpty instead.
         */
        public LoadConfig build() {

            if (loadConfig.getGraphName().isEmpty()) {
                throw new RuntimeException("GraphName is missing");
            }

            if (loadConfig.getFilePath().isEmpty()) {
                throw new RuntimeException("CSV file path is missing");
            }

            // Any configType other than VERTEX, for example EDGE (1), takes the edge branch and
            // needs source, target and edge types.
            if (loadConfig.configType == ConfigType.VERTEX) {
                // 加载类型是VERTEX

                if (loadConfig.getVertexType().isEmpty()) {
                    throw new RuntimeException("Vertex type is missing when load vertex");
                }
            } else {
                //加载类型是EDGE
                if (loadConfig.getSrcVertexType().isEmpty()) {
                    throw new RuntimeException("Source vertex type is missing when load edge");
                }

                if (loadConfig.getDstVertexType().isEmpty()) {
                    throw new RuntimeException("Target vertex type is missing when load edge");
                }

                if (loadConfig.getEdgeType().isEmpty()) {
                    throw new RuntimeException("Edge type is missing when load edge");
                }
            }
            return loadConfig;
        }
    }

    /**
     * The codes are compared with ==, so configType must hold one of these exact values.
     */
    public static class ConfigType {
        public static int VERTEX = 0;
        public static int EDGE = 1;
    }

    /**
     * Builder methods exist only for INSERT and UPSERT; any other code must reach actionType
     * through the Lombok setter.
     */
    public static class ActionType {
        public static int INSERT = 0;

        public static int UPSERT = 1;

        public static int MERGE = 2;
    }
}
