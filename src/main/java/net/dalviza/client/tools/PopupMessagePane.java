package net.dalviza.client.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.dalviza.client.messages.MessageOptions;
import net.dalviza.client.messages.OkMessageHandler;
import net.dalviza.client.messages.SingleOptionMessageHandler;
import net.dalviza.client.messages.TwoOptionMessageHandler;
import net.dalviza.client.messages.YesNoMessageHandler;
import net.dalviza.client.properties.ClientProperties;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.utilities.input.KeyboardShortcutManager;
import net.dalviza.client.utilities.web.HtmlTidy;
import net.dalviza.client.utilities.web.eUserAgentCallback;
import net.dalviza.client.utilities.web.eXHTMLPanel;

import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;

/**
 * A {@link PopupMessagePane} displays text messages within the bounds of a
 * two-button popup tool. It uses eXHTMLPanel to handle message formatting and
 * provide control over the look and feel of the messages.
 */
public class PopupMessagePane implements ActionListener {
	/**
	 * Both buttons are built once and reused for every message. Only their text and mnemonic
	 * change per message.
	 */
	private JButton option1Button;
	private JButton option2Button;
	/** Button panel for answering the questions */
	private JPanel buttonPanel;
	/** Top-level Panel for the layout of the widget */
	private JPanel topPanel;
	/**
	 * Simply renders the controls (icons, text, background). The buttons are
	 * still controlled by the panel.
	 */
	private eXHTMLPanel htmlRenderer;
	/** Popup if created */
	private PopupScreen popupScreen;
	/** Necessary to control where to present the popup */
	private ToolManager toolManager;
	/** Last set of options displayed */
	private MessageOptions currentOptions = null;

	/**
	 * The popup and its panels are built here once. Each later message reuses the same popup and
	 * adds it to the tool manager again.
	 */
	public PopupMessagePane(ToolManager toolManager, eUserAgentCallback uac) {
		this.toolManager = toolManager;

		init(uac);
	}

