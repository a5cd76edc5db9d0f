/*
 * Turns the text tracker on and off by adding its view to, or removing it from, the current page's
 * question pane. The view hooks and unhooks its mouse listening as it is added and removed.
 */
package net.dalviza.client.tools.texttracker;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.tools.ToolbarItemManager;
import net.dalviza.client.utilities.java.NumberUtil;

public class TextTrackerToolbarItemManager implements ToolbarItemManager
{
    private ToolBar toolbar;
    private TextTrackerController textTracker;

    public TextTrackerToolbarItemManager( ToolBar toolbar )
    {
        this.toolbar = toolbar;
        // One controller, and with it one running scroll thread, is created per manager and reused
        // across activations; parseInt throws if the configured thickness is not an integer.
        this.textTracker = new TextTrackerController();
        textTracker.setTrackerColor( NumberUtil.decodeColor( TestResources.getString( "textTrackerColor" ) ) );
        textTracker.setTrackerThickness( Integer.parseInt( TestResources.getString( "textTrackerThickness" ) ) );
    }

    @Override
    public void activated()
    {
        toolbar.getTestEngine().getCurrentPage().passage.getView().getQuestionPane().add( textTracker.getView() );
    }

    @Override
    public void deactivated()
    {
        // The view is removed from whichever page is current at deactivation.
        toolbar.getTestEngine().getCurrentPage().passage.getView().getQuestionPane().remove( textTracker.getView() );
    }

    @Override
    public boolean isApplicable()
    {
        return TestResources.getBoolean( "enableTextTracker" );
    }
}
