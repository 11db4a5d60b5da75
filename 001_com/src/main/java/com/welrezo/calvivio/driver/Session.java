package com.welrezo.calvivio.driver;

import java.nio.charset.Charset;

/**
 * A Session in which query statements are executed.
 */
public interface Session extends BaseSession {

    /**
     * Execute a query statement.
     *
     * @param query   the query statement.
     * @return result stream.
     */
    Result run(String query) throws Exception;
    /**
     * Asynchronous and byte-array forms; the charset decodes the query bytes.
     */
    Result runAsync(String query) throws Exception;
    Result run(byte[] query, Charset charset) throws Exception;
    Result runAsync(byte[] query, Charset charset) throws Exception;

    @Override
    void close();
}