	/**
	 * Initializes the static tool controls.
	 */
	private void init(eUserAgentCallback uac) {
		// Both sizes come from test resources and must parse as integers, or construction throws
		// NumberFormatException.
		int width = Integer.parseInt(TestResources.getString("feedbackWidth"));
		int height = Integer.parseInt(TestResources.getString("feedbackHeight"));

		htmlRenderer = new eXHTMLPanel(uac);
		option1Button = new JButton("");
		option1Button.addActionListener(this);
		option2Button = new JButton("");
		option2Button.addActionListener(this);

		if (ClientProperties.isMacPlatform()) {
			option1Button.setContentAreaFilled(false);
			option2Button.setContentAreaFilled(false);
		}

		// The content takes the popup size less 50 pixels wide and 32 high, and the button row
		// keeps those 32 pixels. For example, 400x300 gives content 350x268 and a button row of
		// 350x32.
		topPanel = new JPanel(new BorderLayout());
		topPanel.setBackground(Color.white);
		topPanel.setPreferredSize(new Dimension(width - 50, height - 32));

		buttonPanel = new JPanel();
		buttonPanel.setPreferredSize(new Dimension(width - 50, 32));

		for (final JButton button : new JButton[] { option1Button, option2Button })
			topPanel.getActionMap().put(button, new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					button.doClick();
				}
			});

		topPanel.add(htmlRenderer, BorderLayout.NORTH);
		topPanel.add(buttonPanel, BorderLayout.SOUTH);

		// The popup gets its own shortcut manager, starting with an empty list.
		popupScreen = new PopupScreen(topPanel, new KeyboardShortcutManager(new ArrayList<>()));
		popupScreen.setSize(width, height);
	}

	/**
	 * Presents the specified message in the panel.
	 * 
	 * @param options
	 *            Options on what message and behavior to use
	 */
	public void showMessage(MessageOptions options) {
		showMessageImpl(options);
	}

	/**
	 * Displays a message with two options, represented by single-key character
	 */
	public void showYesNoMessage(String msg, final YesNoMessageHandler yesNoHandler) {
		MessageOptions options = new MessageOptions("Yes", "No");
		options.setMessage(msg);
		options.setOption1Mnemonic('y');
		options.setOption2Mnemonic('n');
		options.addOption1Shortcut(KeyStroke.getKeyStroke('y'));
		options.addOption2Shortcut(KeyStroke.getKeyStroke('n'));

		options.setMessageHandler(new TwoOptionMessageHandler() {
			public void option1() {
				yesNoHandler.yes();
			}

			public void option2() {
				yesNoHandler.no();
			}
		});

		showMessage(options);
	}

	/**
	 * Displays a message with a single option for "Ok"
	 */
	public void showOkMessage(String msg, final OkMessageHandler okHandler) {
		// Enter answers "OK". A null handler is allowed and makes the button only dismiss the
		// answer.
		MessageOptions options = new MessageOptions("OK");
		options.setMessage(msg);
		options.setOption1Mnemonic('k');
		options.addOption1Shortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));

		options.setMessageHandler(new SingleOptionMessageHandler() {
			public void option1() {
				if (okHandler != null) {
					okHandler.ok();
				}
			}
		});

		showMessage(options);
	}

	/**
	 * Presents the specified message in the panel. It can include label markup
	 * for presentation
	 * 
	 * @param options
	 *            Options on what message and behavior to use
	 */
	private void showMessageImpl(MessageOptions options) {
		String message = options.getMessage();
		String option2Text = options.getOption2Text();

		// A message is required. Option texts are not checked here.
		if (message == null) {
			throw new IllegalArgumentException("Message text not provided.");
		}

		htmlRenderer.setDocumentFromString(HtmlTidy.Parse(message), null, new XhtmlNamespaceHandler());
		StringBuilder answer = new StringBuilder(options.getMessage());
		// Clear the row first so a second button left from an earlier two-option message does not
		// remain under a single-option one.
		buttonPanel.removeAll();

		option1Button.setText(options.getOption1Text());
		option1Button.setMnemonic(options.getOption1Mnemonic());

		answer.append("  ");
		answer.append(options.getOption1Text());
		answer.append('.');

		buttonPanel.add(option1Button);

		// Each option's shortcut keys press its button while the popup has the focus.
		InputMap keys = topPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		keys.clear();
		for (KeyStroke stroke : options.getOption1Shortcuts())
			keys.put(stroke, option1Button);
		for (KeyStroke stroke : options.getOption2Shortcuts())
			keys.put(stroke, option2Button);

		// The second button appears only when the options carry a second text.
		if (option2Text != null) {
			option2Button.setText(option2Text);
			option2Button.setMnemonic(options.getOption2Mnemonic());

			answer.append("  ");
			answer.append(options.getOption2Text());
			answer.append('.');

			buttonPanel.add(option2Button);
		}

		// Remembered so the button handlers know which handler to call.
		currentOptions = options;

		// Centers the popup on the tool manager's screen size using the popup's preferred size.
		toolManager.addTool(popupScreen, toolManager.center(toolManager.getScreenSize(), popupScreen.getPreferredSize()));
	}

	public void setCloseButtonListener(ActionListener closeButtonListener) {
		popupScreen.setCloseButtonListener(closeButtonListener);
	}

	public void close() {
		popupScreen.setVisible(false);
	}

	private void handleOption1() {
		// The current options are cleared before the handler runs. A handler that shows a new
		// message then keeps its new options, and they are not wiped afterwards.
		MessageOptions options = currentOptions;
		currentOptions = null;

		options.getMessageHandler().option1();
	}

	private void handleOption2() {
		MessageOptions options = currentOptions;
		currentOptions = null;

		options.getMessageHandler().option2();
	}

	/**
	 * Both buttons share this listener and are told apart by source. Either answer closes the
	 * popup.
	 */
	public void actionPerformed(ActionEvent e) {
		close();
		if (e.getSource() == option1Button) {
			handleOption1();
		} else if (e.getSource() == option2Button) {
			handleOption2();
		}
	}

}
