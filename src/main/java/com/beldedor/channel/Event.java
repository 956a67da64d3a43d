/*
 * Plain holder for one analytics row. countBytes sizes it by rendering the same JSON line that an
 * upload uses.
 */
package com.beldedor.channel;

/**
 * One analytics record of EventTable.
 */
class Event {

    private int id;
    private int type;
    private long date;
    private String key;
    private String value;
    private long time;
    private int net;
    /**
     * The upload record uses eventNet, not net; time and net are only set here and never read
     * back.
     */
    private int eventNet;

    int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    long getDate() {
        return date;
    }

    void setDate(long date) {
        this.date = date;
    }

    String getKey() {
        return key;
    }

    void setKey(String key) {
        this.key = key;
    }

    String getValue() {
        return value;
    }

    void setValue(String value) {
        this.value = value;
    }

    void setTime(long time) {
        this.time = time;
    }

    void setNet(int net) {
        this.net = net;
    }

    int getEventNet() {
        return eventNet;
    }

    void setEventNet(int eventNet) {
        this.eventNet = eventNet;
    }

    /** The size of this record in an upload. */
    int countBytes() {
        // Counts the chars of the JSON line plus its trailing newline, not the encoded bytes.
        // filterKey is null, so the line has no "ext" field. If building the JSON fails, the size
        // is 0.
        return Util.getDataFormat(eventNet, type, date, key, value, null).length();
    }
}
