/*
 * Unchecked exception with no message or fields of its own.
 */
package com.welrezo.calvivio.data.exceptions;

public class FailedToSetupSessionException extends RuntimeException{
}
