// Stand-in for Adjust's AdjustEvent.
package com.adjust.sdk;

/** An event token with the callback parameters sent along with it; nothing is sent here. */
public class AdjustEvent {

    public AdjustEvent(String eventToken) {
    }

    public void addCallbackParameter(String key, String value) {
    }
}
