/*
 * Unchecked exception whose text is the given message alone.
 */
package com.calvivio.client.exception;

public class ClientGrpcException extends RuntimeException{
    public ClientGrpcException(String message, Object... params) {
        super(message);
    }
}
