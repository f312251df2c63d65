/*
 * Interface with no methods, so it asks nothing of the classes that implement it.
 */
package com.cts.callback;

public interface MarkerCallback {
}
