// Stand-in for Play Services' exception, which the game brings.
package com.google.android.gms.common;

@SuppressWarnings("serial")
public class GooglePlayServicesNotAvailableException extends Exception {
}
