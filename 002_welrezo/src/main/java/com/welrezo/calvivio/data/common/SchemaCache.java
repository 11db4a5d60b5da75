package com.welrezo.calvivio.data.common;

import com.welrezo.calvivio.driver.GraphRecord;
import com.welrezo.calvivio.driver.Result;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.internal.value.EdgeSchemaValue;
import com.welrezo.calvivio.driver.internal.value.VertexSchemaValue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchemaCache {

  private static SchemaCache schemaCache;

  private Map<String, VertexSchemaValue> vertexSchemaCache;
  private Map<String, EdgeSchemaValue> edgeSchemaCache;

  public SchemaCache() {
    vertexSchemaCache = new ConcurrentHashMap<>();
    edgeSchemaCache = new ConcurrentHashMap<>();
  }

  /**
   * Builds one shared instance lazily on first call. The public constructor still allows separate
   * caches.
   */
  public static SchemaCache getInstance() {
    if (schemaCache == null) {
      synchronized (SchemaCache.class) {
        if (schemaCache == null) {
          schemaCache = new SchemaCache();
        }
      }
    }

    return schemaCache;
  }

  /**
   * Retrieve the vertex schema general information based on the vertex name
   *
   * @param session graph session
   * @param vertexType vertex name
   * @return a instance of VertexSchemaValue matched with the specified vertex type
   * @throws Exception if the query fails or nothing was found
   */
  public VertexSchemaValue getVertexSchemaByName(Session session, String vertexType)
      throws Exception {
    // Only the first lookup for a name queries the graph; later calls read the map. A failed
    // lookup throws and caches nothing, so the next call queries again.
    if (!vertexSchemaCache.containsKey(vertexType)) {
      String descVertexCypher = String.format("DESC VERTEX %s FULL", vertexType);
      Result result = session.run(descVertexCypher);
      List<GraphRecord> records = result.list();
      if (records.isEmpty()) {
        throw new RuntimeException("Failed to get vertex detail");
      }
      // The schema is read from the first column of the first record.
      VertexSchemaValue vertexSchemaValue = records.get(0).get(0).asVertexSchema();
      vertexSchemaCache.put(vertexType, vertexSchemaValue);
    }

    return vertexSchemaCache.get(vertexType);
  }

  /**
   * 获取边的Schema. 边的Schema 包含了边的名字，边的From 顶点，边的To 顶点，边的属性. 获取边的Schema
   * 的结果，通过Cypher：desc edge <edgetype> full 来获得.
   *
   * @param session graph session
   * @param edgeType edge name
   * @return the edge schema, or null if it could not be retrieved
   */
  public EdgeSchemaValue getEdgeSchemaByName(Session session, String edgeType) {
    // Unlike the vertex lookup, failures are printed and swallowed. Nothing is cached, so this
    // returns null and the next call retries.
    if (edgeSchemaCache.containsKey(edgeType) == false) {
      try {
        String descEdgeCypher = String.format("DESC EDGE %s FULL", edgeType);

        Result result = session.run(descEdgeCypher);
        List<GraphRecord> records = result.list();
        if (records.isEmpty()) {
          throw new RuntimeException("Failed to get edge detail");
        }
        EdgeSchemaValue edgeSchemaValue = records.get(0).get(0).asEdgeSchema();
        edgeSchemaCache.put(edgeType, edgeSchemaValue);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return edgeSchemaCache.get(edgeType);
  }
}
