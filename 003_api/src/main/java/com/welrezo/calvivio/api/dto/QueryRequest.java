package com.welrezo.calvivio.api.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 *  Query Request body for URI "/db/{db}/tx/commit".
 *  Example:
 *  {
 *      "statements": [
 *          {
 *              "statement": "CREATE (memberNode:Member {id: $id, name: $name}) RETURN memberNode",
 *              "parameters": {
 *                  "id": 2,
 *                  "name": "Alice"
 *              }
 *          },
 *          {
 *              "statement": "CREATE (teamNode:Team {id: $id, name: $name}) RETURN teamNode",
 *              "parameters": {
 *                  "id": 3,
 *                  "name": "Arsenal"
 *              }
 *          }
 *      ]
 *  }
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QueryRequest {
    /**
     * Each statement produces one result in the response, in the same order.
     */
    List<Statement> statements;

}
