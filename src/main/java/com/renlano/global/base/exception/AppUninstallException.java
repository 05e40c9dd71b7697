/*
 * A checked exception carrying only a message; callers must catch or declare it.
 */
package com.renlano.global.base.exception;

/**
 * The app that a login or share platform needs is not installed.
 */
public class AppUninstallException extends Exception {

    public AppUninstallException(String message) {
        super(message);
    }
}
