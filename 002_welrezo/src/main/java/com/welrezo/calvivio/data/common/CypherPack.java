/*
 * Holds the Cypher statements generated for one CSV record batch alongside that batch, with Lombok
 * supplying accessors, equality and toString.
 */
package com.welrezo.calvivio.data.common;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Cypher 语句及其对应的 CSV 记录包.
 */
@Data
@ToString
@EqualsAndHashCode
@Getter
@Setter
public class CypherPack {
  private List<String> cypherStmts;
  private long numOfCsv;
  private CSVRecordPack csvRecordPack;

  public CypherPack(List<String> stmts, CSVRecordPack csvRecordPack) {
    this.cypherStmts = stmts;
    this.csvRecordPack = csvRecordPack;
    // Counts the batch's records once at construction, so the pack must not be null.
    numOfCsv = this.csvRecordPack.getCsvRecordList().size();
  }

  /**
   * Ends every statement with a semicolon, e.g. A and B give "A;B;".
   */
  public String getDebugStmt() {
    StringBuilder sb = new StringBuilder();
    for (String stmt : cypherStmts) {
      sb.append(stmt);
      sb.append(';');
    }
    return sb.toString();
  }
}
