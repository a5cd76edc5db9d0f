/*
 * Mediates between the login model and view. Disable and enable requests become a nested count
 * held by the model, and the view is changed only when that count moves between zero and one.
 * Model and view are attached by setModel and setView after construction, and every method that
 * uses them needs both set first. Credentials read from the view pass through the model's
 * whitespace check.
 */
package net.dalviza.client.screens.loginscreen;

import net.dalviza.client.WizardController;

/**
 * Controller class for the <code>LoginScreen</code>.
 * 
 * The controller works together with the <code>LoginScreenModel</code> and
 * applies changes to the <code>LoginScreenView</code>.
 * 
 * @see LoginScreenModel
 * @see LoginScreenView
 *
 */
public class LoginScreenController {
	private LoginScreenModel loginScreenModel;
	private LoginScreenView loginScreenView;
	
	private WizardController wizardController;
	
	public LoginScreenController(WizardController wizardController) {
		this.wizardController = wizardController;
	}

	public WizardController getWizardController() {
		return wizardController;
	}


	public void disableLogin() {
		if(loginScreenModel.incrementDisableCount()==1) {
			loginScreenView.disableButtons();
		}
	}

	public void enableLogin() {
		// Two disableLogin calls then one enableLogin leave the count at 1 and the view disabled;
		// a second enableLogin brings it to 0 and re-enables.
		if(loginScreenModel.decrementDisableCount()==0) {
			loginScreenView.enableButtons();
		}
	}

	/**
	 * Clears the count outright, whatever disables are still pending.
	 */
	public void resetLogin() {
		loginScreenModel.resetDisableCount();
		loginScreenView.enableButtons();
	}
	
	public void clear() {
		loginScreenView.clear();
	}
	
	public void refreshTestAcceleratorStatus() {
		loginScreenView.setTestAcceleratorStatus(wizardController.getServerInterface().getTestAcceleratorStatus());
	}

	/**
	 * Returns "" when the typed password has leading or trailing whitespace.
	 */
	public String getPassword() {
		return loginScreenModel.isPasswordValid(loginScreenView.getPassword());
	}

	public String getUsername() {
		return loginScreenModel.isUsernameValid(loginScreenView.getUsername());
	}

	public void resetPassword() {
		loginScreenView.resetPassword();
	}

	public void focusLoginField() {
		loginScreenView.focusLoginField();	
	}

	public void focusPasswordField() {
		loginScreenView.focusPasswordField();
	}

	protected void setConnPanelVisible(boolean visible) {
		loginScreenView.connPanel.setVisible(visible);
	}

	public void setModel(LoginScreenModel loginScreenModel) {
		this.loginScreenModel = loginScreenModel;
	}

	public void setStatus(String message) {
		loginScreenView.setStatus(message);
	}

	public void setView(LoginScreenView loginScreenView) {
		this.loginScreenView = loginScreenView;
	}
}
