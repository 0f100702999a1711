// Stand-in for Ionic Portals (no registry serves it): builds a portal and registers it with PortalManager.
package io.ionic.portals;

import com.getcapacitor.Plugin;

import java.util.Map;

public class PortalBuilder {

    private final Portal portal;

    PortalBuilder(String name) {
        portal = new Portal(name);
    }

    public PortalBuilder addPlugin(Class<? extends Plugin> plugin) {
        portal.plugins.add(plugin);
        return this;
    }

    public PortalBuilder setStartDir(String startDir) {
        portal.startDir = startDir;
        return this;
    }

    public PortalBuilder setInitialContext(Map<String, ?> initialContext) {
        portal.initialContext = initialContext;
        return this;
    }

    public Portal create() {
        PortalManager.addPortal(portal);
        return portal;
    }
}
