/*
 * Unchecked exception that DorlaViaPlugin's Open methods throw and catch when offline.
 */
package com.dorlavia.unity.plugin;

@SuppressWarnings("serial")
class InternetConnectionException extends RuntimeException {

    InternetConnectionException() {
        super();
    }

    InternetConnectionException(String message) {
        super(message);
    }
}
