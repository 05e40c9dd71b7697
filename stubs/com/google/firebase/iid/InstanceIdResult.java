/*
 * Stand-in for Firebase (com.google.firebase: Analytics and Instance ID), which no registry here serves:
 * only the members that the tree calls. Analytics events go to StandInAttribution under "firebase".
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
