package com.welrezo.calvivio.api.dto;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The columns and rows one statement returned.
 */
@Data
@NoArgsConstructor
public class QueryResult {
    private List<String> columns;
    /**
     * Each row holds one value per entry in columns, in the same order.
     */
    private List<ResultRow> rows;
}
