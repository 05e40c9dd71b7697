package com.campmobile.core.sos.library.common;

import com.campmobile.core.sos.library.model.Environment;

/**
 * Stand-in for the upload library's (SOS) environments; each sends to the stand-in server on its fixed port.
 */
public final class Environments {
    private static final String STAND_IN_SERVER = "http://127.0.0.1:18380";

    public static final Environment RELEASE = new Environment("RELEASE", STAND_IN_SERVER);
    public static final Environment STAGE = new Environment("STAGE", STAND_IN_SERVER);
    public static final Environment DEV = new Environment("DEV", STAND_IN_SERVER);

    private Environments() {
    }
}
