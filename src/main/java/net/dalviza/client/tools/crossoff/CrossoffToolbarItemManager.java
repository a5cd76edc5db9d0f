package net.dalviza.client.tools.crossoff;

import java.util.ArrayList;
import java.util.List;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.tools.ToolbarItemManager;

/**
 * Turns cross-off mode on for the answer options of the current page while the tool is active.
 */
public class CrossoffToolbarItemManager implements ToolbarItemManager {

    private ToolBar toolbar;
    // The views switched on, remembered since the page may have changed by deactivation
    private List<CrossOffTargetContainer> targets = new ArrayList<CrossOffTargetContainer>();

    public CrossoffToolbarItemManager(ToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void activated() {
        for (TestEngine.ResponseItemInfo rii : toolbar.getTestEngine().getCurrentResponseItems()) {
            if (rii.responseView instanceof CrossOffTargetContainer) {
                CrossOffTargetContainer target = (CrossOffTargetContainer) rii.responseView;
                target.setCrossOffEnabled(true);
                targets.add(target);
            }
        }
    }

    @Override
    public void deactivated() {
        for (CrossOffTargetContainer target : targets)
            target.setCrossOffEnabled(false);
        targets.clear();
    }

    @Override
    public boolean isApplicable() {
        return TestResources.getBoolean("enableCrossOff");
    }
}
