/*
 * Delivers one string result, which PQPlugin forwards as is or parses as JSON.
 */
package com.calsaza.cappqplugin;

public interface PQJsonResultCallback {
    public void result(String jsonResult);
}
