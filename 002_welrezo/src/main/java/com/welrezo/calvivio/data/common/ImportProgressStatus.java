/*
 * Tracks overall import state as a status string set by start, finish and fail, plus vertex and
 * edge progress counters that start at zero.
 */
package com.welrezo.calvivio.data.common;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 记录整体的进度.
 */
@Data
@ToString
@EqualsAndHashCode
@Setter
@Getter
public class ImportProgressStatus {
  private String status = "NOT START";
  private long vertexProgress = 0;
  private long edgeProgress = 0;

  public void start() {
    status = "RUNNING";
  }

  public void finish() {
    status = "FINISHED";
  }

  public void fail() {
    status = "FAILED";
  }

  /**
   * Replaces the stored count rather than adding to it.
   */
  public void updateVertexProgress(int val) {
    vertexProgress = val;
  }

  public void updateEdgeProgress(int val) {
    edgeProgress = val;
  }
}
