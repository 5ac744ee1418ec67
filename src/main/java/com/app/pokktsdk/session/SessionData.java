/*
 * Serializable record of one session: a random id, start, last and end timestamps, counters,
 * revenue and per-card event tallies. An end time of -1 means the session has not been closed.
 * addEvent merges repeats so each pair of card and event type is held once with a count.
 */
package com.app.pokktsdk.session;

import com.app.pokktsdk.enums.NetworkTrackerEvents;
import com.app.pokktsdk.model.NetworkEvent;
import com.app.pokktsdk.util.AndroidDeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionData implements Serializable {

    /**
     * An explicit id keeps Java serialization from rejecting saved sessions over a recomputed
     * class hash.
     */
    static final long serialVersionUID = -2203306871223259269L;

    private long startTime, lastTime, endTime;
    private int videoCount, pagesPlayed, pageCount;
    private float revenue;
    private UUID sessionId;
    private List<NetworkEvent> events;

    public SessionData() {
        sessionId = UUID.randomUUID();
        startTime =  AndroidDeviceInfo.getTimestamp();
        lastTime = startTime;
        endTime = -1;
        videoCount = 0;
        revenue = 0;
        pagesPlayed = 0;
        pageCount = 0;
        events = new ArrayList<NetworkEvent>();
    }

    public UUID getSessionId() {
        return sessionId;
    }

    public void setRevenue(float revenue) {
        this.revenue = revenue;
    }

    public void setVideoCount(int count) {
        this.videoCount = count;
    }

    /**
     * A pair already present has its count raised, otherwise an entry with count 1 is added; e.g.
     * addEvent(7, X) twice leaves one entry for card 7 and X with count 2.
     */
    public void addEvent(int cardId, NetworkTrackerEvents event) {
        NetworkEvent targetEvent = null;
        for (NetworkEvent eachEvent : events) {
            if (eachEvent.getCardId() == cardId && eachEvent.getEventType() == event.getValue()) {
                eachEvent.setCount(eachEvent.getCount() + 1);
                targetEvent = eachEvent;
            }
        }

        if (targetEvent == null) {
            events.add(new NetworkEvent(cardId, event.getValue(), 1));
        }
    }

    public void setLastTime(long unix_lastTime) {
        this.lastTime = unix_lastTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * pagesPlayed sums the pages passed in, while pageCount counts calls to incrementPageCount.
     */
    public void addPagesPlayed(int pages) {
        pagesPlayed += pages;
    }

    public void setEndTime(long unix_endTime) {
        this.endTime = unix_endTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public float getRevenue() {
        return revenue;
    }

    public int getPagesPlayed() {
        return pagesPlayed;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void incrementPageCount() {
        pageCount++;
    }

    /**
     * Returns the live list, so changes made by the caller alter the session itself.
     */
    public List<NetworkEvent> getEvents() {
        return events;
    }

    public void clearEvents() {
        events.clear();
    }
}
