package net.dalviza.client.test.ui.response.openEndedItem;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Editor panel for an open-ended answer. The view picks a single-line or styled subclass.
 */
public abstract class OpenEndedResponsePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Return the component to request focus for.
     */
    abstract public JComponent getEditorComponent();

    /**
     * Get the current response value.
     */
    abstract public String getResponse();

    /**
     * Set the panel's displayed response value.
     */
    abstract public void setResponse(String response);
    
    abstract public void clearResponse();
    
}
