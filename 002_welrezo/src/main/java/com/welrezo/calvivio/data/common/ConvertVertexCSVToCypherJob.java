/*
 * Turns a batch of parsed CSV rows for one vertex type into a single Cypher INSERT statement made
 * of vertex literals. The constructor loads the vertex schema through SchemaCache, records the
 * primary-key property, and picks a column layout: header-driven when the import mapping has no
 * entry or no property columns for the type, otherwise the mapping's explicit column-to-property
 * pairs. It also opens a per-type error log. constructCypher formats each row's values against the
 * schema property types and appends an OVERWRITE clause chosen by the load action type or
 * edge-first mode.
 */
package com.welrezo.calvivio.data.common;

import com.welrezo.calvivio.data.config.ImportExportConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.importer.ImportVertexItemConfig;
import com.welrezo.calvivio.data.status.StatusMonitor;
import com.welrezo.calvivio.data.utils.CypherDataQueue;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.internal.value.PropertyValue;
import com.welrezo.calvivio.driver.internal.value.VertexSchemaValue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 转换顶点的 CSV 数据到Cypher 数据.
 */
public class ConvertVertexCSVToCypherJob {
  private static final Logger logger = LoggerFactory.getLogger(ConvertVertexCSVToCypherJob.class);
  private boolean useCustomizedHeader;
  private String vertexType;
  StatusMonitor statusMonitor = null;
  private Session session;
  private String primaryKeyPropertyName = ""; // 只允许单一主键
  /**
   * Schema properties keyed by name; columns whose header or mapped name is not a key here are
   * dropped, and the matched PropertyValue drives value formatting.
   */
  private final Map<String, PropertyValue> vertexProperties;
  private final SchemaCache schemaCache;
  private long start;
  private ImportExportConfig importExportConfig;

  /**
   * selectedColumns and selectedColumnNames are parallel: entry i pairs a CSV column index with
   * the property it fills, in the mapping's key iteration order.
   */
  private int[] selectedColumns;
  private String[] selectedColumnNames;
  private boolean stopWhenFailed;
  private CountDownLatch countDownLatch;
  private BufferedWriter errorFileBufferedWriter;
  private char dataSplit;
  AtomicInteger numOfLinesProcessed;
  private AtomicBoolean jobFailed;
  /**
   * One index means a single key column formatted by the key property's type; several mean a
   * composite key whose column texts are joined into one quoted string.
   */
  private List<Integer> primaryKeyColumnIndexes;
  private boolean existsPrimaryKeySet;
  private int loadDataActionType = LoadConfig.ActionType.INSERT;
  private boolean csvHeaderCreated;
  private CypherDataQueue cypherDataQueue = CypherDataQueue.getInstance();

