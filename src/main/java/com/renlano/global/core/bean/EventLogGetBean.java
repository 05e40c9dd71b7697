/*
 * Getter-only reply listing events still to be logged. Each UnLoggedEvent's two maps have the
 * value types that trackEventAD (Object) and sdkTrackEvent (String) take. Lombok's toString prints
 * every nested event.
 */
package com.renlano.global.core.bean;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.ToString;

/**
 * The events the server wants logged for a user: eventValue goes to the ad tracker, eventValueForRecord
 * to the SDK's own record.
 */
@Getter
@ToString
public class EventLogGetBean {
    private List<UnLoggedEvent> eventsUnLogged;

    @Getter
    @ToString
    public static class UnLoggedEvent {
        private String eventName;
        private Map<String, Object> eventValue;
        private Map<String, String> eventValueForRecord;
    }
}
