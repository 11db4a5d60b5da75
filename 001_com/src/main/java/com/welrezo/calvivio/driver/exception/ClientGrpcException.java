package com.welrezo.calvivio.driver.exception;

public class ClientGrpcException extends RuntimeException {

    /**
     * The parameters are applied to the template with String.format; without parameters the
     * template is the message as it is.
     */
    public ClientGrpcException(String template, Object... parameters) {
        super(parameters.length == 0 ? template : String.format(template, parameters));
    }
}
