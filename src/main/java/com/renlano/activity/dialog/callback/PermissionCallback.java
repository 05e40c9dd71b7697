/*
 * PermissionManager calls it at once or after the system's answer. ifRequest is always empty when
 * no system request was made.
 */
package com.renlano.activity.dialog.callback;

import java.util.List;

/**
 * Result of a permission request: the granted permissions, the refused ones, and among the refused
 * the ones that may be asked for again.
 */
public interface PermissionCallback {

    void onResult(List<String> success, List<String> refuse, List<String> ifRequest);
}
