/*
 * Checks the driver's ExceptionHandler. handleExceptionFromErrorMsg reads "Code: N, Key: text" and
 * throws the exception type chosen by N. It returns an exception instead of throwing one for code
 * 0 or for text with no code. handleExceptions always throws for a non-empty queue: it decodes a
 * lone plain error, rethrows an already-typed, login or gRPC status failure as the same object,
 * and otherwise joins the messages into one ClientGrpcException.
 */
package com.welrezo.calvivio.driver.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrezo.calvivio.driver.exception.compiler.InvalidGraphIdException;
import com.welrezo.calvivio.driver.exception.meta.VertexTypeNotFoundErrorException;
import com.welrezo.calvivio.driver.exception.mvcc.WriteConflictException;
import com.welrezo.calvivio.driver.exception.raft.RaftNotLeaderErrorException;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.jupiter.api.Test;

class ExceptionHandlerTest {

    /**
     * Returns whatever handleExceptions throws, so tests can check its type or identity; if
     * nothing is thrown, the test fails.
     */
    private static Exception handle(Throwable... queued) {
        return assertThrows(Exception.class,
                () -> ExceptionHandler.handleExceptions(new ConcurrentLinkedQueue<>(List.of(queued)), "InternalSession", "run"));
    }

    @Test
    void codeBeforeTheFirstCommaSelectsTheTypedException() {
        RaftNotLeaderErrorException notLeader = assertThrows(RaftNotLeaderErrorException.class,
                () -> ExceptionHandler.handleExceptionFromErrorMsg("Code: 8204, Message: not leader, retry"));
        assertEquals("8204", notLeader.code());
        assertEquals("not leader, retry", notLeader.getMessage());
        // The not-leader exception is also a RetriableException.
        assertInstanceOf(RetriableException.class, notLeader);

        assertEquals("id", assertThrows(InvalidGraphIdException.class,
                () -> ExceptionHandler.handleExceptionFromErrorMsg("Code: 3324, Label: id")).getMessage());

        CalvivioException unmapped = assertThrows(CalvivioException.class,
                () -> ExceptionHandler.handleExceptionFromErrorMsg("Code: 3314, Message: no case for it"));
        // Code 3314 has no subclass of its own; comparing classes rules out any subclass, and the
        // code is still kept.
        assertSame(CalvivioException.class, unmapped.getClass());
        assertEquals("3314", unmapped.code());

        assertThrows(ClientGrpcException.class, () -> ExceptionHandler.handleExceptionFromErrorMsg("Code: x, Message: m"));
        // Code 0 and text without a code are returned, not thrown, with the whole text as the
        // message.
        assertEquals("Code: 0, Message: fine", ExceptionHandler.handleExceptionFromErrorMsg("Code: 0, Message: fine").getMessage());
        assertEquals("plain", ExceptionHandler.handleExceptionFromErrorMsg("plain").getMessage());
    }

    @Test
    void queuedFailuresKeepTheirTypeOrAreJoinedIntoOne() {
        // A lone plain Throwable holding a code is decoded as well: 7801 gives
        // WriteConflictException.
        assertInstanceOf(WriteConflictException.class, handle(new Throwable("Code: 7801, Message: write conflict")));

        VertexTypeNotFoundErrorException decoded = new VertexTypeNotFoundErrorException(6004, "v");
        assertSame(decoded, handle(decoded));
        LoginException login = new LoginException("GraphName: g, User: u");
        assertSame(login, handle(login));

        StatusRuntimeException unavailable = Status.UNAVAILABLE.asRuntimeException();
        // A gRPC status exception is rethrown as it is, even when it is not first in the queue.
        assertSame(unavailable, handle(new Throwable("first"), unavailable));

        Exception joined = handle(new Throwable("first"), new RuntimeException("second"));
        assertInstanceOf(ClientGrpcException.class, joined);
        // Otherwise the messages are joined in queue order with no separator.
        assertTrue(joined.getMessage().endsWith("firstsecond"), joined.getMessage());
    }
}
