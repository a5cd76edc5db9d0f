/*
 * Shows the current page's scratch pad in a popup centered on the screen while the toolbar toggle
 * is active, and hides it again when deactivated. The popup field is the only state shared between
 * the two calls: activated sets it and deactivated hides it and clears it.
 */
package net.dalviza.client.tools.scratchpad;

import javax.swing.JToggleButton;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.tools.PopupScreen;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.tools.ToolManager;
import net.dalviza.client.tools.ToolbarItemManager;

public class ScratchPadToolbarItemManager implements ToolbarItemManager
{
    private ToolBar toolbar;
    private JToggleButton button;
    private PopupScreen popup = null;

    public ScratchPadToolbarItemManager( ToolBar toolbar, JToggleButton button )
    {
        this.toolbar = toolbar;
        this.button = button;
    }

    @Override
    public void activated()
    {
        // Each activation builds a new PopupScreen around whatever scratch pad the current passage
        // view holds at that moment.
        ScratchPad scratchPad = toolbar.getTestEngine().getCurrentPage().passage.getView().getCurrentScratchPad();
        popup = new PopupScreen( scratchPad, toolbar.getTestEngine().getTestUiComponents().getShortcutManager() );
        ToolManager toolManager = toolbar.getToolManager();
        toolManager.addTool( popup, toolManager.center( toolManager.getScreenSize(), popup.getPreferredSize() ) );
        new ToolBar.PopupCloseListener( button, popup );
        scratchPad.grabFocus();
    }

    @Override
    public void deactivated()
    {
        // The null check makes a deactivation before any activation, or a second deactivation in a
        // row, do nothing.
        if ( popup != null )
        {
            popup.setVisible( false );
            popup = null;
        }
    }

    @Override
    public boolean isApplicable()
    {
        return TestResources.getBoolean( "enableNotepad" );
    }
}
