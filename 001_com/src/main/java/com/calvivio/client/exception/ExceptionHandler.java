/*
 * Turns a queue of collected failures into one thrown exception, reading gRPC status descriptions
 * to map coded server errors onto driver exception types. An empty queue returns with no effect;
 * otherwise the call always ends by throwing.
 */
package com.calvivio.client.exception;

import com.welrezo.calvivio.driver.exception.DatabaseException;
import com.welrezo.calvivio.driver.exception.DuplicatedPropertyNameException;
import com.welrezo.calvivio.driver.exception.InvalidExpressionException;

import io.grpc.Status;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionHandler {
    private static final Logger logger = LoggerFactory.getLogger(ExceptionHandler.class);

    public static void handleExceptions(ConcurrentLinkedQueue<Throwable> exceptions, String moduleName, String funcName) {
        if (exceptions.size() != 0) {
            String throwableMsg = moduleName + " " + funcName + " got errors / exceptions : ";

            // Messages are appended in queue order; the first description starting with "Code:"
            // ends the loop by throwing, so later entries are never examined.
            for (Throwable exception : exceptions) {
                Status status = Status.fromThrowable(exception);
                if (status.getDescription() == null) {
                    throwableMsg += " | " + exception.getMessage();
                } else {
                    String desc = status.getDescription();
                    throwableMsg += " | " + desc;
                    // E.g. "Code: 3301, msg: bad expr" gives sCode "3301" (text between "Code:"
                    // and the first comma) and msg "bad expr" (text after the first colon
                    // following that comma), raising InvalidExpressionException.
                    if (desc.startsWith("Code:")) {
                        int idx = desc.indexOf(',');
                        String sCode = desc.substring(5, idx).trim();

                        try {
                            int code = Integer.parseInt(sCode);
                            int msgIdx = desc.indexOf(':', idx);
                            String msg = desc.substring(msgIdx + 1).trim();
                            if (code == 3301) {
                                throw new InvalidExpressionException(String.valueOf(code), msg);
                            } else if (code == 6009) {
                                throw new DuplicatedPropertyNameException(code, msg);
                            } else {
                                throw new DatabaseException(sCode, msg);
                            }
                        } catch (NumberFormatException e) {
                            // A non-numeric code falls back to the driver's ClientGrpcException,
                            // carrying the messages gathered so far.
                            throw new com.welrezo.calvivio.driver.exception.ClientGrpcException(throwableMsg);
                        }
                    }
                }
            }

            logger.error("query error: " + throwableMsg);
            throw new ClientGrpcException(throwableMsg);
        }
    }
}
