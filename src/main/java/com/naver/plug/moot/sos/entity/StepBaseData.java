/*
 * The random UUID id keys the job in the service. step starts at PHOTO_UPLOAD and is moved on by
 * the service and the workers.
 */
package com.naver.plug.moot.sos.entity;

import java.util.UUID;

/**
 * One posting job as the service and its workers pass it along: an id and the step it is at.
 */
public class StepBaseData {

    private final String id = UUID.randomUUID().toString();
    public Step step = Step.PHOTO_UPLOAD;

    public String getId() {
        return id;
    }
}
