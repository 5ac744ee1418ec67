/*
 * Serializable holder for the list of saved sessions. createSession appends a new SessionData,
 * recreating the list if it is null, and returns that same instance for use as the active session.
 */
package com.app.pokktsdk.session;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionStore implements Serializable {

    private ArrayList<SessionData> sessions;

    public SessionStore() {
        sessions = new ArrayList<SessionData>();
    }

    protected SessionData createSession() {
        if (sessions == null) {
            sessions = new ArrayList<SessionData>();
        }

        sessions.add(new SessionData());
        return sessions.get(sessions.size() - 1);
    }

    public ArrayList<SessionData> getSessions() {
        return sessions;
    }
}
