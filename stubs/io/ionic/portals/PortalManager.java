// Stand-in for Ionic Portals (no registry serves it): keeps each portal that is created, by name.
package io.ionic.portals;

import java.util.HashMap;
import java.util.Map;

public final class PortalManager {

    private static final Map<String, Portal> portals = new HashMap<>();
    private static String registrationKey;

    private PortalManager() {}

    /**
     * Only stores the key and never checks it, unlike Ionic Portals, which validates it.
     */
    public static void register(String key) {
        registrationKey = key;
    }

    public static PortalBuilder newPortal(String name) {
        return new PortalBuilder(name);
    }

    static void addPortal(Portal portal) {
        portals.put(portal.getName(), portal);
    }

    public static Portal getPortal(String name) {
        Portal portal = portals.get(name);
        if (portal == null) {
            throw new IllegalStateException("Portal with portalId " + name + " not found in PortalManager");
        }
        return portal;
    }
}
