package net.dalviza.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

import net.dalviza.client.test.ui.response.radioItem.RadioBubbledIcon;
import net.dalviza.client.test.ui.response.radioItem.RadioIcon;
import net.dalviza.client.utilities.java.XmlUtil;
import stub.TestDeliveryServer;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the client as a user does, in this JVM: the stand-in server on the tests' port, the
 * program started through TestWizard.launch, and input given to the components on screen.
 */
public class ClientDriver
{
	public static final int PORT = 18765;

	public final File storage;
	public final HttpServer server;
	// Exit codes the program asked for; the exit itself is refused so the test goes on
	public static final List<Integer> exits = new java.util.concurrent.CopyOnWriteArrayList<Integer>();

	public ClientDriver() throws Exception
	{
		this(true);
	}

	/**
	 * @param storageFlag true: the storage folder is given by --stordir, in debug mode; false: by
	 *        response_location.cfg in the working folder, which is removed once the program read it
	 */
	public ClientDriver(boolean storageFlag) throws Exception
	{
		trapExits();
		server = new TestDeliveryServer(PORT, new File("stubs/data")).start();
		storage = Files.createTempDirectory("itester").toFile();
		File config = new File("response_location.cfg");
		if (!storageFlag)
			Files.write(config.toPath(), storage.getPath().getBytes());
		try
		{
			TestWizard.launch(storageFlag ? new String[] { "--stordir=" + storage, "--debugMode=letmein" } : new String[0], false);
			waitFor(() -> find(JPasswordField.class, f -> f.isShowing() && f.isEnabled()) != null);
		}
		finally
		{
			if (!storageFlag)
				config.delete();
		}
	}

