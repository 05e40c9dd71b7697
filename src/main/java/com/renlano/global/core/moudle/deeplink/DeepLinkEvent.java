/*
 * Mutable holder for one parsed deep link: its event name and optional query-parameter map.
 */
package com.renlano.global.core.moudle.deeplink;

import java.util.Map;

public class DeepLinkEvent {
    private String eventName;
    /**
     * Stays null unless the link's query had at least two parameters.
     */
    private Map<String, String> params;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "DeepLinkEvent{" +
                "eventName='" + eventName + '\'' +
                ", params=" + params +
                '}';
    }
}
