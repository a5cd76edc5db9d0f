/*
 * Base Swing panel for one screen: it keeps a controller of type T and names itself with its byte
 * id as decimal text. Its lifecycle hooks are empty unless overridden.
 */
package net.dalviza.client.screens;

import javax.swing.JPanel;

public class iTesterScreen<T> extends JPanel {
	private static final long serialVersionUID = 1L;
	protected T controller;

	public iTesterScreen(T controller, byte b) {
		setName(b);
		this.controller = controller;
	}

	public void setName(byte b) {
		setName(String.valueOf(b));
	}

	public void setController(T controller) {
		this.controller = controller;
	}

	public void activating() {
	}

	public void activated() {
	}

	public void deactivating() {
	}

	public void deactivated() {
	}
}
