/*
 * Holds the settings for exporting a graph: server address and credentials, the graph name, the
 * target data folder, the column separator for CSV files, and which vertex and edge types to
 * export with which properties. Callers obtain an instance through builder(), set values with the
 * chained setters, and finish with build(), which checks the required fields before handing the
 * config back. The nested vertex and edge types are plain Lombok data holders that the builder
 * receives as lists.
 */
package com.welrezo.calvivio.data.utils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
public class PlatformExportConfig {
    /**
     * The server url to access.
     */
    private String serverAddress;

    /**
     * The username to access the server
     */
    private String userName;

    /**
     * The password to access the server
     */
    private String password;
    /**
     * The export graph name
     */
    private String graphName = "";
    /**
     * The export config for vertex
     */
    private List<ExportConfigVertex> vertexes;
    /**
     * The export config for edge
     */
    private List<ExportConfigEdge> edges;
    /**
     * The data folder.
     */
    private String dataFolder;
    /**
     * The split char, which split the columns in the csv file.
     */
    private char dataSplitChar = '|';

    private PlatformExportConfig() {

    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The builder creates one instance up front and each setter writes straight into it, so
         * build() returns that same object and further builder calls change a config already
         * returned.
         */
        PlatformExportConfig exportConfig = new PlatformExportConfig();

        public PlatformExportConfig.Builder setGraphName(String graphName) {
            exportConfig.setGraphName(graphName);
            return this;
        }

        public PlatformExportConfig.Builder setServerAddress(String serverAddress) {
            exportConfig.setServerAddress(serverAddress);
            return this;
        }

        public PlatformExportConfig.Builder setUserName(String userName) {
            exportConfig.setUserName(userName);
            return this;
        }

        public PlatformExportConfig.Builder setPassword(String password) {
            exportConfig.setPassword(password);
            return this;
        }

        public PlatformExportConfig.Builder setDataFolder(String dataFolder) {
            exportConfig.setDataFolder(dataFolder);
            return this;
        }

        public PlatformExportConfig.Builder setSplitChar(char splitChar) {
            exportConfig.setDataSplitChar(splitChar);
            return this;
        }

        public PlatformExportConfig.Builder setExportVertexes(List<PlatformExportConfig.ExportConfigVertex> vertexes) {
            exportConfig.setVertexes(vertexes);
            return this;
        }

        public PlatformExportConfig.Builder setExportEdges(List<PlatformExportConfig.ExportConfigEdge> edges) {
            exportConfig.setEdges(edges);
            return this;
        }

        /**
         * serverAddress, userName and password are only checked for null, so empty strings pass.
         * graphName starts as "" and fails unless set to a non-empty value, and dataFolder must be
         * neither null nor empty. Vertex and edge lists are not checked and may stay null, and the
         * split char keeps '|' unless set.
         */
        public PlatformExportConfig build() {
            if (exportConfig.serverAddress == null) {
                throw new RuntimeException("serverAddress is missing");
            }
            if (exportConfig.userName == null) {
                throw new RuntimeException("username is missing");
            }
            if (exportConfig.password == null) {
                throw new RuntimeException("password is missing");
            }

            if (exportConfig.getGraphName().isEmpty()) {
                throw new RuntimeException("GraphName is missing");
            }

            if (exportConfig.getDataFolder() == null || exportConfig.getDataFolder().isEmpty()) {
                throw new RuntimeException("Datafolder is missing");
            }
            return exportConfig;
        }

    }

    /**
     * Names one vertex type to export and the property names to write for it; Lombok supplies the
     * constructors, accessors and its own builder.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @lombok.Builder
    public static class ExportConfigVertex {
        private String name;
        private List<String> properties;
    }


    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @lombok.Builder
    public static class ExportConfigEdge {
        /**
         * An edge type is described by its source vertex name, its own name and its destination
         * vertex name, plus the properties to export.
         */
        private String srcVertexName;
        private String dstVertexName;
        private String name;
        private List<String> properties;

        /**
         * Joins source, edge and destination names with dots, for example "person", "knows" and
         * "city" give "person.knows.city".
         */
        public String getEdgeKeyName() {
            return srcVertexName + "." + name + "." + dstVertexName;
        }
    }
}
