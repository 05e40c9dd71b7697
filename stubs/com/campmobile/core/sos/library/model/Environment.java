package com.campmobile.core.sos.library.model;

/**
 * Stand-in for the upload library's (SOS) environment: the name and the upload server it sends to.
 */
public class Environment {
    private final String name;
    private final String uploadHost;

    public Environment(String name, String uploadHost) {
        this.name = name;
        this.uploadHost = uploadHost;
    }

    public String getName() {
        return name;
    }

    public String getUploadHost() {
        return uploadHost;
    }
}
