/*
 * Holds process-wide settings and a lookup table that turns type-name strings into driver Type
 * objects from InternalTypeSystem.TYPE_SYSTEM. Every field is public, static and non-final, so any
 * code can read or replace them at any time.
 */
package com.welrezo.common;

import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;

import java.util.HashMap;
import java.util.Map;

public class Constants {
  /**
   * Starts at the largest int value, so nothing below 2^31-1 bytes is cut off; since it is not
   * final, readers get whatever value was last assigned.
   */
  public static int GRPC_MSG_SIZE_LIMIT = Integer.MAX_VALUE;
  public static String VertexName = "";

  /**
   * Double-brace initialization builds an anonymous HashMap subclass, filled once when the class
   * loads. Keys are case-sensitive, and get returns null for any name not listed.
   */
  public static Map<String, Type> TypeLiteralToType = new HashMap<String, Type>() {{
    // EMPTY has no type of its own and resolves to STRING.
    put("EMPTY", InternalTypeSystem.TYPE_SYSTEM.STRING());
    put("BOOLEAN", InternalTypeSystem.TYPE_SYSTEM.BOOLEAN());
    put("BYTE", InternalTypeSystem.TYPE_SYSTEM.BYTE());
    put("INT32", InternalTypeSystem.TYPE_SYSTEM.INTEGER());
    put("INT64", InternalTypeSystem.TYPE_SYSTEM.LONG());
    put("UINT32", InternalTypeSystem.TYPE_SYSTEM.UNSIGNED_INTEGER());
    put("UINT64", InternalTypeSystem.TYPE_SYSTEM.UNSIGNED_LONG());
    // BIGINT shares the LONG type with INT64, so the two cannot be told apart after lookup.
    put("BIGINT", InternalTypeSystem.TYPE_SYSTEM.LONG());
    put("FLOAT", InternalTypeSystem.TYPE_SYSTEM.FLOAT());
    put("DOUBLE", InternalTypeSystem.TYPE_SYSTEM.DOUBLE());
    put("STRING", InternalTypeSystem.TYPE_SYSTEM.STRING());
    put("TEXT", InternalTypeSystem.TYPE_SYSTEM.STRING());
    put("JSON", InternalTypeSystem.TYPE_SYSTEM.JSON());
    // BIGDECIMAL resolves to STRING, not a numeric type.
    put("BIGDECIMAL", InternalTypeSystem.TYPE_SYSTEM.STRING());
    put("GEOMETRY", InternalTypeSystem.TYPE_SYSTEM.GEOMETRY());
    put("VECTOR", InternalTypeSystem.TYPE_SYSTEM.VECTOR());
    put("vertex_key", InternalTypeSystem.TYPE_SYSTEM.VERTEX_KEY());
    put("VERTEX", InternalTypeSystem.TYPE_SYSTEM.VERTEX());
    put("property", InternalTypeSystem.TYPE_SYSTEM.PROPERTY());
    put("EDGE_KEY", InternalTypeSystem.TYPE_SYSTEM.EDGE_KEY());
    put("EDGE", InternalTypeSystem.TYPE_SYSTEM.EDGE());
    put("PATH", InternalTypeSystem.TYPE_SYSTEM.PATH());
    put("partition_schema", InternalTypeSystem.TYPE_SYSTEM.PARTITION_SCHEMA());
    put("PATHWITHPROPERTY", InternalTypeSystem.TYPE_SYSTEM.PATH_WITH_PROPERTY());
    // Lowercase text maps to TEXT(), while uppercase TEXT above maps to STRING().
    put("text", InternalTypeSystem.TYPE_SYSTEM.TEXT());
    put("UUID", InternalTypeSystem.TYPE_SYSTEM.UUID());
    put("BLOB", InternalTypeSystem.TYPE_SYSTEM.BLOB());
    put("DATE", InternalTypeSystem.TYPE_SYSTEM.DATE());
    put("TIME", InternalTypeSystem.TYPE_SYSTEM.TIME());
    put("DATETIME", InternalTypeSystem.TYPE_SYSTEM.DATETIME());
    put("TIMESTAMP", InternalTypeSystem.TYPE_SYSTEM.TIMESTAMP());
    put("array", InternalTypeSystem.TYPE_SYSTEM.ARRAY());
    put("graph_schema", InternalTypeSystem.TYPE_SYSTEM.GRAPH_SCHEMA());
    put("vertex_schema", InternalTypeSystem.TYPE_SYSTEM.VERTEX_SCHEMA());
    put("edge_schema", InternalTypeSystem.TYPE_SYSTEM.EDGE_SCHEMA());
    put("index_schema", InternalTypeSystem.TYPE_SYSTEM.INDEX_SCHEMA());
    put("index_property", InternalTypeSystem.TYPE_SYSTEM.INDEX_PROPERTY());
    put("vertex_type_pair", InternalTypeSystem.TYPE_SYSTEM.VERTEX_TYPE_PAIR());
    // All five ARRAY* keys map to the generic ARRAY type, so the resulting Type does not record
    // the element type.
    put("ARRAYF32", InternalTypeSystem.TYPE_SYSTEM.ARRAY());
    put("ARRAYF64", InternalTypeSystem.TYPE_SYSTEM.ARRAY());
    put("ARRAYI32", InternalTypeSystem.TYPE_SYSTEM.ARRAY());
    put("ARRAYI64", InternalTypeSystem.TYPE_SYSTEM.ARRAY());
    put("ARRAYSTRING", InternalTypeSystem.TYPE_SYSTEM.ARRAY());
  }};
}
