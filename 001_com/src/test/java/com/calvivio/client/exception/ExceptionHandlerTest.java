/*
 * Checks how the client's ExceptionHandler turns the errors queued during one call into a single
 * thrown exception. A lone gRPC status whose description reads "Code: N, ...: text" becomes the
 * typed driver exception for N, with N as its code and the text after the second colon as its
 * message. A code that is not a number falls back to the driver's ClientGrpcException. Several
 * errors are joined into one message of the client's own ClientGrpcException.
 */
package com.calvivio.client.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welrezo.calvivio.driver.exception.CalvivioException;
import com.welrezo.calvivio.driver.exception.DatabaseException;
import com.welrezo.calvivio.driver.exception.DuplicatedPropertyNameException;
import com.welrezo.calvivio.driver.exception.InvalidExpressionException;

import io.grpc.Status;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.jupiter.api.Test;

/**
 * How the older client turns the errors gathered during a call into one exception.
 */
class ExceptionHandlerTest {

    /**
     * Wraps the errors in the concurrent queue that handleExceptions takes; "Client" and "query"
     * are the caller and method names that open a joined message.
     */
    private static void handle(Throwable... errors) {
        ExceptionHandler.handleExceptions(new ConcurrentLinkedQueue<>(List.of(errors)), "Client", "query");
    }

    private static Throwable status(String description) {
        return Status.UNKNOWN.withDescription(description).asRuntimeException();
    }

    @Test
    void noErrorsThrowNothing() {
        // An empty queue must return normally, and any throw fails the test.
        handle();
    }

    @Test
    void statusCodesBecomeTypedDriverExceptions() {
        CalvivioException expression = assertThrows(InvalidExpressionException.class,
                () -> handle(status("Code: 3301, Message: bad expression")));
        assertEquals("3301", expression.code());
        assertEquals("bad expression", expression.getMessage());
        assertThrows(DuplicatedPropertyNameException.class, () -> handle(status("Code: 6009, Message: name twice")));
        // The key of the second field is not checked: "Label: no type v" still yields the message
        // "no type v".
        CalvivioException other = assertThrows(DatabaseException.class, () -> handle(status("Code: 6004, Label: no type v")));
        assertEquals("6004", other.code());
        assertEquals("no type v", other.getMessage());
        // Named in full because the client package has its own ClientGrpcException, used below;
        // "x1" is not a number, so no typed exception is chosen.
        assertThrows(com.welrezo.calvivio.driver.exception.ClientGrpcException.class,
                () -> handle(status("Code: x1, Message: odd")));
    }

    @Test
    void otherErrorsAreJoinedIntoOneClientException() {
        ClientGrpcException error = assertThrows(ClientGrpcException.class,
                () -> handle(new Throwable("Code: 6004, Message: no type v"), status("io exception")));
        // With two errors queued, neither is decoded, not even the one holding a code. The message
        // is the prefix, then " | " and each error's text in queue order, with the status giving
        // its description.
        assertEquals("Client query got errors / exceptions :  | Code: 6004, Message: no type v | io exception", error.getMessage());
    }
}
