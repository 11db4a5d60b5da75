/*
 * Redeclares toString so every graph value exposes a printable form.
 */
package com.calvivio.client.graphapi;

public interface GraphInter {
    public String toString();
}
