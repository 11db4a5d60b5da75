package com.welrezo.calvivio.api.dto;

import com.welrezo.calvivio.driver.Value;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The values of one record, in column order.
 */
@Data
@NoArgsConstructor
public class ResultRow {
    /**
     * Written as the "values" array of each row in the response body.
     */
    private List<Value> values;
}
