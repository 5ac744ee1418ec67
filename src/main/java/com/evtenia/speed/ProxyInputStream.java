/*
 * Wraps an input stream so that reads and skips add to a running byte count, and reports the
 * outcome to a listener with that count. The first read that returns end of stream reports
 * completion. The first close reports completion if the stream was already used up, or
 * cancellation if not. I/O failures in reads, available and reset are reported with the count so
 * far and then rethrown.
 */
package com.evtenia.speed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an InputStream, counts the bytes read and reports completion,
 * cancellation and errors to a {@link ProxyStreamListener}.
 */
public class ProxyInputStream extends InputStream {

    /**
     * Running total of bytes passed through reads and skips, included in every listener report.
     */
    private long bytesRead;
    private InputStream inputStream;
    private ProxyStreamListener listener;
    /**
     * Set when a read returns end of stream or close first runs; after that, reads return -1
     * without touching the wrapped stream and no further completion or cancellation is reported.
     */
    private boolean finished;

    public ProxyInputStream(InputStream inputStream, ProxyStreamListener listener) {
        this.bytesRead = 0;
        this.inputStream = inputStream;
        this.listener = listener;
    }

    @Override
    public int available() throws IOException {
        try {
            return inputStream.available();
        } catch (IOException ioexc) {
            listener.onError(ioexc, bytesRead, HTTPMetrics.PZFailureReason.kPZErrorInputStreamProgress);
            throw ioexc;
        }
    }

    @Override
    public void close() {
        // Once a read has hit end of stream or close has already run, close only closes the wrapped
        // stream again without reporting, so it sends at most one report.
        if (!finished) {
            finished = true;

            try {
                // Reads one probe byte to tell a fully consumed stream from one closed early: -1
                // means every byte was read, so completion is reported, while any byte means
                // cancellation. Failures from this probe or from the listener are swallowed so the
                // wrapped stream still gets closed.
                if (inputStream.read() == -1) {
                    listener.onComplete(bytesRead);
                } else {
                    listener.onCancelled(bytesRead, HTTPMetrics.PZCancelReason.kPZCloseStream);
                }
            } catch (Exception e1) {
                // Ignore
            } finally {
                // Close the InputStream under all conditions.
                try {
                    inputStream.close();
                } catch (Exception e2) {
                    // A failure to close is reported but not thrown, since this close declares no
                    // IOException.
                    listener.onError(e2, bytesRead, HTTPMetrics.PZFailureReason.kPZErrorInputStreamProgress);
                }
            }
         } else {
            try {
                inputStream.close();
            } catch (Exception e3) {
                // Ignore
            }
         }
    }

    @Override
    public void mark(int readlimit) {
        inputStream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return inputStream.markSupported();
    }

    @Override
    public int read() throws IOException {
        // This local hides the field; its -1 is returned unchanged when the stream is already
        // finished.
        int bytesRead = -1;
        if (!finished) {
            try {
                // For example, with a count of 10 and a byte returned, the count becomes 11.
                if ((bytesRead = inputStream.read()) >= 0) {
                    this.bytesRead++;
                } else {
                    finished = true;
                    // The count is not changed at end of stream, so the listener receives the
                    // total delivered, e.g. 11.
                    listener.onComplete(this.bytesRead);
                }
            } catch (IOException ioexc) {
                // Transaction failed.
                listener.onError(ioexc, this.bytesRead, HTTPMetrics.PZFailureReason.kPZErrorInputStreamProgress);
                // Rethrown after reporting so the caller still sees the failure; finished stays
                // false.
                throw ioexc;
            } catch (IllegalStateException isexc) {
                // Ignore
            }
        }

        return bytesRead;
    }

    @Override
    public int read(byte[] b) throws IOException {
        int bytesRead = -1;
        if (!finished) {
            try {
                // Calls the wrapped stream's three-argument read directly rather than this
                // class's, so the bytes are counted only once.
                if ((bytesRead = inputStream.read(b, 0, b.length)) >= 0) {
                    this.bytesRead += bytesRead;
                } else {
                    finished = true;
                    listener.onComplete(this.bytesRead);
                }
            } catch (IOException ioexc) {
                // Transaction failed.
                listener.onError(ioexc, this.bytesRead, HTTPMetrics.PZFailureReason.kPZErrorInputStreamProgress);
                throw ioexc;
            } catch (IllegalStateException isexc) {
                // Ignore
            }
        }

        return bytesRead;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int bytesRead = -1;
        if (!finished) {
            try {
                if ((bytesRead = inputStream.read(b, off, len)) >= 0) {
                    // A zero-byte read, such as one with len 0, is not end of stream and adds
                    // nothing.
                    this.bytesRead += bytesRead;
                } else {
                    finished = true;
                    listener.onComplete(this.bytesRead);
                }
            } catch (IOException ioexc) {
                // Transaction failed.
                listener.onError(ioexc, this.bytesRead, HTTPMetrics.PZFailureReason.kPZErrorInputStreamProgress);
                throw ioexc;
            } catch (IllegalStateException isexc) {
                // Ignore
            }
        }

        return bytesRead;
    }

    @Override
    public synchronized void reset() throws IOException {
        try {
            // The byte count is not rolled back on reset, so bytes re-read after it are counted
            // again.
            inputStream.reset();
        } catch (IOException ioexc) {
            listener.onError(ioexc, bytesRead, HTTPMetrics.PZFailureReason.kPZErrorInputStreamProgress);
            throw ioexc;
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long bytesSkipped = inputStream.skip(byteCount);
        // Skipped bytes count as read, so a later completion report includes them; errors from
        // skip propagate without a report.
        bytesRead += bytesSkipped;

        return bytesSkipped;
    }

}
