// Stand-in for the Vungle SDK (not served here): a banner view; renderAd marks it rendered, destroyAd empties it.
package com.vungle.warren;

import android.content.Context;
import android.widget.FrameLayout;

public class VungleBanner extends FrameLayout {
    private boolean rendered;
    private boolean destroyed;

    public VungleBanner(Context context) {
        super(context);
    }

    public void renderAd() {
        if (!destroyed) {
            rendered = true;
        }
    }

    public void destroyAd() {
        rendered = false;
        destroyed = true;
        removeAllViews();
    }

    public boolean isRendered() {
        return rendered;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
