package net.dalviza.client.tools.highlighter;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.tools.ToolbarItemManager;

/**
 * Turns the highlighter on for the current page's passage while the tool is active.
 */
public class HighlighterToolbarItemManager implements ToolbarItemManager {

    private ToolBar toolbar;
    // The pane switched on, remembered since the page may have changed by deactivation
    private Highlightable target;

    public HighlighterToolbarItemManager(ToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void activated() {
        target = toolbar.getTestEngine().getCurrentPage().passage.getView().getQuestionPane();
        target.enableHighlighter();
    }

    @Override
    public void deactivated() {
        if (target != null) {
            target.disableHighlighter();
            target = null;
        }
    }

    @Override
    public boolean isApplicable() {
        return TestResources.getBoolean("showHighlightButton");
    }
}
