/*
 * Runs a request's statements against the graph database and shapes the output into a
 * QueryResponse. Each call builds a new driver from the shared ServerConfig addresses and the
 * caller's credentials, opens one session on the named database and runs the statements in list
 * order. It then closes the session and the driver in that order, in finally blocks.
 */
package com.welrezo.calvivio.api.service;

import com.welrezo.calvivio.api.ServerConfig;
import com.welrezo.calvivio.api.dto.QueryResponse;
import com.welrezo.calvivio.api.dto.QueryResult;
import com.welrezo.calvivio.api.dto.ResultRow;
import com.welrezo.calvivio.api.dto.Statement;
import com.welrezo.calvivio.driver.AuthTokens;
import com.welrezo.calvivio.driver.Driver;
import com.welrezo.calvivio.driver.GraphDatabase;
import com.welrezo.calvivio.driver.Result;
import com.welrezo.calvivio.driver.Session;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class QueryService {
    public QueryResponse query(String userName, String password, String database, List<Statement> statements) throws Exception{
        ServerConfig config = ServerConfig.getInstance();
        // Credentials come from each request, so no driver is shared between calls.
        Driver driver = GraphDatabase.driver(config.getAddresses(), AuthTokens.basic(userName, password));
        try {
            Session session = driver.session(database);
            try {
                QueryResponse queryResponse = new QueryResponse();

                // The first exception from any statement leaves the loop and is thrown to the
                // caller, and the results already gathered are discarded.
                for (Statement statement : statements) {
                    QueryResult queryResult = new QueryResult();
                    Result result = session.run(statement.getStatement());
                    queryResult.setColumns(result.keys());

                    List<ResultRow> rows = new ArrayList<>();
                    queryResult.setRows(rows);

                    // list() reads every record into memory before rows are built, so each record
                    // becomes one row of values in column order.
                    result.list().forEach(record -> {
                        ResultRow resultRow = new ResultRow();
                        resultRow.setValues(record.values());
                        rows.add(resultRow);
                    });

                    queryResponse.addQueryResult(queryResult);
                }

                return queryResponse;
            } finally {
                // The session is closed before the driver in the outer finally, including when a
                // statement throws.
                session.close();
            }
        } finally {
            driver.close();
        }
    }
}
