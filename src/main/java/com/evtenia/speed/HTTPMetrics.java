package com.evtenia.speed;

/**
 * Per-request timing and outcome record. It starts READY and becomes COMPLETE through cancel or
 * end.
 */
public class HTTPMetrics {
    public enum PZCancelReason {
        kPZUnknown,
        kPZCloseStream,
        kPZDisconnect
    }

    public enum PZFailureReason {
        kPZUnknown,
        kPZErrorConnect,
        kPZErrorStatusCode,
        kPZErrorInputStream,
        kPZErrorInputStreamProgress
    }

    public enum PZRequestStatus {
        kPZEnded,
        kPZTimedOut,
        kPZRemoved,
        kPZCanceled,
        kPZFailed,
        kPZAbandoned
    }

    private enum RequestState {
        READY,
        COMPLETE
    }

    public long firstByteTimeInMillisec;
    public String method; //The request method (GET, POST, etc.)
    public long startTimeInMillisec;
    public int conditions; //Keeps track of the condition of the request
    private RequestState state = RequestState.READY; //Tracks the current state of the object
    public int httpStatusCode; //The status code for the http request
    public int linkedIndex;
    public String url; //The URL of the request
    public long bytesReceived; //The number of bytes received
    public byte pzflags;
    public boolean isFromCache; //Determines if request is from cache or server
    public PZRequestStatus statusCode; //The current request status of the HTTP request
    public int regexStatus;
    public boolean isWhiteListed;

    public HTTPMetrics(String url) {
        this.url = url;
        this.method = "GET";
        this.startTimeInMillisec = System.currentTimeMillis();
        // Defaults to kPZEnded, so a request that is never cancelled or given another status
        // reports as ended.
        this.statusCode = PZRequestStatus.kPZEnded;
    }

    public void cancel() {
        this.statusCode = PZRequestStatus.kPZCanceled;
        this.state = RequestState.COMPLETE;
    }

    public void end() {
        // Unlike cancel, this leaves statusCode unchanged.
        this.state = RequestState.COMPLETE;
    }

    public void firstByteReceived() {
        // Only the first call records a time; 0 means no byte has arrived yet.
        if (firstByteTimeInMillisec == 0) {
            this.firstByteTimeInMillisec = System.currentTimeMillis();
        }
    }

    public boolean isComplete() {
        return this.state == RequestState.COMPLETE;
    }

    public boolean isGetRequest() {
        // method must not be null, or this throws.
        return this.method.equalsIgnoreCase("GET");
    }

    public void resetStartTime() {
        this.startTimeInMillisec = System.currentTimeMillis();
    }

    /**
     * Sends out a metric for a non-PZ request
     */
    public void sendNonPZMetric(EvteNiaClient pz) {
        // statusCode is sent as its ordinal, so reordering the enum changes the values sent.
        // bytesReceived is cut to int and conditions to byte, so larger values wrap, e.g.
        // conditions 300 becomes 44.
        EvteNiaClient.metricsLogger.logMetric(this.statusCode.ordinal(), this.httpStatusCode, this.url,
                this.pzflags, (int)this.bytesReceived, (byte) this.conditions,
                this.linkedIndex, this.startTimeInMillisec, this.firstByteTimeInMillisec, false, this.regexStatus);
    }

    /**
     * Sets the request method such as GET POST PUT DELETE etc
     */
    public void setRequestMethod(String method) {
        this.method = method;
    }
}
