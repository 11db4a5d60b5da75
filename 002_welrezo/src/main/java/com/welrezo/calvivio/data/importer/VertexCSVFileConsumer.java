package com.welrezo.calvivio.data.importer;

import com.welrezo.calvivio.data.common.CSVRecordPack;

/**
 * Vertex file consumer. Each file needs to be processed separately.
 *
 */

public class VertexCSVFileConsumer implements Runnable {

    /**
     * Name of vertex data type, specified by the corresponding file
     */
    private String vertexTypeName;
    /**
     * CSV file consumer
     */
    private CSVFileConsumer csvFileConsumer;
    /**
     * Large data block cache queue
     */
    BlockingCacheQueue<CSVRecordPack> blockingCacheQueue;

    /**
     * The queue given here is the same one passed to the inner consumer, so readers of the getter
     * see what this file produces.
     */
    public VertexCSVFileConsumer(BlockingCacheQueue<CSVRecordPack> blockingCacheQueue, String vertexTypeName, String filePath, boolean skipHeader, char dataSplit, int batchSize) {
        this.blockingCacheQueue = blockingCacheQueue;
        this.vertexTypeName = vertexTypeName;
        this.csvFileConsumer = new CSVFileConsumer(blockingCacheQueue, filePath, skipHeader, dataSplit, batchSize);
    }

    @Override
    public void run() {
        // Runs synchronously on the calling thread, filling the shared queue with record packs
        // tagged by this vertex type.
        csvFileConsumer.handleVertexCSVFile(vertexTypeName);
    }

    BlockingCacheQueue<CSVRecordPack> getCSVRecordPackQueue() {
        return blockingCacheQueue;
    }
}
