/*
 * Tells vertex messages from edge messages; the factory looks for EDGE to form triples.
 */
package com.calvivio.client;

enum RecordMessageType
{
    VERTEX,
    EDGE
}
