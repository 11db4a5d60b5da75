package com.welrezo.calvivio.api.dto;

import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.value.StringValue;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Query Response body for URI "/db/{db}/tx/commit".
 * Example:
 * {
 * "results": [
 * {
 * "columns": [
 * "memberNode"
 * ],
 * "rows": [
 * {
 * "values": [
 * {
 * "__isNode__": true,
 * "identity": 2,
 * "labels": [
 * "Member"
 * ],
 * "properties": {
 * "name": "Alice",
 * "id": 2
 * }
 * }
 * ]
 * }
 * ]
 * },
 * {
 * "columns": [
 * "teamNode"
 * ],
 * "rows": [
 * {
 * "values": [
 * {
 * "__isNode__": true,
 * "identity": 3,
 * "labels": [
 * "Team"
 * ],
 * "properties": {
 * "name": "Arsenal",
 * "id": 3
 * }
 * }
 * ]
 * }
 * ]
 * }
 * ]
 * }
 */
@Data
public class QueryResponse {
    private List<QueryResult> results = new ArrayList<>();

    /**
     * Results are appended in call order, matching the order of the request statements.
     */
    public void addQueryResult(QueryResult queryResult) {
        results.add(queryResult);
    }

    /**
     * Builds a response with one result whose single column is "error" and whose single row holds
     * the message, so clients read it like a normal result.
     */
    public static QueryResponse generateErrorResponse(String errorMessage) {
        QueryResponse queryResponse = new QueryResponse();
        QueryResult queryResult = new QueryResult();

        List<String> columns = new ArrayList<>();
        columns.add("error");
        queryResult.setColumns(columns);

        List<ResultRow> rows = new ArrayList<>();
        ResultRow resultRow = new ResultRow();
        List<Value> values = new ArrayList<>();

        // A null message, as some exceptions carry, throws here; bytes use the platform default
        // charset.
        values.add(new StringValue(ByteString.copyFrom(errorMessage.getBytes())));
        resultRow.setValues(values);
        rows.add(resultRow);

        queryResult.setRows(rows);

        queryResponse.addQueryResult(queryResult);
        return queryResponse;
    }
}
