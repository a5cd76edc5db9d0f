package net.dalviza.client.utilities;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import net.dalviza.client.WizardController;
import net.dalviza.client.messages.OkMessageHandler;

/**
 * FocusKiller - Displays an alert if the focus leaves the test window when not expected
 *
 */




public class FocusKiller extends WindowAdapter {
    private WizardController controller;
    private boolean disableKiller;


    public FocusKiller(WizardController controller){
        this.controller = controller;
        disableKiller = false;
    }

    /**
     * A non-null opposite window means focus moved to another window in this application, so no
     * alert is shown.
     */
    public void windowLostFocus(WindowEvent winEvt) {
        //get the other window involved in the transfer
        if(winEvt.getOppositeWindow() != null) return;

        if(disableKiller) return;

        // The test is paused only after the user acknowledges the message.
        controller.showOkMessage((short) 22, new OkMessageHandler() {
            public void ok() {
                controller.getTestWizard().getTestEngine().pauseTest();
            }
        });
        // This class never clears the flag, so each instance shows the alert at most once.
        disableKiller = true;
    }

}
