package com.welrezo.calvivio.driver.internal.grpc;

import io.grpc.ManagedChannel;
import lombok.Data;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A ManagedChannel and its birth time, time stamp.
 */
@Data
public class ManagedChannelWithTS {
    
    private ManagedChannel channel;
    private AtomicLong channelTs;
    public ManagedChannelWithTS() { }

}
