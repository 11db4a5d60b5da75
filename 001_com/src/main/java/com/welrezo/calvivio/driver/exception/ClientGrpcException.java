package com.welrezo.calvivio.driver.exception;

public class ClientGrpcException extends RuntimeException {

    /**
     * Only the template is kept as the message; parameters are not applied.
     */
    public ClientGrpcException(String template, Object... parameters) {
        super(template);
    }
}
