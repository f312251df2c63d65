/*
 * Stand-in for Play services' ConnectionResult, handed to a failed-connection listener.
 */
package com.google.android.gms.common;

/**
 * Empty, unlike Play services, whose result carries an error code.
 */
public class ConnectionResult {
}
