package net.dalviza.client.tools.magnifier;

import java.awt.Point;

import javax.swing.JLayeredPane;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.tools.ToolbarItemManager;

/**
 * Shows a magnifying lens in the drag layer of the test panel's root pane while the tool is
 * active.
 */
public class MagnifierToolbarItemManager implements ToolbarItemManager {
    
    private ToolBar toolbar;
    private MagnifierController magnifier;
    
    public MagnifierToolbarItemManager(ToolBar toolbar) {
        this.toolbar = toolbar;
        magnifier = new MagnifierController(toolbar.getTestEngine().getTestUiComponents().getShortcutManager(),
                this.toolbar);
        // The render diameter must be applied before the scale, since the capture size is derived
        // from it. Non-numeric properties throw NumberFormatException.
        magnifier.setRenderDiameter(Integer.parseInt(TestResources.getString("magnifierLensSize")));
        magnifier.setScale(Double.parseDouble(TestResources.getString("magnifierScale")));
    }

    @Override
    public void activated() {
        // reset the magnification point to the current mouse position over the test panel view.
        Point p = toolbar.getTestEngine().getTestUiComponents().getTestPanel().getTestPanelView().getMousePosition();
        // getMousePosition returns null when the pointer is outside the test panel view.
        magnifier.setMagnificationPoint(p);
        
        // add the magnifier object to the layered pane.
        toolbar.getTestEngine().getTestUiComponents().getTestPanel().getTestPanelView().getRootPane().getLayeredPane().add(
                magnifier.getView(), JLayeredPane.DRAG_LAYER, 0);
        
        // finally, start the magnifier enable process
        magnifier.enable();        
    }

    /**
     * Removing the view triggers its removeNotify, which unregisters the global mouse listener.
     */
    @Override
    public void deactivated() {
        // remove the magnifier object from the layered pane
        toolbar.getTestEngine().getTestUiComponents().getTestPanel().getTestPanelView().getRootPane().getLayeredPane().remove(
                magnifier.getView());
        
        // disable the magnifier
        magnifier.disable();
    }

    @Override
    public boolean isApplicable() {
        return TestResources.getBoolean("enableMagnifier");
    }
}
