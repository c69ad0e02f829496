package com.zendetor.ui.ar;

/**
 * A failed step of a TrackingSession: its code and a message for the user.
 */
public class TrackerException extends Exception {

    private final int code;

    public TrackerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
