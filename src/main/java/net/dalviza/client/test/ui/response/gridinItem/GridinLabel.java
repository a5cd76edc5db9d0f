/*
 * Label that reports per-character bounds and the character count by reading them from the
 * accessibility context JLabel supplies, cast to AccessibleJLabel.
 */
package net.dalviza.client.test.ui.response.gridinItem;

import java.awt.Rectangle;

import javax.swing.JLabel;

public class GridinLabel extends JLabel{
	
	private static final long serialVersionUID = 1L;

	public GridinLabel(String s) {
		super(s);
	}

	public Rectangle getCharacterBounds(int i) {
		return ((JLabel.AccessibleJLabel) this.getAccessibleContext()).getCharacterBounds(i);
	}
	
	public int getCharCount() {
		return ((JLabel.AccessibleJLabel) this.getAccessibleContext()).getCharCount();
	}
}
