/*
 * Wraps one result row of a graph query: its column headers, its values, and the vertex and edge
 * schemas sent with it. getGraphElement turns a value into a Vertex, Edge or schema object. The
 * string methods instead render values through singleValueToString, which dispatches on the
 * value's kind and recurses into arrays and properties. Scalars are padded by defaultGapString
 * into 24-character columns that line up with headerToString.
 */
package com.calvivio.client.util;

import com.calvivio.client.graphapi.Edge;
import com.calvivio.client.graphapi.EdgeSchema;
import com.calvivio.client.graphapi.GraphInter;
import com.calvivio.client.graphapi.Vertex;
import com.calvivio.client.graphapi.VertexSchema;

import common.Common.ArrayMsg;
import common.Common.EdgeSchemaMsg;
import common.Common.SubPathMsg;
import common.Common.ValueMsg;
import common.Common.VertexSchemaMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GraphRecord {

  private Long requestID;
  private List<String> headers;
  /**
   * Indexes passed to getValue_by_idx and getGraphElement are positions in this list.
   */
  private ArrayMsg values;

  /**
   * Searched by label when a full vertex or edge value is built; entries are read as vertex
   * schemas and edge schemas respectively.
   */
  private ArrayMsg vertex_schemas;
  private ArrayMsg edge_schemas;

  public GraphRecord(Long requestID, List<String> headers, ArrayMsg values, ArrayMsg vertex_schemas, ArrayMsg edge_schemas) {
    this.requestID = requestID;
    this.headers = headers;
    this.values = values;
    this.vertex_schemas = vertex_schemas;
    this.edge_schemas = edge_schemas;
  }

  /**
   * An offset outside the list makes the list's get throw rather than return null.
   */
  public ValueMsg getValue_by_idx(int offset) {
    return this.values.getValueList().get(offset);
  }

  public List<String> getHeaders() {
    return headers;
  }

  public ArrayMsg getValue() {
    return values;
  }

  public List<ValueMsg> getValueList() {
    return values.getValueList();
  }

  /**
   * Checks the value's kinds in a fixed order (vertex id, vertex, edge id, edge, vertex schema,
   * edge schema) and wraps the first one present. A full vertex or edge gets the schema whose type
   * name equals its label, which is null when none matches. Scalars, arrays and paths return null.
   */
  public GraphInter getGraphElement(int offset) {
    ValueMsg valueMsg = this.values.getValueList().get(offset);
    if (valueMsg.hasValueVid()) {
      return new Vertex(valueMsg.getValueVid());
    } else if (valueMsg.hasValueVertex()) {
      return new Vertex(valueMsg.getValueVertex(),
          get_vertex_property_schema_by_type(valueMsg.getValueVertex().getVid().getLabel()));
    } else if (valueMsg.hasValueEid()) {
      return new Edge(valueMsg.getValueEid());
    } else if (valueMsg.hasValueEdge()) {
      return new Edge(valueMsg.getValueEdge(),
          get_edge_property_schema_by_type(valueMsg.getValueEdge().getEid().getLabel()));
    } else if (valueMsg.hasValueVertexSchema()) {
      return new VertexSchema(valueMsg.getValueVertexSchema());
    } else if (valueMsg.hasValueEdgeSchema()) {
      return new EdgeSchema(valueMsg.getValueEdgeSchema());
    } else {
      return null;
    }
  }


  /**
   * Scans vertex_schemas in order and returns the first schema whose type name equals the given
   * type. It returns null if none matches, including when the list is empty.
   */
  public VertexSchemaMsg get_vertex_property_schema_by_type(String vertex_type) {
    for (ValueMsg valueMsg : this.vertex_schemas.getValueList()) {
      if (valueMsg.getValueVertexSchema().getVertexTypeName().equals(vertex_type)) {
        return valueMsg.getValueVertexSchema();
      }
    }
    return null;
  }

  public EdgeSchemaMsg get_edge_property_schema_by_type(String edge_type) {
    for (ValueMsg valueMsg : this.edge_schemas.getValueList()) {
      if (valueMsg.getValueEdgeSchema().getEdgeTypeName().equals(edge_type)) {
        return valueMsg.getValueEdgeSchema();
      }
    }
    return null;
  }

  /**
   * The empty seed makes defaultGapString add nothing, so each element is the bare text of one
   * value.
   */
  public List<String> getValueStringList(){
    List<String> list = new ArrayList<String>();
    for (ValueMsg valueMsg : this.values.getValueList()) {
      list.add(singleValueToString(valueMsg, ""));
    }
    return list;
  }

  /**
   * The space seed pads each scalar to 24 characters; for example, i32 42 becomes "42" followed by
   * 22 spaces, lining up under headerToString.
   */
  public String valueToString() {
    String value_res = "";
    for (ValueMsg valueMsg : this.values.getValueList()) {
      value_res += singleValueToString(valueMsg, " ");
    }
    return value_res;
  }

    /**
     * Same as valueToString but with an empty seed, so scalars run together with no gap.
     */
    public String value2String() {
    String value_res = "";
    for (ValueMsg valueMsg : this.values.getValueList()) {
      value_res += singleValueToString(valueMsg, "");
    }
    return value_res;
  }

  /**
   * Tests the value's kinds in order and renders only the first one present. Unsigned 32- and
   * 64-bit values go through toUnsignedString, so large values don't print as negative. Nested
   * array elements and properties are rendered with an empty seed and get no padding.
   */
  private String singleValueToString(ValueMsg valueMsg, String seed) {
    String single_value_res = "";
    if (valueMsg.hasValueI32()) {
      single_value_res += valueMsg.getValueI32()
          + defaultGapString(String.valueOf(valueMsg.getValueI32()), seed);

    } else if (valueMsg.hasValueStr()) {
      single_value_res +=
          valueMsg.getValueStr().toStringUtf8() + defaultGapString(String.valueOf(valueMsg.getValueStr().toStringUtf8()), seed);

    } else if (valueMsg.hasValueI64()) {
      single_value_res += valueMsg.getValueI64()
          + defaultGapString(String.valueOf(valueMsg.getValueI64()), seed);

    } else if (valueMsg.hasValueBool()) {
      single_value_res += valueMsg.getValueBool()
          + defaultGapString(String.valueOf(valueMsg.getValueBool()), seed);
    } else if (valueMsg.hasValueU32()) {
      single_value_res += Integer.toUnsignedString(valueMsg.getValueU32())
          + defaultGapString(Integer.toUnsignedString(valueMsg.getValueU32()), seed);
    } else if (valueMsg.hasValueU64()) {
      single_value_res += Long.toUnsignedString(valueMsg.getValueU64())
          + defaultGapString(Long.toUnsignedString(valueMsg.getValueU64()), seed);
    } else if (valueMsg.hasValueDouble()) {
      single_value_res += valueMsg.getValueDouble()
          + defaultGapString(String.valueOf(valueMsg.getValueDouble()), seed);
    } else if (valueMsg.hasValueFloat()) {
      single_value_res += valueMsg.getValueFloat()
          + defaultGapString(String.valueOf(valueMsg.getValueFloat()), seed);
    } else if (valueMsg.hasValueArray()) {
      // Each element is followed by one space, which leaves a trailing space after the last
      // element.
      for (ValueMsg msg : valueMsg.getValueArray().getValueList()) {
        String str = singleValueToString(msg, "");
        single_value_res += str + " ";
      }

    } else if (valueMsg.hasValueEdge()) {
      single_value_res += "\nEdge {";
      // "EidMsg " is 7 characters, so 17 spaces follow it before the opening brace.
      single_value_res += "\n" + "  EidMsg " + defaultGapString(String.valueOf("EidMsg "), " ") + "{";
      // Newlines in the id's text become spaces, which keeps the id on one line.
      single_value_res += valueMsg.getValueEdge().getEid().toString().replace("\n", " ");

      single_value_res += "}\n  Edge Properties "
          + defaultGapString(String.valueOf("Edge Properties "), " ") + "{";
      for (ValueMsg msg : valueMsg.getValueEdge().getPropertiesList()) {
        String str = singleValueToString(msg, "");
        single_value_res += "      " + str;
      }
      single_value_res += "  }\n}";
      single_value_res += " \n";
    } else if (valueMsg.hasValueVertex()) {
      single_value_res += "\nVertex {";

      single_value_res += "\n" + "  VidMsg " + defaultGapString(String.valueOf("VidMsg "), " ") + "{";
      single_value_res += valueMsg.getValueVertex().getVid().toString().replace("\n", " ");

      single_value_res += "}\n  Vertex Properties "
          + defaultGapString(String.valueOf("Vertex Properties "), " ") + "{";
      for (ValueMsg msg : valueMsg.getValueVertex().getPropertiesList()) {
        String str = singleValueToString(msg, "");
        single_value_res += "      " + str;
      }
      single_value_res += "  }\n}";
      single_value_res += " \n";
    } else if (valueMsg.hasValueVid()) {
      single_value_res += "\n" + "VidMsg " + defaultGapString(String.valueOf("VidMsg "), " ") + "{";
      single_value_res += valueMsg.getValueVid().toString().replace("\n", " ");
      single_value_res += "}\n";
    } else if (valueMsg.hasValueEid()) {
      single_value_res += "\n" + "EidMsg " + defaultGapString(String.valueOf("EidMsg "), " ") + "{";
      single_value_res += valueMsg.getValueEid().toString().replace("\n", " ");
      single_value_res += "}\n";
    } else if (valueMsg.hasValuePath()) {
      // Prints the source vertex, then the edge and destination vertex of each sub-path joined by
      // arrow lines; with no sub-paths, only the source is printed.
      single_value_res += "\nPath {\n";
      single_value_res +=
          "    vertex " + valueMsg.getValuePath().getSrcVid().toString().replace("\n", " ");
      for (SubPathMsg subPathMsg : valueMsg.getValuePath().getSubPathsList()) {
        single_value_res += "\n    -->\n";
        single_value_res += "    edge   " + subPathMsg.getEid().toString().replace("\n", " ");

        single_value_res += "\n    -->\n";
        single_value_res +=
            "    vertex " + subPathMsg.getDstVid().toString().replace("\n", " ");
      }
      single_value_res += "\n}";
      single_value_res += " \n";
    } else if (valueMsg.hasValuePathWithProperty()) {
      single_value_res += "\nPathWithProperty {\n";
      single_value_res += "\n  Path {\n";
      single_value_res += "      vertex " + valueMsg.getValuePathWithProperty().getPath().getSrcVid().toString()
          .replace("\n", " ");
      for (SubPathMsg subPathMsg : valueMsg.getValuePathWithProperty().getPath().getSubPathsList()) {
        single_value_res += "\n      -->\n";
        single_value_res += "      edge   " + subPathMsg.getEid().toString().replace("\n", " ");
        single_value_res += "\n      -->\n";
        single_value_res += "      vertex " + subPathMsg.getDstVid().toString().replace("\n", " ");
      }
      single_value_res += "\n  }\n  Path Properties {\n";
      for (ValueMsg msg : valueMsg.getValuePathWithProperty().getPropertiesList()) {
        String str = singleValueToString(msg, "");
        single_value_res += "      " + str;
      }
      single_value_res += "\n  }\n}";
      single_value_res += " \n";
    } else {
      // Any value of none of the kinds above, including vertex and edge schemas, falls through to
      // the one-argument overload.
      single_value_res += singleValueToString(valueMsg);
    }
    return single_value_res;
  }

  /**
   * Pads each header to 24 characters so it sits above the column that valueToString prints. A
   * header of 24 or more characters gets no padding.
   */
  public String headerToString() {
    String header_res = "";
    String header_res_underline = "";
    for (String header : headers) {
      header_res += header + defaultGapString(header, " ");
    }
    return header_res;
  }



  // Repeats seed so that slice plus padding fills a fixed column width.
  public String defaultGapString(String slice, String seed) {
    int default_gap = 24;
    int ct = Math.max(default_gap - slice.length(), 0);
    return String.join("", Collections.nCopies(ct, seed));
  }

  @Override
  public String toString() {
    return getValue().toString();
  }

  /**
   * Uses the same dispatch as getGraphElement, but returns the element's text, or an empty string
   * when the value matches no kind.
   */
  private String singleValueToString(ValueMsg valueMsg) {
    GraphInter ele;
    if (valueMsg.hasValueVid()) {
      ele = new Vertex(valueMsg.getValueVid());
    } else if (valueMsg.hasValueVertex()) {
      ele = new Vertex(valueMsg.getValueVertex(),
          get_vertex_property_schema_by_type(valueMsg.getValueVertex().getVid().getLabel()));
    } else if (valueMsg.hasValueEid()) {
      ele = new Edge(valueMsg.getValueEid());
    } else if (valueMsg.hasValueEdge()) {
      ele = new Edge(valueMsg.getValueEdge(),
          get_edge_property_schema_by_type(valueMsg.getValueEdge().getEid().getLabel()));
    } else if (valueMsg.hasValueVertexSchema()) {
      ele = new VertexSchema(valueMsg.getValueVertexSchema());
    } else if (valueMsg.hasValueEdgeSchema()) {
      ele = new EdgeSchema(valueMsg.getValueEdgeSchema());
    } else {
      ele = null;
    }
    if (ele != null) {
      return ele.toString();
    }
    return "";
  }

}
