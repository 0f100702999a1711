// Stand-in for Ionic Portals (no registry serves it): one portal, its start dir, plugins and initial context.
package io.ionic.portals;

import com.getcapacitor.Plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Portal {

    private final String name;
    final List<Class<? extends Plugin>> plugins = new ArrayList<>();
    String startDir;
    Map<String, ?> initialContext;

    Portal(String name) {
        this.name = name;
        this.startDir = name;
    }

    public String getName() {
        return name;
    }

    public String getStartDir() {
        return startDir;
    }

    public List<Class<? extends Plugin>> getPlugins() {
        return plugins;
    }

    public Map<String, ?> getInitialContext() {
        return initialContext;
    }
}
