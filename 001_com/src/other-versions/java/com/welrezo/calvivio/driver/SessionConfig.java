/*
 * Carries per-session settings: fetch size, gRPC timeout in seconds, a direct-connect flag,
 * maximum retries and retry interval in seconds. Instances come only from Builder.build, which
 * copies the builder's current fields through the private constructor. After that only the fetch
 * size can change, through setBatchSize. Both ways of setting the fetch size pass through
 * FetchSizeUtil.assertValidFetchSize, while timeout, retry count and interval are stored as given.
 */
package com.welrezo.calvivio.driver;

import com.welrezo.calvivio.driver.internal.handlers.FetchSizeUtil;

/**
 * Session config contains information for creation of new {@link Session} from the {@link Driver}.
 * <p>
 */
public final class SessionConfig {
    private long fetchSize;
    private long grpcTimeoutInSeconds;
    private boolean isDirectConnect;
    private long maxNumOfRetry;
    private long retryIntervalInSeconds;

    /**
     * Copies each field, so later changes to the builder do not reach a config that is already
     * built.
     */
    private SessionConfig(Builder builder) {
        this.fetchSize = builder.fetchSize;
        this.grpcTimeoutInSeconds = builder.grpcTimeoutInSeconds;
        this.isDirectConnect = builder.isDirectConnect;
        this.maxNumOfRetry = builder.maxNumOfRetry;
        this.retryIntervalInSeconds = builder.retryIntervalInSeconds;
    }

    /**
     * Applies the same fetch size check as withBatchSize.
     */
    public void setBatchSize(int size) {
        this.fetchSize = FetchSizeUtil.assertValidFetchSize(size);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A new instance each call, so setBatchSize on it changes no other session.
     */
    public static SessionConfig defaultConfig() {
        return builder().build();
    }

    public long getFetchSize() {
        return fetchSize;
    }

    public long getGrpcTimeoutInSeconds() {
        return grpcTimeoutInSeconds;
    }

    public boolean isDirectConnect() {
        return isDirectConnect;
    }

    public long getMaxNumOfRetry() {
        return maxNumOfRetry;
    }

    public long getRetryIntervalInSeconds() {
        return retryIntervalInSeconds;
    }

    /**
     * A builder can be reused, because build does not reset its fields; building twice yields two
     * separate configs with equal values.
     */
    public static final class Builder {
        private long fetchSize;
        private long grpcTimeoutInSeconds;
        private boolean isDirectConnect;
        private long maxNumOfRetry;
        private long retryIntervalInSeconds;

        /**
         * Defaults are set here rather than in field initializers: fetch size 1000, timeout 300
         * seconds, no direct connect, 30 retries and a 2-second interval.
         */
        private Builder() {
            this.fetchSize = 1000;
            this.grpcTimeoutInSeconds = 300;
            this.isDirectConnect = false;
            this.maxNumOfRetry = 30;
            this.retryIntervalInSeconds = 2;
        }

        public Builder withBatchSize(long fetchSize) {
            this.fetchSize = FetchSizeUtil.assertValidFetchSize(fetchSize);
            return this;
        }

        public Builder withGrpcTimeout(long grpcTimeoutInSeconds) {
            this.grpcTimeoutInSeconds = grpcTimeoutInSeconds;
            return this;
        }

        public Builder withDirectConnect(boolean isDirectConnect) {
            this.isDirectConnect = isDirectConnect;
            return this;
        }

        public Builder withMaxNumOfRetry(long maxNumOfRetry) {
            this.maxNumOfRetry = maxNumOfRetry;
            return this;
        }

        public Builder withRetryIntervalInSeconds(long retryIntervalInSeconds) {
            this.retryIntervalInSeconds = retryIntervalInSeconds;
            return this;
        }

        public SessionConfig build() {
            return new SessionConfig(this);
        }

        /**
         * Reads the pending retry interval before build; it is the builder's only getter.
         */
        public long getRetryIntervalInSeconds() {
            return retryIntervalInSeconds;
        }
    }
}
