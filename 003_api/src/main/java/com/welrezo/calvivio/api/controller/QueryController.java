/*
 * Exposes two POST endpoints that take an Authorization header holding Base64 of "user:password",
 * decode it into a name and a password, and pass them with the statement list to QueryService. One
 * endpoint takes the database name from the path and the other passes an empty name. A header that
 * cannot be decoded or split into exactly two parts gives HTTP 401. A failure inside the query
 * does not change the status: it comes back as a normal response body holding the error message.
 */
package com.welrezo.calvivio.api.controller;

import com.welrezo.calvivio.api.dto.QueryRequest;
import com.welrezo.calvivio.api.dto.QueryResponse;
import com.welrezo.calvivio.api.service.QueryService;

import java.util.Base64;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping(value = "/")
public class QueryController {
    @Autowired
    private QueryService queryService;

    @PostMapping(value = "/db/{db}/tx/commit",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    QueryResponse queryAndCommit(@RequestHeader("Authorization") String authorization,
                                        @PathVariable String db,
                                        @RequestBody QueryRequest queryRequest) {
        String[] authParams;
        try {
            // The whole header value is decoded, so it must be bare Base64; a value such as "Basic
            // dXNlcjpwdw==" contains a space, fails to decode and leads to the 401 below.
            String decodedAuth = new String(Base64.getDecoder().decode(authorization));
            authParams = decodedAuth.split(":");

        } catch (Exception e) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, "Invalid token");
        }

        // A password containing ':' splits into more than two parts and is rejected; so is an
        // empty password, since split drops the trailing "" of "user:", while ":pw" gives two parts.
        if (authParams.length != 2) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, "Invalid token");
        }

        try {
            // Index 0 is the user name and index 1 the password, in the order they appeared around
            // the colon.
            return queryService.query(authParams[0], authParams[1], db, queryRequest.getStatements());
        } catch (Exception e) {
            // Any exception from the query becomes one result with a single "error" column and the
            // message as its only row. Because that body is returned normally, the HTTP status
            // stays successful.
            return QueryResponse.generateErrorResponse(e.getMessage());
        }
    }

    @PostMapping(value = "/tx/commit",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    QueryResponse queryAndCommitWithoutGraph(@RequestHeader("Authorization") String authorization,
                                             @RequestBody QueryRequest queryRequest) {
        String[] authParams;
        try {
            String decodedAuth = new String(Base64.getDecoder().decode(authorization));
            authParams = decodedAuth.split(":");

        } catch (Exception e) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, "Invalid token");
        }

        if (authParams.length != 2) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, "Invalid token");
        }

        try {
            // This differs from queryAndCommit only in passing an empty string as the database
            // name.
            return queryService.query(authParams[0], authParams[1], "", queryRequest.getStatements());
        } catch (Exception e) {
            return QueryResponse.generateErrorResponse(e.getMessage());
        }
    }
}
