/*
 * Stand-in for the LINE SDK 5.x (com.linecorp.linesdk), which no registry here serves: only the members
 * that LineLoginPlatform calls.
 */
package com.linecorp.linesdk.api;

public class LineApiClient {

    LineApiClient() {
    }

    /** The stand-in keeps no session on a device, so there is nothing to end. */
    public void logout() {
    }
}
