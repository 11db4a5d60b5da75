/*
 * Bundles the parsed CSV records from one file with the delimiter and column names needed to read
 * them, tagged as vertex or edge data by whichever constructor built it.
 */
package com.welrezo.calvivio.data.common;

import lombok.Data;

import java.util.List;

@Data
public class CSVRecordPack {
    private int type; // 0: vertex, 1: edge
    private String filePath;
    private String vertexName;
    private String srcVertexName;
    private String dstVertexName;
    private String edgeName;
    /**
     * The constructors store the given list as is, without copying it.
     */
    private List<CSVRecord> csvRecordList;
    private String[] columns;
    private char dataSplit;

    public CSVRecordPack(String filePath, char dataSplit, String[] columns, String vertexName, List<CSVRecord> csvRecordList) {
        // In the vertex form, srcVertexName, dstVertexName and edgeName stay null.
        this.type = Constants.ElementType.Vertex;
        this.filePath = filePath;
        this.dataSplit = dataSplit;
        this.columns = columns;
        this.vertexName = vertexName;
        this.csvRecordList = csvRecordList;
    }

    public CSVRecordPack(String filePath, char dataSplit, String[] columns, String srcVertexName, String dstVertexName,
                         String edgeName, List<CSVRecord> csvRecordList) {
        // In the edge form, vertexName stays null, so type tells which name fields are set.
        this.type = Constants.ElementType.Edge;
        this.filePath = filePath;
        this.dataSplit = dataSplit;
        this.columns = columns;
        this.srcVertexName = srcVertexName;
        this.dstVertexName = dstVertexName;
        this.edgeName = edgeName;
        this.csvRecordList = csvRecordList;
    }
}
