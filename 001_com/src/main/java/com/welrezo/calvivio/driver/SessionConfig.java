/*
 * Holds per-session settings: fetch size, gRPC timeout in seconds, a direct-connect flag, maximum
 * retry count and retry interval in seconds. Only builder() or defaultConfig() create instances,
 * because build copies the Builder's fields through the private constructor. Fetch size always
 * goes through FetchSizeUtil.assertValidFetchSize, in the builder and in setBatchSize. The other
 * settings are stored exactly as given, with no range check.
 */
package com.welrezo.calvivio.driver;

import com.welrezo.calvivio.driver.internal.handlers.FetchSizeUtil;

/**
 * Session configuration.
 */

public final class SessionConfig{
    private long fetchSize;
    private long grpcTimeoutInSeconds;
    private boolean isDirectConnect;
    private long maxNumOfRetry;
    private long retryIntervalInSeconds;

    private SessionConfig(Builder builder) {
        this.fetchSize = builder.fetchSize;
        this.grpcTimeoutInSeconds = builder.grpcTimeoutInSeconds;
        this.isDirectConnect = builder.isDirectConnect;
        this.maxNumOfRetry = builder.maxNumOfRetry;
        this.retryIntervalInSeconds = builder.retryIntervalInSeconds;
    }

    /**
     * This is the only setter, so a built config stays mutable in its fetch size alone; the int
     * argument widens to long.
     */
    public void setBatchSize(int fetchSize ) {
        this.fetchSize = FetchSizeUtil.assertValidFetchSize(fetchSize);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a fresh instance on each call, with the builder defaults: fetch size 1000, timeout
     * 300, direct connect false, 3 retries and an interval of 10.
     */
    public static SessionConfig defaultConfig(){
        return builder().build();
    }

    public long getFetchSize(){
        return fetchSize;
    }

    public long getGrpcTimeoutInSeconds(){
        return grpcTimeoutInSeconds;
    }

    public boolean isDirectConnect(){
        return this.isDirectConnect;
    }

    public long getMaxNumOfRetry(){
        return this.maxNumOfRetry;
    }

    public long getRetryIntervalInSeconds(){
        return this.retryIntervalInSeconds;
    }

    /**
     * A builder can be reused, because build does not reset its fields; building twice gives two
     * separate configs with equal values.
     */
    public static final class Builder {
        private long fetchSize = 1000;
        private long grpcTimeoutInSeconds = 300;
        private boolean isDirectConnect = false;
        private long maxNumOfRetry = 3;
        private long retryIntervalInSeconds = 10;

        private Builder() {
        }

        public Builder withBatchSize(long size){
            this.fetchSize = FetchSizeUtil.assertValidFetchSize(size);
            return this;
        }

        public Builder withGrpcTimeout(long seconds){
            this.grpcTimeoutInSeconds = seconds;
            return this;
        }

        public Builder withDirectConnect(boolean isDirectConnect){
            this.isDirectConnect = isDirectConnect;
            return this;
        }

        public Builder withMaxNumOfRetry(long num){
            this.maxNumOfRetry = num;
            return this;
        }

        public Builder withRetryIntervalInSeconds(long seconds){
            this.retryIntervalInSeconds = seconds;
            return this;
        }

        public SessionConfig build() {
            return new SessionConfig(this);
        }
        
        /**
         * Exposes the pending retry interval before build; no other builder field has a getter.
         */
        public long getRetryIntervalInSeconds() {
			return retryIntervalInSeconds;
		}
    }
}
