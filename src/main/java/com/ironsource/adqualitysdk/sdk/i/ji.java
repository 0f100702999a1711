/*
 * Turns activity lifecycle events into debounced pause and resume notifications for the listener
 * ﾇ. A pause posts a task to a main-looper Handler, and a create, start or resume cancels it, so
 * only a pause that outlasts the delay sets ｋ and calls ﾇ.ﾒ. The next resume then clears ｋ and
 * calls ﾇ.ﻛ, pairing each reported pause with one reported resume. The callbacks object goes to
 * ja.ﻛ().ｋ in the constructor and to ja.ﻛ().ﻛ in ﻛ(), which also nulls the field so a repeat call
 * skips that step.
 */
package com.ironsource.adqualitysdk.sdk.i;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class ji {
    jf ﾇ;
    private jc lifecycleCallbacks;
    private Handler handler;
    /**
     * True only between a reported pause and the next resume, so a resume is never reported
     * without a pause before it.
     */
    boolean ｋ = false;

    public ji(final jf listener) {
        this.ﾇ = listener;
        this.handler = new Handler(Looper.getMainLooper());

        this.lifecycleCallbacks = new je() {
            @Override
            public final void onActivityResumed(final Activity activity) {
                // Example: a pause at 0 ms and a resume at 300 ms cancels the task, ｋ stays false
                // and nothing is reported.
                if (ji.this.ｋ) {
                    ji.this.ｋ = false;
                    if (ji.this.ﾇ != null) {
                        ji.this.ﾇ.ﻛ(activity);
                    }
                }
                ji.this.handler.removeCallbacksAndMessages(null);
            }

            @Override
            public final void onActivityPaused(final Activity activity) {
                // The pause is reported only if no activity is created, started or resumed within 500 ms;
                // the stop, state save and destroy that follow a pause into the background leave it pending
                ji.this.handler.postDelayed(new in() {
                    @Override
                    public final void ﾒ() {
                        ji.this.ｋ = true;
                        if (ji.this.ﾇ != null) {
                            ji.this.ﾇ.ﾒ(activity);
                        }
                    }
                }, 500);
            }

            @Override
            public final void onActivityStopped(Activity activity) {
            }

            @Override
            public final void onActivityCreated(Activity activity, Bundle bundle) {
                ji.this.handler.removeCallbacksAndMessages(null);
            }

            @Override
            public final void onActivityDestroyed(Activity activity) {
            }

            @Override
            public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public final void onActivityStarted(Activity activity) {
                ji.this.handler.removeCallbacksAndMessages(null);
            }
        };
        ja.ﻛ().ｋ(this.lifecycleCallbacks);
    }

    public final void ﻛ() {
        handler.removeCallbacksAndMessages(null);
        if (lifecycleCallbacks != null) {
            ja.ﻛ().ﻛ(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }
}
