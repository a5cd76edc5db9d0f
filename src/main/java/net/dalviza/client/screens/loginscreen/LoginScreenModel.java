/*
 * Keeps the login screen's disable count, checks typed credentials for stray whitespace, and
 * starts a server connection check. A failed check is shown on the view through the controller.
 */
package net.dalviza.client.screens.loginscreen;

import java.io.IOException;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;
import net.dalviza.client.utilities.event.Task;

public class LoginScreenModel {
	private LoginScreenController loginScreenController;
	private int disableCount=0;
	
	public LoginScreenModel(LoginScreenController loginScreenController) {
		this.loginScreenController = loginScreenController;
	}
	
	public int incrementDisableCount() {
		disableCount++;
		return disableCount;
	}

	/**
	 * The count never goes below zero: at zero this returns 0 and leaves it unchanged.
	 */
	public int decrementDisableCount() {
		if(disableCount<=0)
			return 0;
		disableCount--;
		return disableCount;
	}
	
	public void resetDisableCount() {
		disableCount=0;
	}

	public int getDisableCount() {
		return disableCount;
	}

	public void CheckForConnection(int mode, boolean isHiddenThread) {
		// The check comes from the server interface, with a message text taken from TestResources.
		final Task checkConnectionTask = loginScreenController.getWizardController().getServerInterface().checkForConnection(isHiddenThread, 2, TestResources.getString("connectionCheckMessage"));
		checkConnectionTask.addListener(new GenericEventListener() {
			public void eventOccurred(GenericEvent e) {
				// Only failures are handled: the connection panel is shown, and an IOException's
				// own message goes into the status, while any other error gets a generic text.
				if(!checkConnectionTask.wasSuccessful()) {
					Exception error = checkConnectionTask.getError();
					loginScreenController.setConnPanelVisible(true);
					if (error instanceof IOException){
				    	loginScreenController.setStatus("<html><center>" + checkConnectionTask.getError().getMessage() + "<br>Please contact an administrator.</center></html>");
				    }else{
				    	loginScreenController.setStatus("<html><center>An error occurred connecting to the server.<br>Please contact an administrator.</center></html>");
				    }
				}
			}
		});
	}


	protected String isPasswordValid(String password) {
		// Returns the input unchanged only if it has no leading or trailing whitespace, so " bob"
		// becomes "" rather than a trimmed "bob"; a null argument throws NullPointerException.
		if(password.equals(password.trim()))
			return password;
		else
			return "";
	}

	protected String isUsernameValid(String username) {
		if(username.equals(username.trim()))
			return username;
		else
			return "";
	}

}
