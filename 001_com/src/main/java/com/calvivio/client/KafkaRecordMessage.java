/*
 * Read-only accessors for a record: its id, kind, label and string properties.
 */
package com.calvivio.client;

import java.util.Map;

interface KafkaRecordMessage {

    String getId();
    String toString();
    RecordMessageType getType();
    String getLabel();
    Map<String, String> getProperties();
}
