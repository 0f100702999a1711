/*
 * Receives one boolean outcome when an asynchronous operation finishes.
 */
package com.calsaza.cappqplugin;

public interface PQBooleanResultCallback {
    public void result(boolean value);
}
