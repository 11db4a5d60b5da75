/*
 * Holds one query text and its parameter map, as one entry in a request's statements list.
 */
package com.welrezo.calvivio.api.dto;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Statement {
    String statement;
    Map<String, Object> parameters;
}
