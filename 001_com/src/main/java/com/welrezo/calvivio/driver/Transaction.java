/*
 * An empty class with no fields or methods; it carries no transaction state.
 */
package com.welrezo.calvivio.driver;

public class Transaction {

}
