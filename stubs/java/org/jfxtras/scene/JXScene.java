/*
 * Stand-in for the JavaFX scene host (no registry serves it; the JavaFX renderer is not
 * rebuilt): a plain panel that names the script and the interactive it was asked to run.
 */
package org.jfxtras.scene;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import manip.interfaces.IManip;

/**
 * A panel standing for the scene of a script class.
 */
public class JXScene<T> extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JLabel label;
	private final String scriptClassName;

	public JXScene(String scriptClassName)
	{
		super(new BorderLayout());
		this.scriptClassName = scriptClassName;
		label = new JLabel(scriptClassName, SwingConstants.CENTER);
		add(label, BorderLayout.CENTER);
	}

	/**
	 * The script's object; its run(String) shows which interactive runs.
	 */
	@SuppressWarnings("unchecked")
	public T getScriptObject()
	{
		IManip manip = new IManip()
		{
			public void run(String argument)
			{
				label.setText(scriptClassName + ": " + argument);
			}
		};
		return (T) manip;
	}
}
