/*
 * Abstract base for staging screens: binds the screen to a WizardController through iTesterScreen,
 * receives action events, and requires subclasses to supply spoken profile text and a
 * completion-screen refresh.
 */
package net.dalviza.client.screens.stagingscreen;

import java.awt.event.ActionListener;

import net.dalviza.client.WizardController;
import net.dalviza.client.screens.iTesterScreen;

public abstract class StagingScreen extends iTesterScreen<WizardController> implements ActionListener
{
    private static final long serialVersionUID = 1L;
    
    public StagingScreen(WizardController screenController, byte screenId) {
        super(screenController, screenId);
    }
    
    public abstract String getStudentProfileAudio();
    public abstract void showTestCompletionScreen();
    
}
