/*
 * Runs the reading of one edge file as a thread task. run passes the stored source, destination
 * and edge type names to a CSVFileConsumer, which pushes packs of accepted rows into the queue
 * given here.
 */
package com.welrezo.calvivio.data.importer;

import com.welrezo.calvivio.data.common.CSVRecordPack;

public class EdgeCSVFileConsumer implements Runnable{
    private String srcVertexTypeName;

    private String dstVertexTypeName;

    private String edgeTypeName;

    private CSVFileConsumer csvFileConsumer;

    BlockingCacheQueue<CSVRecordPack> blockingCacheQueue;
    public EdgeCSVFileConsumer(BlockingCacheQueue<CSVRecordPack>  blockingCacheQueue, String srcVertexTypeName, String dstVertexTypeName, String edgeTypeName, String filePath, boolean skipHeader, char dataSplit, int batchSize) {
        this.blockingCacheQueue = blockingCacheQueue;
        this.srcVertexTypeName = srcVertexTypeName;
        this.dstVertexTypeName = dstVertexTypeName;
        this.edgeTypeName = edgeTypeName;
        // The inner reader gets the same queue, so getCSVRecordPackQueue returns the queue the
        // packs land in.
        this.csvFileConsumer = new CSVFileConsumer(blockingCacheQueue, filePath, skipHeader, dataSplit, batchSize);
    }

    @Override
    public void run(){
        this.csvFileConsumer.handleEdgeCSVFile(srcVertexTypeName, dstVertexTypeName, edgeTypeName);
    }

    BlockingCacheQueue<CSVRecordPack> getCSVRecordPackQueue(){
        return this.blockingCacheQueue;
    }


}
