/*
 * Builds a query request from graph id, statement text, session id and the number of results
 * wanted, leaving every other field at its default.
 */
package com.welrezo.calvivio.driver.internal.grpcutils;

import query.Query;

public class QueryServiceUtil {

    public static Query.ClientRequest generateClientRequest(int graphId, String query, long sessionId, long numResult) {
        Query.ClientRequest.Builder requestBuilder = Query.ClientRequest.newBuilder()
            .setGraphId(graphId)
            .setQuery(query)
            .setSessionId(sessionId)
            .setNumberResult(numResult);
        return requestBuilder.build();
    }

}