  /**
   * Creates a conversion job for the given vertex type.
   *
   * @param session the session used to look up the vertex schema
   * @param vertexType the vertex type name
   * @throws Exception if the vertex schema cannot be retrieved
   */
  public ConvertVertexCSVToCypherJob(
          Session session, ImportExportConfig importExportConfig, String vertexType, CountDownLatch countDownLatch)
          throws Exception {
    this.statusMonitor = StatusMonitor.getInstance();
    this.numOfLinesProcessed = new AtomicInteger(0);
    this.importExportConfig = importExportConfig;
    this.start = System.currentTimeMillis();
    dataSplit = this.importExportConfig.getCsvConfig().getDataSplit();
    this.vertexType = vertexType;
    this.session = session;
    schemaCache = SchemaCache.getInstance();
    vertexProperties = new HashMap<>();
    VertexSchemaValue vertexSchemaValue = schemaCache.getVertexSchemaByName(session, this.vertexType);
    if (vertexSchemaValue == null) {
      // A null schema ends construction with an exception naming the missing type.
      throw new RuntimeException(String.format("Vertex type %s is missing", this.vertexType));
    }
    // If more than one property is flagged as primary key, the last one seen wins.
    for (PropertyValue propertyValue : vertexSchemaValue.getProperties()) {
      if (propertyValue.isPrimaryKey()) {
        this.primaryKeyPropertyName = propertyValue.getPropertyName();
      }
      this.vertexProperties.put(propertyValue.getPropertyName(), propertyValue);
    }
    stopWhenFailed = this.importExportConfig.isStopWhenInsertFailed();

    if (this.importExportConfig.getVertexImportMapping().containsKey(vertexType)) {
      ImportVertexItemConfig importVertexItemConfig = this.importExportConfig.getVertexImportMapping()
              .get(vertexType);
      primaryKeyColumnIndexes = importVertexItemConfig.getPrimaryKeyColumnIndexes();
      int totalProperties = importVertexItemConfig.getPropertyNameMapping().size();
      this.selectedColumns = new int[totalProperties];
      this.selectedColumnNames = new String[totalProperties];
      int idx = 0;
      for (String propertyName : importVertexItemConfig.getPropertyNameMapping().keySet()) {
        this.selectedColumnNames[idx] = propertyName;
        this.selectedColumns[idx] = importVertexItemConfig.getPropertyNameMapping().get(propertyName);
        ++idx;
      }
      // An entry with an empty property mapping falls back to header mode while keeping its
      // configured key columns.
      this.useCustomizedHeader = this.selectedColumns.length != 0;
    } else {
      // Without a mapping entry the key comes from column 0, or column 1 when the first header is
      // _oid.
      primaryKeyColumnIndexes = new ArrayList<>();
      primaryKeyColumnIndexes.add(0);
      this.selectedColumnNames = new String[0];
      this.selectedColumns = new int[0];
      this.useCustomizedHeader = false;
    }

    // FileWriter without append truncates any earlier log for this type; failures to create the
    // folder or open the file are only printed, leaving the writer null in the latter case.
    String errorFile = String.format("%s/%s.log", this.importExportConfig.getImportErrorFolder(), vertexType);
    try {
      File errorFolder = new File(new File(this.importExportConfig.getImportErrorFolder()).getCanonicalPath());
      if (!errorFolder.exists()) {
        errorFolder.mkdirs();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    try {
      errorFileBufferedWriter = new BufferedWriter(new FileWriter(errorFile));
    } catch (IOException e) {
      e.printStackTrace();
    }
    this.countDownLatch = countDownLatch;
    this.jobFailed = new AtomicBoolean(false);
    this.existsPrimaryKeySet = false;
    this.loadDataActionType = importExportConfig.getDataLoadOpType();
    this.csvHeaderCreated = false;
  }

  /**
   * 根据 Json 配置项，创建Cypher.
   */
  public List<String> constructCypher(List<CSVRecord> csvRecords) {
    List<String> cyphers = new ArrayList<>();
    StringBuilder sb = new StringBuilder();
    // Every row becomes a comma-separated vertex literal after this one INSERT keyword, so the
    // returned list holds one statement.
    sb.append(String.format("INSERT "));

    if (useCustomizedHeader == false) {
      for (CSVRecord csvRecord : csvRecords) {
        int pkIdx = 0;
        String formattedPKValue = "";
        if (primaryKeyColumnIndexes.size() == 1) {
          pkIdx = primaryKeyColumnIndexes.get(0);
          // A leading _oid column moves the single key to column 1 regardless of the configured
          // index.
          if (csvRecord.getHeaders().length > 0 && csvRecord.getHeaders()[0].equalsIgnoreCase("_oid")) {
            pkIdx = 1;
          }
          formattedPKValue =
                  CypherValueConverter.getFormattedValue(vertexProperties.get(primaryKeyPropertyName), csvRecord.getContents()[pkIdx]);
        } else {
          // Composite key texts are concatenated with no separator, e.g. "7" and "42" give "742",
          // unlike the underscore-joined form in mapping mode.
          StringBuilder pksb = new StringBuilder();
          for (int idx : primaryKeyColumnIndexes) {
            pksb.append(csvRecord.getContents()[idx]);
          }
          formattedPKValue = CypherValueConverter.escapeDoubleQuote(pksb.toString(), true);
        }

        if (formattedPKValue == null) { // 主键的值是 null ，则不用加载到图库中
          continue;
        }

        sb.append(String.format("(:%s{%s:%s,", vertexType, primaryKeyPropertyName, formattedPKValue));
        // Header names double as property names; the key column and empty cells are skipped, and
        // values that format to null are left out.
        for (int i = 0; i < csvRecord.getHeaders().length; ++i) {
          if (primaryKeyColumnIndexes.size() == 1 && i == pkIdx) {
            continue;
          }

          if (csvRecord.getContents()[i].isEmpty()) {
            continue;
          }

          String propertyName = csvRecord.getHeaders()[i];
          if (vertexProperties.get(propertyName) != null) {
            String propertyValue =
                    CypherValueConverter.getFormattedValue(vertexProperties.get(propertyName), csvRecord.getContents()[i]);
            if (propertyValue != null) {
              sb.append(String.format("%s:%s,", propertyName, propertyValue));
            }
          }
        }
        // Removes the comma left after the key or the last property, e.g. "(:T{id:1,age:3,"
        // becomes "(:T{id:1,age:3}),".
        sb.delete(sb.length() - 1, sb.length());
        sb.append("}),");
      }
    } else {
      for (CSVRecord csvRecord : csvRecords) {
        // An empty key index list emits the literal with no key property.
        if (!primaryKeyColumnIndexes.isEmpty()) {
          String formattedPKValue = "";
          if (primaryKeyColumnIndexes.size() == 1) {
            formattedPKValue =
                    CypherValueConverter.getFormattedValue(
                            vertexProperties.get(primaryKeyPropertyName),
                            csvRecord.getContents()[primaryKeyColumnIndexes.get(0)]
                    );
          } else {
            StringBuilder pksb = new StringBuilder();
            for (int idx : primaryKeyColumnIndexes) {
              pksb.append(csvRecord.getContents()[idx]);
              // Mapping mode joins composite key columns with underscores, e.g. "7" and "42" give
              // "7_42" once the last underscore is removed below.
              pksb.append('_');
            }
            if (!primaryKeyColumnIndexes.isEmpty()) {
              pksb.deleteCharAt(pksb.length() - 1);
            }
            formattedPKValue = CypherValueConverter.escapeDoubleQuote(pksb.toString(), true);
          }
          sb.append(String.format("(:%s{%s:%s,", vertexType, primaryKeyPropertyName, formattedPKValue));
        } else {
          sb.append(String.format("(:%s{", vertexType));
        }

        // The single key column is not repeated; unlike header mode, empty cells still go to the
        // formatter and are dropped only if it returns null.
        for (int i = 0; i < selectedColumns.length; ++i) {
          if (primaryKeyColumnIndexes.size() == 1 && primaryKeyColumnIndexes.get(0) == selectedColumns[i]) {
            continue;
          }
          String propertyName = selectedColumnNames[i];
          if (vertexProperties.get(propertyName) != null) {
            String propertyValue =
                    CypherValueConverter.getFormattedValue(vertexProperties.get(propertyName), csvRecord.getContents()[selectedColumns[i]]);
            if (propertyValue != null) {
              sb.append(String.format("%s:%s,", propertyName, propertyValue));
            }
          }
        }
        sb.delete(sb.length() - 1, sb.length());
        sb.append("}),");
      }
    }

    // Drops the comma after the final vertex literal.
    sb.deleteCharAt(sb.length() - 1);
    // UPSERT adds OVERWRITE ALL; MERGE, or any other non-UPSERT load in edge-first mode, adds
    // OVERWRITE; all other cases keep a plain INSERT.
    if (loadDataActionType == LoadConfig.ActionType.UPSERT) {
      sb.append(" OVERWRITE ALL");
    } else if (loadDataActionType == LoadConfig.ActionType.MERGE || importExportConfig.isEdgeFirstMode()) {
      // In edge-first mode the edge phase has already inserted the keys.
      sb.append(" OVERWRITE");
    }

    cyphers.add(sb.toString());
    return cyphers;
  }

}
