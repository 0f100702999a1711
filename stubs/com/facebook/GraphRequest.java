// Stand-in for the Facebook SDK's Graph requests (not reachable here): each completes with an error response.
package com.facebook;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

/** With no Graph server, every request completes on the main looper with no data and an error response. */
public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback);
    }

    public void executeAsync() {
        Log.d("GraphRequest", "executeAsync | /" + graphPath);
        final FacebookRequestError error;
        if (accessToken == null) {
            error = new FacebookRequestError("No access token: not logged in to Facebook");
        } else {
            error = new FacebookRequestError("Facebook Graph server not reachable");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(null, new GraphResponse(GraphRequest.this, null, error));
                }
            }
        });
    }

    @Override
    public String toString() {
        return "{GraphRequest graphPath:" + graphPath + "}";
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
