/*
 * Declares a type with no members, so it holds no state and does nothing.
 */
package com.welrezo.calvivio.data.importer;

public class CypherQueue {
}
