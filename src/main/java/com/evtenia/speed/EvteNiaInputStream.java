/*
 * Passes reads through ProxyInputStream to its listener, and registers the raw stream so it gets
 * closed even when this wrapper is never closed.
 */
package com.evtenia.speed;

import java.io.InputStream;

/**
 * A ProxyInputStream whose wrapped stream is closed by the ReferenceCollector if this wrapper is
 * dropped without being closed.
 */
public class EvteNiaInputStream extends ProxyInputStream {

    public EvteNiaInputStream(InputStream inputStream, ProxyStreamListener listener) {
        super(inputStream, listener);
        ReferenceCollector.register(this, inputStream);
    }
}