	/**
	 * From now on the program's exits are recorded in exits and refused, so the test goes on.
	 */
	public static void trapExits()
	{
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(java.security.Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				// Only the program's exits are refused, not the test runner's
				if (StackWalker.getInstance().walk(frames -> frames.anyMatch(f -> f.getClassName().startsWith("net.dalviza.")
						&& !f.getClassName().startsWith(ClientDriver.class.getName()))))
				{
					exits.add(status);
					throw new SecurityException("exit " + status);
				}
			}
		});
	}

	/**
	 * Waits up to 30 seconds for the condition, checked on the Swing thread.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			if (onSwing(condition))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("Timed out waiting");
	}

	public static <T> T onSwing(Callable<T> call) throws Exception
	{
		List<T> result = new ArrayList<T>();
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.add(call.call());
			}
			catch (Exception ex)
			{
				error[0] = ex;
			}
		});
		if (error[0] != null)
			throw error[0];
		return result.get(0);
	}

	/**
	 * The first showing component of the type that passes the test, in any window.
	 */
	public static <T extends Component> T find(Class<T> type, Predicate<T> test)
	{
		for (Frame frame : Frame.getFrames())
		{
			T found = find(frame, type, test);
			if (found != null)
				return found;
		}
		return null;
	}

	private static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test)
	{
		if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c)))
			return type.cast(c);
		if (c instanceof Container)
		{
			for (Component child : ((Container) c).getComponents())
			{
				T found = find(child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Whether a left-aligned label shows its whole text, within the label and its parent.
	 */
	public static boolean fits(JLabel label)
	{
		int text = label.getFontMetrics(label.getFont()).stringWidth(label.getText());
		return text <= label.getWidth() && label.getX() >= 0 && label.getX() + text <= label.getParent().getWidth();
	}

	public static JLabel label(String text)
	{
		return find(JLabel.class, l -> l.getText() != null && l.getText().contains(text));
	}

	/**
	 * Clicks a component through its mouse listeners, as a click does.
	 */
	public static void click(Component c) throws Exception
	{
		onSwing(() -> {
			MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1);
			for (MouseListener l : c.getMouseListeners())
			{
				l.mousePressed(e);
				l.mouseReleased(e);
				l.mouseClicked(e);
			}
			return null;
		});
	}

	/**
	 * Presses a key as Swing delivers it: the action bound to the keystroke in the window.
	 */
	public static void key(KeyStroke stroke) throws Exception
	{
		onSwing(() -> {
			for (Component c : all(JComponent.class, TestWizard.getTestWizard().wizardWindow()))
			{
				JComponent component = (JComponent) c;
				for (int condition : new int[] { JComponent.WHEN_IN_FOCUSED_WINDOW, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT })
				{
					Object name = component.getInputMap(condition).get(stroke);
					if (name != null && component.getActionMap().get(name) != null)
					{
						component.getActionMap().get(name).actionPerformed(new java.awt.event.ActionEvent(component, 0, null));
						return null;
					}
				}
			}
			return null;
		});
	}

	public static void press(AbstractButton button) throws Exception
	{
		onSwing(() -> {
			button.doClick();
			return null;
		});
	}

	/**
	 * Types the text into the field, then presses Enter through the field's key listeners.
	 */
	public static void enter(JTextField field, String text) throws Exception
	{
		onSwing(() -> {
			field.setText(text);
			KeyEvent e = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
			for (KeyListener l : field.getKeyListeners())
				l.keyPressed(e);
			return null;
		});
	}

	public static List<Component> all(Class<? extends Component> type, java.awt.Container in)
	{
		List<Component> found = new java.util.ArrayList<Component>();
		collect(in, type, found);
		return found;
	}

	private static void collect(Component c, Class<? extends Component> type, List<Component> found)
	{
		if (type.isInstance(c) && c.isShowing())
			found.add(c);
		if (c instanceof java.awt.Container)
			for (Component child : ((java.awt.Container) c).getComponents())
				collect(child, type, found);
	}

	/**
	 * The bubble of an option: the n-th label drawn with a bubble icon inside the container.
	 */
	public static JLabel bubble(java.awt.Container in, int n)
	{
		return (JLabel) all(JLabel.class, in).stream()
				.filter(l -> ((JLabel) l).getIcon() instanceof RadioIcon || ((JLabel) l).getIcon() instanceof RadioBubbledIcon)
				.toArray()[n];
	}

	public static JTextField field(int n)
	{
		return (JTextField) all(JTextField.class, TestWizard.getTestWizard().wizardWindow()).stream()
				.filter(f -> !(f instanceof javax.swing.JPasswordField)).toArray()[n];
	}

	public static void type(JTextField field, String keys) throws Exception
	{
		onSwing(() -> {
			for (char ch : keys.toCharArray())
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
			return null;
		});
	}

	public static JButton button(String text)
	{
		return find(JButton.class, b -> text.equals(b.getText()) && b.isEnabled());
	}

	/**
	 * The toolbar button whose tooltip is the setting's text.
	 */
	public static AbstractButton tool(String tooltipKey)
	{
		String tip = net.dalviza.client.properties.TestResources.getString(tooltipKey);
		return find(AbstractButton.class, b -> tip.equals(b.getToolTipText()));
	}

	/**
	 * Signs in, confirms the profile, chooses the part and begins it.
	 */
	public void openPart(String user, String password, String part) throws Exception
	{
		signIn(user, password);
		waitFor(() -> button("Continue") != null);
		press(onSwing(() -> button("Continue")));
		waitFor(() -> label(part) != null);
		click(label(part));
		Predicate<JButton> begin = b -> b.getActionCommand().startsWith("Start");
		waitFor(() -> find(JButton.class, begin) != null);
		press(onSwing(() -> find(JButton.class, begin)));
		waitFor(() -> TestWizard.getTestWizard().getTestEngine().getCurrentPage() != null);
	}

	/**
	 * Presses Next, saying Yes to a change of section, and waits for the next page.
	 */
	public static void next() throws Exception
	{
		int page = onSwing(() -> TestWizard.getTestWizard().getTestEngine().getCurrentPage().pageIndex);
		press(onSwing(() -> button("Next")));
		waitFor(() -> button("Yes") != null || TestWizard.getTestWizard().getTestEngine().getCurrentPage().pageIndex != page);
		if (onSwing(() -> button("Yes")) != null)
			press(onSwing(() -> button("Yes")));
		waitFor(() -> TestWizard.getTestWizard().getTestEngine().getCurrentPage().pageIndex != page);
	}

	/**
	 * A form call to the server, as the client makes it; the answer's payload.
	 */
	public static String post(String call, String body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/Service.asmx/" + call).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * The answers the server holds for a part, asked for as the client asks on resume.
	 */
	public static Map<String, String> serverAnswers(String session, String formPartId) throws Exception
	{
		String xml = post("getPrefilledResponses", "sessionid=" + session + "&testuserformpartid=" + formPartId);
		Map<String, String> answers = new HashMap<String, String>();
		for (Element r : XmlUtil.getChildElements(XmlUtil.getChildElement(XmlUtil.parse(xml).getDocumentElement(), "responses")))
			answers.put(r.getAttribute("item_id"), r.getAttribute("response"));
		return answers;
	}

	/**
	 * Signs in from the login screen and waits for the staging screen's profile.
	 */
	public void signIn(String user, String password) throws Exception
	{
		JTextField name = onSwing(() -> find(JTextField.class, f -> !(f instanceof JPasswordField)));
		onSwing(() -> {
			name.setText(user);
			return null;
		});
		enter(find(JPasswordField.class, f -> true), password);
	}
}
