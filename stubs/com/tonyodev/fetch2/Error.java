// Stand-in for the Fetch download library (not served by any registry here): why a download or request failed.
package com.tonyodev.fetch2;

/**
 * Unlike Fetch, where Error is an enum, this stub uses a class that holds a name string.
 */
public final class Error {
    private final String name;
    private final String httpResponse;

    Error(String name, String httpResponse) {
        this.name = name;
        this.httpResponse = httpResponse;
    }

    public String getName() {
        return name;
    }

    /** The server's status line when the failure was an HTTP answer, else null. */
    public String getHttpResponse() {
        return httpResponse;
    }

    @Override
    public String toString() {
        return httpResponse == null ? name : name + " (" + httpResponse + ")";
    }
}
