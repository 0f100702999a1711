// Stand-in for Ionic Portals (no registry serves it): shows the portal named by app:portalId by handing on to
// the real Capacitor Bridge with that portal's plugins and start dir, created when its activity is created.
package io.ionic.portals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.getcapacitor.Bridge;
import com.getcapacitor.ServerPath;

import java.util.ArrayList;

/**
 * Unlike Ionic Portals, which hosts the portal in a PortalFragment, this stub builds the Capacitor
 * Bridge itself and drives it from its activity's lifecycle.
 */
public class PortalView extends FrameLayout implements DefaultLifecycleObserver {

    private String portalId;
    private Bridge bridge;

    public PortalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("portalId", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] { attr });
            portalId = a.getString(0);
            a.recycle();
        }
        show(context);
    }

    /** For a host that builds the view in code, in its activity's onCreate. */
    public PortalView(Context context, String portalId) {
        super(context);
        this.portalId = portalId;
        show(context);
    }

    private void show(Context context) {
        AppCompatActivity activity = activity(context);
        if (portalId != null && activity != null) {
            inflate(context, com.getcapacitor.android.R.layout.bridge_layout_main, this);
            activity.getLifecycle().addObserver(this);
        }
    }

    private static AppCompatActivity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public Bridge getBridge() {
        return bridge;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        Portal portal = PortalManager.getPortal(portalId);
        bridge = new Bridge.Builder((AppCompatActivity) owner)
            .setPlugins(new ArrayList<>(portal.getPlugins()))
            .setServerPath(new ServerPath(ServerPath.PathType.BASE_PATH, portal.getStartDir()))
            .create();
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        bridge.onStart();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        bridge.onResume();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        bridge.onPause();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        bridge.onStop();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        bridge.onDestroy();
    }
}
