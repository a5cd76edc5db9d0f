/*
 * Drives a desktop testing client from launch to a running test. launch reads the arguments and
 * settles the storage directory, and createAndShowGUI checks the workstation before building one
 * instance, whose constructor sets up the window and logging and runs startup tasks before sign-in
 * is allowed. A successful sign-in fills ProfileProperties and per-part SessionResources, the
 * staging screen opens a part, and openSession leads through download and decryption to
 * constructTest. Every screen is a card in one CardLayout panel, named by a number and switched by
 * showScreen. A message pane can cover any card, and hideMessagePanel returns to the screen last
 * asked for.
 */
package net.dalviza.client;

import java.awt.AWTKeyStroke;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.dalviza.client.messages.MessageLiterals;
import net.dalviza.client.messages.MessageOptions;
import net.dalviza.client.messages.OkMessageHandler;
import net.dalviza.client.messages.SingleOptionMessageHandler;
import net.dalviza.client.messages.YesNoMessageHandler;
import net.dalviza.client.properties.ClientProperties;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.iTesterScreen;
import net.dalviza.client.screens.loginscreen.LoginScreenController;
import net.dalviza.client.screens.loginscreen.LoginScreenModel;
import net.dalviza.client.screens.loginscreen.LoginScreenView;
import net.dalviza.client.screens.misc.CommandInterceptionScreen;
import net.dalviza.client.screens.misc.MainTestSplashScreen;
import net.dalviza.client.screens.misc.MessagePane;
import net.dalviza.client.screens.stagingscreen.StagingHtmlScreenView;
import net.dalviza.client.screens.stagingscreen.StagingScreen;
import net.dalviza.client.screens.stagingscreen.StagingScreenView;
import net.dalviza.client.screens.statusscreen.StatusScreenController;
import net.dalviza.client.screens.statusscreen.StatusScreenModel;
import net.dalviza.client.screens.statusscreen.StatusScreenView;
import net.dalviza.client.screens.testpanel.TestPanelController;
import net.dalviza.client.screens.testpanel.TestPanelModel;
import net.dalviza.client.screens.testpanel.TestPanelView;
import net.dalviza.client.test.ResourceManager;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.TestInitializationComponents;
import net.dalviza.client.test.TestOptions;
import net.dalviza.client.test.TestUiComponents;
import net.dalviza.client.test.ui.response.ResponseComponentException;
import net.dalviza.client.tools.tts.NativeSpeechSynthesizer;
import net.dalviza.client.tools.tts.TTSController;
import net.dalviza.client.utilities.Clipboard;
import net.dalviza.client.utilities.ProfileProperties;
import net.dalviza.client.utilities.SessionResources;
import net.dalviza.client.utilities.SwingWorker;
import net.dalviza.client.utilities.ToolAccommodations;
import net.dalviza.client.utilities.TripleDESEncryptorDecryptor;
import net.dalviza.client.utilities.Updater;
import net.dalviza.client.utilities.VersionNumber;
import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;
import net.dalviza.client.utilities.event.Task;
import net.dalviza.client.utilities.event.TaskList;
import net.dalviza.client.utilities.io.Closeables;
import net.dalviza.client.utilities.io.IOUtil;
import net.dalviza.client.utilities.io.ReaderInputStream;
import net.dalviza.client.utilities.io.eJarFile;
import net.dalviza.client.utilities.java.JavaUtil;
import net.dalviza.client.utilities.java.TryRunnable;
import net.dalviza.client.utilities.media.AudioPlayer;
import net.dalviza.client.utilities.nativelib.Loader;
import net.dalviza.client.utilities.net.BasicConnection;
import net.dalviza.client.utilities.web.eNamespaceHandler;
import net.dalviza.client.utilities.web.eUserAgentCallback;
import net.dalviza.eselections.eSelectionOption;
import net.dalviza.eselections.eSelectionOptionGroup;
import net.dalviza.eselections.eSelections;

import org.xml.sax.InputSource;

/**
 * Main controller of the iTester client. It sets up the main window, runs the
 * startup checks, shows the login screen and, after a successful sign in,
 * manages the transitions between the staging, splash, test and status
 * screens.
 *
 * This is the controller / delegate abstraction layer.
 */
@SuppressWarnings("serial")
public class TestWizard implements ActionListener {

    /**
     * Shared by every static and instance method; the constructor resets the LogManager, so where
     * its records end up depends on the rewritten logging properties.
     */
    private static Logger logger = Logger.getLogger(TestWizard.class.getName());
    /**
     * Set in createWizard: a fixed 1058 by 816 in TestViewer mode, otherwise the toolkit's screen
     * size. It is passed to the login view and the test panel view when they are built.
     */
    private static Dimension screenSize;
    private JFrame frame;
    private WizardController wizardController;
    private ServerInterface serverInterface;
    private MessagePane messagePane;
    private JPanel screenHolder;
    private CardLayout screenLayout;
    /**
     * The screen whose activation callbacks ran last. showMessagePanel changes it too, so while
     * the message pane is up it can differ from displayedScreen.
     */
    private iTesterScreen<?> currentDisplayComponent;
    /**
     * Saved only by showCommandInterceptScreen, and used by hideCommandInterceptScreen to return
     * to the screen that was covered.
     */
    private iTesterScreen<?> previousDisplayedComponent;
    /**
     * Holds the instance built by createAndShowGUI, so a second call to that method builds no
     * second wizard.
     */
    private static TestWizard testWizard;
    private LoginScreenController loginScreen;
    private LoginScreenModel loginModel;
    private LoginScreenView loginView;
    private TestPanelController testPanel;
    private TestPanelView testPanelView;
    private TestPanelModel testPanelModel;
    private TestEngine testEngine;
    private MainTestSplashScreen mainTestSplashScreen;
    private StagingScreen stagingScreen;
    private StatusScreenController statusScreen;
    private TestPanelController surveyPanel;
    private StatusScreenController surveyStatusScreen;
    private StatusScreenModel statusModel;
    private StatusScreenView statusView;
    private static boolean userHomeDefault;
    private static boolean clientMode;
    private static boolean debugMode = false;
    private static String testProfile;
    private String username;
    private String configString;
    private String prefilledResponses;
    private CommandInterceptionScreen cmdInterceptionScreen;
    /**
     * Read from resources when the class loads. The static block below may clear it before any
     * instance exists, and exitWizard, createWizard and showFrame branch on it.
     */
    private static boolean kioskMode = Boolean.valueOf(TestResources.getString("kioskMode"));
    public static String connectingUrl = TestResources.getString("connectionURL");
    // Turned off when the native support for full screen / always on top cannot be set up.
    protected static boolean onTopSupported = true;
    private eUserAgentCallback xhtmlUserAgentCallback;
    private eNamespaceHandler xhtmlNamespaceHandler;
    private Toolkit tk;
    /**
     * Name of the screen last passed to showScreen. It is recorded even while the message pane
     * blocks the switch, so hideMessagePanel can return to it. If it is still null,
     * hideMessagePanel exits the application.
     */
    private String displayedScreen;
    /**
     * True between showMessagePanel and the next hideMessagePanel or successful showScreen. While
     * it is true, an unforced showScreen only records the name and does not switch cards.
     */
    private boolean messagePanelDisplayed = false;
    private ProfileProperties profileProperties;
    private ArrayList<String> partLabels;
    /**
     * Keyed by part label from the sign-in options. HashMap keeps no order, so partLabels stores
     * the labels in the order the server sent them.
     */
    private HashMap<String, SessionResources> sessionResources;
    /**
     * Built only when the profile carries a practice config id, and null otherwise.
     * openSession(label, true) copies this into currentSessionResources.
     */
    private SessionResources sampleSessionResources;
    /**
     * The part being opened or run. openSession sets it, and the download, prefill and construct
     * steps all read it.
     */
    private SessionResources currentSessionResources;
    private ResourceManager resourceManager;
    public static Cursor pencilCursor;
    public static Cursor crossoffCursor;
    public File responseFile;
    /**
     * HTML directions for the current part. downloadTestResources sets it before the splash screen
     * is built; the splash screen and the test panel view both receive it.
     */
    private String directions;
    /**
     * Set first in the constructor, so getTestWizard returns the instance even to code that runs
     * while the constructor is still working.
     */
    private static TestWizard self;
    /**
     * Taken when the class loads. logError uses it both as a lock and to name the error file,
     * which gives one error file per run.
     */
    private static Date startTime = new Date();
    private static ToolAccommodations toolAccommodations;
    /**
     * Cleared by displayLogin when the wizard returns to the login screen.
     */
    private boolean checkForConnection = true;

    // In client mode, load the native library for the current platform; exit if it cannot be loaded.
    static {
        // Native libraries are loaded only in client mode; in TestViewer mode the else branch
        // turns kiosk mode off. Any failure to load a library ends the process before an instance
        // exists.
        if (Boolean.parseBoolean(TestResources.getString("clientMode"))) {
            try {
                if (ClientProperties.isWindowsPlatform()) {
                    // The library refuses to load while another instance is running.
                    if (!Loader.load(TestResources.getString("windowsDll"))) {
                        JavaUtil.logWarning(logger, "Another instance of iTester is already running, exiting the current one.");
                        System.exit(0);
                    }
                } else if (ClientProperties.isMacPlatform()) {
                    // On Mac the library is chosen by os.arch. For i386 it also depends on whether
                    // os.version begins with "10.4": indexOf returns 0 in that case, and anything
                    // else, including -1, selects the mac_i386Dll library.
                    if (System.getProperty("os.arch", ".").equals("i386")) {
                        if (System.getProperty("os.version", ".").indexOf("10.4") != 0) {
                            if (!Loader.load(TestResources.getString("mac_i386Dll"))) {
                                JavaUtil.logSevere(logger, "Couldn't load the > 10.4 i386 dll " + TestResources.getString("mac_i386Dll") + ", Exiting.");
                                System.exit(0);
                            }
                        } else if (!Loader.load(TestResources.getString("mac_10_4_i386Dll"))) {
                            JavaUtil.logSevere(logger, "Couldn't load the 10.4 i386 dll " + TestResources.getString("mac_10_4_i386Dll"));
                            System.exit(0);
                        }
                    } else if (System.getProperty("os.arch", ".").equals("ppc")) {
                        if (!Loader.load(TestResources.getString("mac_PPCDll"))) {
                            JavaUtil.logSevere(logger, "Couldn't load the PPC dll " + TestResources.getString("mac_PPCDll") + ", Exiting.");
                            System.exit(0);
                        }
                    } else if (System.getProperty("os.arch", ".").equals("x86_64")) {
                        if (!Loader.load(TestResources.getString("mac_x86_64Dll"))) {
                            JavaUtil.logSevere(logger, "Couldn't load the x86 64 bit dll " + TestResources.getString("mac_x86_64Dll") + ", Exiting.");
                            System.exit(0);
                        }
                    } else {
                        // On an unknown Mac architecture no library is loaded. Kiosk and on-top
                        // are both turned off, so createWizard neither goes full screen nor adds
                        // the window adapter that needs them.
                        kioskMode = false;
                        onTopSupported = false;
                    }
                }
            } catch (Exception e) {
                // Any exception while loading a library ends the process. The flags set just
                // before exiting have no effect after exit.
                kioskMode = false;
                onTopSupported = false;
                System.exit(0);
            }
        } else {
            kioskMode = false;
        }
    }

    public static TestWizard getTestWizard() {
        return self;
    }

    /**
     * checkForClientUpdate decides whether an update check is added to the startup tasks.
     * createWizard must run before the ServerInterface is built, because initializeScreens creates
     * the wizardController that is passed to it.
     */
    public TestWizard(final boolean checkForClientUpdate) {
        self = this;

        try {
            // A look-and-feel failure is only logged; the default Swing look is kept.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            JavaUtil.logWarning(logger, "Exception while setting UI look and feel");
            logError(ex);
        }

        AudioPlayer.initializeAudio();

        createWizard();

        serverInterface = new ServerInterface(this, TestWizard.logger);
        serverInterface.setWizardController(this.wizardController);

        String logFilePattern = null;
        try {
            // In TestViewer mode the log goes to the user's home directory.
            if (TestWizard.isTestViewerMode()) {
                // In FileHandler patterns %h means the user's home directory and %g the generation
                // number of a rotated file.
                logFilePattern = "%h/iTester/TestViewerLog%g.log";
            } else {
                // If the storage directory has been specified, use that as the log file location:
                final String directory = getDefaultStorageDirectory();
                if (directory != null && !directory.equals("")) {
                    String loggingDir;
                    // Avoids a doubled separator. For example, a directory "D:\store\" and a
                    // directory "D:\store" both give "D:\store\Logs\<user name>".
                    if (directory.endsWith(File.separator)) {
                        loggingDir = directory + "Logs" + File.separator + System.getProperty("user.name");
                    } else {
                        loggingDir = directory + File.separator + "Logs" + File.separator + System.getProperty("user.name");
                    }

                    // Ensure the directory exists:
                    new File(loggingDir).mkdirs();

                    // If no storage directory is set, logFilePattern stays null and the bundled
                    // pattern line is kept unchanged.
                    logFilePattern = loggingDir + File.separator + ClientProperties.getHostName() + "-iTesterLog%g.log";
                }
            }


            //Read the logging config file and set the file path.
            final BufferedReader reader = new BufferedReader(new InputStreamReader(TestResources.class.getResourceAsStream("resources/ClientLogging.properties")));
            // Rewrites any line that contains FileHandler.pattern. The replacement doubles every
            // backslash because properties loading treats a backslash as an escape. For example,
            // D:\store becomes D:\\store in the text and is read back as D:\store.
            final StringBuilder sb = new StringBuilder();
            for (String line; (line = reader.readLine()) != null;) {
                if (logFilePattern != null && line.contains("FileHandler.pattern")) {
                    line = "java.util.logging.FileHandler.pattern = " + logFilePattern.replace("\\", "\\\\");
                }
                sb.append(line).append('\n');
            }

            final String props = sb.toString();

            // Load the configured properties:
            final InputStream is = new ReaderInputStream(new StringReader(props));
            final LogManager lm = LogManager.getLogManager();
            // reset removes the existing handlers before the new configuration is applied. An
            // IOException is only logged, and if it happens before this point the earlier
            // configuration stays in place.
            lm.reset();
            lm.readConfiguration(is);
            is.close();

            JavaUtil.logInfo(TestWizard.logger, "---");

        } catch (IOException e) {
            logError(e);
        }

        // Set up the initialization sequence by creating tasks, then execute them:
        Task<?> initializeTask = serverInterface.initialize();
        // The system properties are sent on the first run, before the stored-response task creates
        // the response folder.
        final boolean firstRun = isClientMode() && !new File(getDefaultStorageDirectory(), "responses").exists();
        // firstRun must be worked out before any task runs, because the stored-response task
        // creates the responses folder that the test looks for.
        final Task<ServerInterface.CheckConnectionResult> checkForConnectionTask = serverInterface.checkForConnection(firstRun, 2, TestResources.getString("connectionCheckMessage"));
        final Task<?> savedResponseTask;

        // Stored responses are handled only in client mode. An empty task keeps the list and the
        // listener the same shape in both modes.
        if (TestWizard.isClientMode()) {
            savedResponseTask = serverInterface.handleStoredResponses(TestResources.getString("storedResponseCheckMessage"));
        } else {
            // If we're in TestViewer mode, then create an empty task to handle the lack of stored file checking:
            savedResponseTask = Task.createEmptyTask(TestResources.getString("storedResponseCheckMessage"));
        }

        // Null when no update check was asked for. Every later use checks for null first.
        final Task<Boolean> ensureLatestVersionTask = checkForClientUpdate ? Updater.ensureLatestVersion(TestResources.getString("updateCheckMessage")) : null;

        // The update task joins the list only when it exists. The listener below runs once the
        // list reports on the event dispatch thread.
        final TaskList initializationTasks = new TaskList(new Task<?>[]{initializeTask, savedResponseTask, checkForConnectionTask});

        if (ensureLatestVersionTask != null) {
            initializationTasks.addTask(ensureLatestVersionTask);
        }

        initializationTasks.setNotifyOnEventDispatch(true);

        // The login view receives these three tasks for its startup display; the last one may be
        // null.
        Task<?>[] tasks = new Task<?>[]{checkForConnectionTask, savedResponseTask, ensureLatestVersionTask};
        createLoginScreen(tasks, initializationTasks);
        // Login stays disabled until the listener below has checked every startup result.
        loginScreen.disableLogin();

        // Runs on the event dispatch thread and waits there, so the frame and the login card are
        // visible before the startup listener is attached.
        SwingWorker.invokeAndWait(new Runnable() {
            public void run() {
                showFrame();
                showScreen(LOGIN_SCREEN_NAME);
            }
        });


        initializationTasks.addEventListener(new GenericEventListener() {
            public void eventOccurred(final GenericEvent arg0) {

                String errorMessage = null;
                // The order of the checks sets which message wins: connection, then stored
                // responses, then version compatibility, then update-check failure, then an
                // available update. Because || short-circuits, getResult on the connection task is
                // read only after that task succeeded.
                if (!checkForConnectionTask.wasSuccessful() || checkForConnectionTask.getResult().wasConnectionError()) {
                    errorMessage = TestResources.getString("connectionCheckErrorMessage");
                } else if (!savedResponseTask.wasSuccessful()) {
                    errorMessage = savedResponseTask.getError().getMessage();
                } else if (!checkForConnectionTask.getResult().isCompatibleVersion()) {
                    // A message sent by the server about the version is preferred to the generic
                    // message from resources.
                    if (checkForConnectionTask.getResult().getVersionCheckMessage() != null) {
                        errorMessage = checkForConnectionTask.getResult().getVersionCheckMessage();
                    } else {
                        errorMessage = TestResources.getString("compatibleVersionCheckErrorMessage");
                    }
                } else if (ensureLatestVersionTask != null && !ensureLatestVersionTask.wasSuccessful() && !TestResources.getBoolean("ignoreUpdateCheckError")) {
                        errorMessage = TestResources.getString("updateCheckErrorMessage");
                    
                } else if (ensureLatestVersionTask != null && ensureLatestVersionTask.wasSuccessful() && !ensureLatestVersionTask.getResult()) {
                    errorMessage = TestResources.getString("updateAvailableMessage");
                }

                // With no error, client mode refreshes the accelerator status and enables login.
                // TestViewer mode signs in at once without asking for credentials.
                if (errorMessage == null) {
                    showScreen(LOGIN_SCREEN_NAME);
                    if (TestWizard.isClientMode()) { // if Student App
                        loginScreen.refreshTestAcceleratorStatus();
                        loginScreen.enableLogin();
                    } else { // TestViewer
                        SignIn();
                    }
                } else {
                    // One Exit option, chosen by mnemonic x, Enter or Escape, ends the application
                    // through exitWizard.
                    MessageOptions msgOptions = new MessageOptions("Exit");

                    msgOptions.setOption1Mnemonic('x');
                    msgOptions.addOption1Shortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
                    msgOptions.addOption1Shortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));

                    msgOptions.setMessage(errorMessage);

                    msgOptions.setMessageHandler(new SingleOptionMessageHandler() {

                        @Override
                        public void option1() {
                            exitWizard();
                        }
                    });

                    wizardController.showMessage(msgOptions);
                }
            }
        });


        // Notification is turned on only after the listener is attached, so the listener cannot
        // miss completion of tasks that finish quickly.
        initializationTasks.enableNotification();

    }

    public ServerInterface getServerInterface() {
        return serverInterface;
    }

    public TestEngine getTestEngine() {
        return this.testEngine;
    }

    protected static native void register();

    private static native void unRegister();

    /**
     * The main application exit point. It can be called from the login screen
     * via the exit button, or from within the test wizard when a startup check
     * fails.
     */
    public static void exitWizard() {

        // The clipboard is cleared on exit in client mode, the same as in initializeScreens, so
        // copied content does not outlive a client session.
        if (isClientMode()) {
            Clipboard.clear();
        }

        // Undo the native kiosk registration before exiting.
        if (kioskMode && ClientProperties.isWindowsPlatform()) {
            unRegister();
        }

        System.exit(0);
    }

    /**
     * Compared by validateProctorPwd against the typed value after that value is lowercased.
     */
    private String getProctorPassword() {
        return profileProperties.getProctorPassword();
    }

    /**
     * This method exposes the internal ProfileProperties object. This provides
     * access to the relevant test configuration information.
     *
     * @return ProfileProperties - holds test configuration
     */
    public ProfileProperties getProfileProperties() {
        return this.profileProperties;
    }

    public SessionResources getCurrentSessionResources() {
        return this.currentSessionResources;
    }

    public List<String> getPartLabels() {
        // Returns a copy, so callers cannot change the wizard's list. The order is the order of
        // the sign-in options.
        return new ArrayList<String>(this.partLabels);
    }

    public SessionResources getSessionResources(final String partLabel) {
        // Returns null for a label the sign-in options did not contain.
        return this.sessionResources.get(partLabel);
    }

    public static ToolAccommodations getToolAccommodations() {
        return toolAccommodations;
    }

    /**
     * Return handle to the wizard's window
     *
     * @return Instance of the JFrame containing the wizard
     */
    public JFrame wizardWindow() {
        return this.frame;
    }

    public void setWindowCursor(final Cursor cursor) {
        wizardWindow().setCursor(cursor);
    }

    private String getConfigString() {
        return configString;
    }

    private String getPrefilledResponses() {
        return prefilledResponses;
    }

    private void setConfigString(final String _configString) {
        this.configString = _configString;
    }

    /**
     * This method stops the text to speech audio from running.
     */
    public void stopTTSAudio() {
        // Before the first sign-in "useaudio" is not set yet, which means no audio.
        if (String.valueOf(toolAccommodations.getToolAccommodation("useaudio")).equalsIgnoreCase("true") == true) {
            TTSController tt = new TTSController(NativeSpeechSynthesizer.getInstance());
            tt.stop();
        }
    }

    /**
     * Causes the screen for the specified screen name to be displayed
     *
     * @param displayedScreen
     */
    public void showScreen(final byte displayedScreen) {
        // Not forced: while the message pane is up, the request is only recorded.
        showScreen(displayedScreen, false);
    }

    /**
     * Causes the screen for the specified screen name to be displayed
     *
     * @param displayedScreen
     */
    public void showScreen(final byte displayedScreen, final boolean force) {
        // Card switching must happen on the event dispatch thread. From other threads the call
        // waits there until the switch has been made.
        if (SwingUtilities.isEventDispatchThread()) {
            showScreen(String.valueOf(displayedScreen), force);
        } else {
            SwingWorker.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    showScreen(String.valueOf(displayedScreen), force);
                }
            });
        }
    }

    /**
     * Causes the screen for the specified screen name to be displayed
     *
     * @param displayedScreen
     */
    public void showScreen(final String displayedScreen) {
        showScreen(displayedScreen, false);
    }

    /**
     * Causes the screen for the specified screen name to be displayed
     *
     * @param displayedScreen
     */
    public void showScreen(final String displayedScreen, final boolean force) {
        // Order of the lifecycle calls: the old screen gets deactivating, the new one activating,
        // then the card is shown, then the old screen gets deactivated and the new one activated.
        // force overrides the message pane lock, and success clears the lock.
        if (!messagePanelDisplayed || force) {
            final iTesterScreen<?> lastDisplayedComponent = currentDisplayComponent;

            if (lastDisplayedComponent != null) {
                lastDisplayedComponent.deactivating();
            }

            currentDisplayComponent = getScreen(displayedScreen);

            if (currentDisplayComponent != null) {
                currentDisplayComponent.activating();
            }

            screenLayout.show(screenHolder, displayedScreen);
            if (lastDisplayedComponent != null) {
                lastDisplayedComponent.deactivated();
            }

            if (currentDisplayComponent != null) {
                currentDisplayComponent.activated();
            }

            messagePanelDisplayed = false;
        }

        // Recorded even when the switch was blocked, so hideMessagePanel later shows this screen
        // and not the one that was covered.
        this.displayedScreen = displayedScreen;
    }

    /**
     * Maps a card name back to its screen object. The name must be a decimal byte, or
     * Byte.parseByte throws NumberFormatException. Numbers not listed, such as 13, give null, and
     * the callers then skip the lifecycle calls.
     */
    private iTesterScreen<?> getScreen(final String screenName) {
        iTesterScreen<?> screen = null;

        switch (Byte.parseByte(screenName)) {
            case MAIN_TEST_SPLASH_SCREEN_NAME:
                screen = mainTestSplashScreen;
                break;

            case LOGIN_SCREEN_NAME:
                screen = loginView;
                break;

            case STAGING_SCREEN_NAME:
                screen = stagingScreen;
                break;

            case TEST_PANEL_SCREEN_NAME:
                screen = testPanelView;
                break;

            case MAIN_MESSAGEPANE_SCREEN_NAME:
                screen = messagePane;
                break;

            case SURVEY_PANEL_SCREEN_NAME:
                // The survey names share the test panel and status views, so switching to them
                // activates the same objects as the test names.
                screen = testPanelView;
                break;

            case STATUS_SCREEN_NAME:
                screen = statusView;
                break;


            case COMMAND_INTERCEPTION_SCREEN_NAME:
                screen = cmdInterceptionScreen;
                break;

            case SURVEY_STATUS_SCREEN_NAME:
                screen = statusView;
                break;

        }

        return screen;
    }

    // Screen names and action commands
    public static final byte MAIN_TEST_SPLASH_SCREEN_NAME = (byte) 0;
    /**
     * Card names are these bytes written as decimal text. For example,
     * String.valueOf(STATUS_SCREEN_NAME) is "6", and getScreen parses it back.
     */
    public static final byte LOGIN_SCREEN_NAME = (byte) 1;
    public static final byte STAGING_SCREEN_NAME = (byte) 2;
    public static final byte TEST_PANEL_SCREEN_NAME = (byte) 3;
    public static final byte MAIN_MESSAGEPANE_SCREEN_NAME = (byte) 4;
    public static final byte STATUS_SCREEN_NAME = (byte) 6;
    public static final byte COMMAND_INTERCEPTION_SCREEN_NAME = (byte) 10;
    public static final byte SURVEY_PANEL_SCREEN_NAME = (byte) 11;
    public static final byte SURVEY_STATUS_SCREEN_NAME = (byte) 12;
    public static final byte SURVEY_MESSAGEPANE_SCREEN_NAME = (byte) 13;
    /**
     * actionPerformed compares these without regard to case.
     */
    public static final String TESTWIZARD_ACTIONCOMMAND_SIGN_IN = "TESTWIZARD_SIGNIN";
    public static final String TESTWIZARD_ACTIONCOMMAND_EXIT = "TESTWIZARD_CLOSE";

    /**
     * This routine is needed to satisfy the ActionListener interface in this
     * class.
     */
    public void actionPerformed(final ActionEvent e) {
        String actionCommand = e.getActionCommand();
        // A command that matches neither constant is ignored.
        if (actionCommand.equalsIgnoreCase(TESTWIZARD_ACTIONCOMMAND_SIGN_IN)) {
            JavaUtil.logInfo(TestWizard.logger, "========NEW LOGIN========" + "Platform: " + ClientProperties.getPlatform() + ", Java Version: " + ClientProperties.getJavaVersion() + ", Screen Resolution: " + ClientProperties.getScreenResolutionInString());
            JavaUtil.logInfo(TestWizard.logger, "Clicked on the SignIn button on the LoginScreen");
            SignIn();

        } else if (actionCommand.equalsIgnoreCase(TESTWIZARD_ACTIONCOMMAND_EXIT)) {
            exitWizard();
        }
    }

    /**
     * This method sets the login screen status message.
     *
     * @param status
     */
    public void setLoginStatus(final String status) {
        loginScreen.setStatus(status);
    }

    /**
     * Adds only the staging card. In TestViewer mode with one part, that part is opened straight
     * away and the staging screen is skipped.
     */
    private void addAndShowStagingAndStatusScreens() {

        screenHolder.add(stagingScreen, String.valueOf(STAGING_SCREEN_NAME));

        if (!isClientMode() && sessionResources.size() <= 1) {
            // TestViewer mode with no parts has nothing to show, so the process ends.
            if (this.sessionResources.size() == 0) {
                System.err.println("No item is available to preview.");
                exitWizard();
            }

            // With exactly one entry, the first key from the iterator is that part's label.
            final String partLabel = this.sessionResources.keySet().iterator().next();

            this.currentSessionResources = this.sessionResources.get(partLabel);

            // This method, openSession is called even when current mode is TestViewer...
            openSession(partLabel, false);
        } else {
            showScreen(STAGING_SCREEN_NAME);
        }
        // Puts back the cursor that SignIn set to waiting.
        frame.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * This method is called when login is successful. It reads the profile
     * configuration and creates the staging screen asynchronously.
     *
     * @throws Exception
     */
    private void signInSuccessful(final ArrayList<eSelectionOptionGroup> selections) throws Exception {

        // Collects the accelerator-URL task and the staging-screen task. Its listener runs only
        // after every task in it has finished.
        final TaskList tasks = new TaskList();

        for (int i = 0; i < selections.size(); i++) {
            eSelectionOptionGroup openGroup = selections.get(i);

            // Group labels are matched without regard to case. A bad or missing URL or version is
            // logged and does not stop sign-in.
            if (openGroup.GetLabel().equalsIgnoreCase("url")) {
                try {
                    final String strTestUrl = (String) openGroup.GetAttribute("value");
                    profileProperties.setTestUrl(new URL(strTestUrl));
                    profileProperties.setMinimumVersion(new VersionNumber((String) openGroup.GetAttribute("version")));

                } catch (Exception e) {
                    JavaUtil.logSevere(TestWizard.logger, "Url not specified; config is wrong.");
                    logError(e);
                }
            }

            if (openGroup.GetLabel().equalsIgnoreCase("testprofile")) {

                // The test accelerator URL is set in both modes, and its task joins the list the
                // staging step waits on.
                tasks.addTask(this.serverInterface.setProfileTestAcceleratorUrl((String) openGroup.GetAttribute("test_accelerator_url")));

                if (isClientMode()) { // if Student App
                    profileProperties.setSessionId((String) openGroup.GetAttribute("sessionid"));
                    profileProperties.setStudentId((String) openGroup.GetAttribute("stn"));
                    profileProperties.setStudentDob((String) openGroup.GetAttribute("dob"));
                    profileProperties.setStudentGender((String) openGroup.GetAttribute("gender"));
                    profileProperties.setStudentGrade((String) openGroup.GetAttribute("grade"));
                    profileProperties.setSchoolName((String) openGroup.GetAttribute("org_name"));
                    profileProperties.setTeacher((String) openGroup.GetAttribute("teacher"));
                    profileProperties.setGroupName((String) openGroup.GetAttribute("class"));
                    profileProperties.setPracticeConfigId((String) openGroup.GetAttribute("practiceconfig"));
                    profileProperties.setProctorPassword((String) openGroup.GetAttribute("proctorpasscode"));
                    // Workstation readiness is set only when the attribute is present, so an older
                    // value is not overwritten with nothing.
                    if (openGroup.HasAttribute("workstationLogPersistence")) { // only if available
                        profileProperties.setWorkstationReadiness((String) openGroup.GetAttribute("workstationLogPersistence"));
                    }
                }

                profileProperties.setStudentName((String) openGroup.GetAttribute("sname"));
                profileProperties.setForm((String) openGroup.GetAttribute("form"));
                profileProperties.setEncryptionKey((String) openGroup.GetAttribute("key"));
                profileProperties.setTestName((String) openGroup.GetAttribute("testname"));
                profileProperties.setContentArea((String) openGroup.GetAttribute("type"));
                // True only when the attribute exists and equals "1", ignoring case. "0", any
                // other text, or no attribute gives false. Randomization on the next line follows
                // the same rule.
                profileProperties.setCat(openGroup.HasAttribute("isCAT") && ((String) openGroup.GetAttribute("isCAT")).equalsIgnoreCase("1"));
                profileProperties.setRandomizeFixedForm(openGroup.HasAttribute("fixed_form_randomization") && ((String) openGroup.GetAttribute("fixed_form_randomization")).equalsIgnoreCase("1"));

                // Besides the named setters, every attribute of the group is also stored under its
                // own name.
                for (String attributeName : openGroup.getAttributeNames()) {
                    profileProperties.addValue(attributeName, (String) openGroup.GetAttribute(attributeName));
                }
                // Calculator access is always off, and audio follows the enableTTS resource. Code
                // that reads useaudio later depends on these being set.
                toolAccommodations.addToolAccommodation("usecalc", "false");
                toolAccommodations.addToolAccommodation("useaudio", TestResources.getString("enableTTS"));
                if (messagePane != null) {
                    messagePane.setAudioEnabled(toolAccommodations.getToolAccommodation("useaudio").toString().equalsIgnoreCase("true"));
                    messagePane.setStudentName(profileProperties.getStudentName());
                }
                if (ClientProperties.isMacPlatform()) {
                    // Show the student name on the command interception screen.
                    SwingWorker.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            cmdInterceptionScreen.setStudentName(profileProperties.getStudentName());
                        }
                    });
                }

                // getBytes with no argument uses the platform default charset. The cipher built
                // here is used later by eUserAgentCallback and processResourceJarAndXml.
                TripleDESEncryptorDecryptor.initialize(profileProperties.getEncryptionKey().getBytes(), profileProperties);
                xhtmlUserAgentCallback = new eUserAgentCallback(wizardController, profileProperties.getCipher());
                xhtmlNamespaceHandler = new eNamespaceHandler();

                ArrayList<eSelectionOption> options = openGroup.GetOptionObjects();
                // Each option becomes one part. The per-part fields from the server are read only
                // in client mode, and TestViewer parts get an empty form-part id.
                for (int j = 0; j < options.size(); j++) {
                    eSelectionOption opt = options.get(j);
                    SessionResources tui = new SessionResources();
                    tui.setPartLabel(opt.GetLabel());

                    if (isClientMode()) {
                        tui.setTestUserFormPartId(opt.GetAttribute("testuserformpartid").toString());
                        // Prefill and proctor logon are true only when the attribute is exactly
                        // "1".
                        tui.setPrefill(opt.GetAttribute("prefill").toString().equals("1"));
                        tui.setRequiresProctorLogon(opt.GetAttribute("proctor").toString().equals("1"));
                        if (opt.HasAttribute("lastitemviewed")) {
                            tui.setLastItemViewed(opt.GetAttribute("lastitemviewed").toString());
                        }
                        if (opt.HasAttribute("timeleft")) {
                            tui.setTimeLeft(opt.GetAttribute("timeleft").toString());
                        }
                        if (opt.HasAttribute("sessionkey")) {
                            tui.setPassword(opt.GetAttribute("sessionkey"));
                        }
                    } else { // TestViewer
                        tui.setTestUserFormPartId("");
                    }

                    tui.setPartId(opt.GetAttribute("partid").toString());
                    tui.setSessionName(opt.GetLabel());

                    // A missing iconid gives -1. For example, "7" gives 7, but non-numeric text
                    // throws NumberFormatException and ends sign-in in SignIn's catch.
                    tui.setIconId(opt.HasAttribute("iconid") ? Integer.parseInt(opt.GetAttribute("iconid")) : -1);
                    // A repeated label replaces the earlier map entry, while partLabels gets the
                    // label a second time.
                    this.sessionResources.put(opt.GetLabel(), tui);

                    this.partLabels.add(opt.GetLabel());

                }
                // The practice part has no label or form-part id. Its part id is the practice
                // config id, and it has no prefill, proctor logon, last item or time limit.
                if (profileProperties.getPracticeConfigId() != null) {
                    sampleSessionResources = new SessionResources();
                    sampleSessionResources.setPartLabel(null);
                    sampleSessionResources.setTestUserFormPartId(null);
                    sampleSessionResources.setPartId(profileProperties.getPracticeConfigId());
                    sampleSessionResources.setPrefill(false);
                    sampleSessionResources.setRequiresProctorLogon(false);
                    sampleSessionResources.setLastItemViewed(null);
                    sampleSessionResources.setTimeLeft(null);
                }
            }
        }

        if (isClientMode()) {
            loginScreen.setStatus("Loading...");
        }

        // The staging screen is built on a SwingWorker thread. Its task is completed in finally,
        // so the list always reports, with an error when construction failed.
        final Task<?> stagingAndStatusScreenTask = Task.create("Create staging and status screens");
        tasks.addTask(stagingAndStatusScreenTask);
        new SwingWorker("Create staging and status screens") {

            public Object construct() {
                try {
                    // The stagingScreenType resource chooses the HTML view when it is "html" and
                    // the other view for any other value.
                    if (TestResources.getString("stagingScreenType").equals("html")) {
                        stagingScreen = new StagingHtmlScreenView(profileProperties, wizardController, STAGING_SCREEN_NAME, toolAccommodations.getToolAccommodation("useaudio").toString(), xhtmlUserAgentCallback);
                    } else {
                        stagingScreen = new StagingScreenView(profileProperties, wizardController, STAGING_SCREEN_NAME, toolAccommodations.getToolAccommodation("useaudio").toString(), xhtmlUserAgentCallback);
                    }
                } catch (IOException e) {
                    logError(e);
                    stagingAndStatusScreenTask.setError(e);
                    // After the error is recorded, the exception is thrown again out of construct
                    // on the worker thread. The task has already been marked failed by then.
                    throw new RuntimeException(e);
                } finally {
                    stagingAndStatusScreenTask.setComplete();
                }

                return null;
            }
        }.start();

        tasks.addListener(new GenericEventListener() {

            public void eventOccurred(final GenericEvent arg0) {

                // With no staging screen built, the message leads back to the login screen.
                if (!stagingAndStatusScreenTask.wasSuccessful()) {
                    // Nothing more runs for this sign-in; the OK handler returns to the login
                    // screen in client mode or exits in TestViewer mode.
                    wizardController.showOkMessage(stagingAndStatusScreenTask.getError().getMessage(), new ShowLoginOkHandler());
                    return;
                }
                addAndShowStagingAndStatusScreens();

                // When audio is on, the student profile audio from the staging screen is spoken as
                // soon as that screen appears.
                if (toolAccommodations.getToolAccommodation("useaudio").toString().equalsIgnoreCase("true") == true) {
                    final TTSController tt = new TTSController(NativeSpeechSynthesizer.getInstance());
                    tt.setCurrentMessage(stagingScreen.getStudentProfileAudio());
                    tt.play();
                }
            }
        });
        // Listeners are told on the event dispatch thread, so the screen changes above can touch
        // Swing directly.
        tasks.setNotifyOnEventDispatch(true);
        tasks.enableNotification();
    }

    private void SignIn() {
        // TestViewer mode reads no credentials: the username field is sent as it is, with an empty
        // password.
        String password = "";
        if (isClientMode()) {
            username = loginScreen.getUsername();
            try {
                password = loginScreen.getPassword();
            } catch (NullPointerException e) {
                logError(e);
                password = "";
            }

            // Empty input is rejected on the client before any server call. The password field is
            // cleared and focused again.
            if (username.equals("") || password.equals("")) {
                JavaUtil.logInfo(TestWizard.logger, "Login Failed: Username or Password is empty");
                loginScreen.setStatus(TestResources.getString("invalidCredentials"));
                loginScreen.resetPassword();
                loginScreen.focusPasswordField();
                return;
            }
            // The wait cursor and disabled login stay until the listener below or
            // addAndShowStagingAndStatusScreens resets them.
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            loginScreen.setStatus(TestResources.getString("contactingServer"));
            loginScreen.disableLogin();
        }

        final Task<?> signInTask = this.serverInterface.signIn(username, password);
        signInTask.setNotifyOnEventDispatch(true);
        signInTask.addListener(new GenericEventListener() {

            @SuppressWarnings("unchecked")
            public void eventOccurred(final GenericEvent arg0) {

                if (signInTask.wasSuccessful()) {
                    try {
                        // A successful task with a null result means the server turned the login
                        // down, and the task status holds the text shown to the user.
                        if (signInTask.getResult() != null) {
                            signInSuccessful((ArrayList<eSelectionOptionGroup>) signInTask.getResult());
                        } else {
                            if (isClientMode()) {
                                loginScreen.setStatus(signInTask.getStatus());
                                loginScreen.enableLogin();
                                loginScreen.resetPassword();
                                loginScreen.focusPasswordField();
                            }
                            frame.setCursor(Cursor.getDefaultCursor());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        logError(e);
                        JavaUtil.logSevere(TestWizard.logger, "Invalid profile config.");
                        frame.setCursor(Cursor.getDefaultCursor());
                        if (isClientMode()) {
                            loginScreen.resetPassword();
                            loginScreen.focusPasswordField();
                            loginScreen.enableLogin();
                        }
                        if (TestWizard.isTestViewerMode() == true) {
                            JOptionPane.showMessageDialog(null, "Invalid profile config.");
                            exitWizard();
                        }
                        wizardController.showOkMessage(e.getMessage(), new ShowLoginOkHandler());
                    }
                } else {
                    // A failed sign-in task follows the same recovery as a bad profile, with the
                    // task's error text as the message.
                    JavaUtil.logSevere(TestWizard.logger, "Invalid profile config.");
                    frame.setCursor(Cursor.getDefaultCursor());
                    if (isClientMode()) {
                        loginScreen.resetPassword();
                        loginScreen.focusPasswordField();
                        loginScreen.enableLogin();
                    }
                    if (TestWizard.isTestViewerMode() == true) {
                        exitWizard();
                    }
                    wizardController.showOkMessage(signInTask.getError().getMessage(), new ShowLoginOkHandler());
                }
            }
        });
    }

    public void showStagingScreen() {
        // force is true so the staging screen is shown even while the message pane is up.
        this.stagingScreen.showTestCompletionScreen();
        showScreen(STAGING_SCREEN_NAME, true);
    }

    public void showSurvey() throws Exception {
    }

    /**
     * Starts the test and shows the test panel.
     *
     * @param practice whether the practice test is started
     */
    public void StartTest(final boolean practice) {
        // Runs on the event dispatch thread and waits, so the test has begun before its panel is
        // shown.
        SwingWorker.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                testEngine.beginTest(practice);
                showScreen(TEST_PANEL_SCREEN_NAME);
            }
        });
    }

    public void showYesNoMessage(final String message, final YesNoMessageHandler handler) {
        // Switches to the message card first and then fills it. validate lays out the frame again
        // after the change.
        showMessagePanel(MAIN_MESSAGEPANE_SCREEN_NAME);
        messagePane.showYesNoMessage(message, handler);
        frame.validate();
    }

    public void showOkMessage(final String message, final OkMessageHandler handler) {
        // Here the pane is filled before the card switch, the reverse of the yes/no order.
        messagePane.showOkMessage(message, handler);
        showMessagePanel(MAIN_MESSAGEPANE_SCREEN_NAME);
        frame.validate();
    }

    public void showMessage(final MessageOptions options) {
        showMessagePanel(MAIN_MESSAGEPANE_SCREEN_NAME);
        messagePane.showMessage(options);
        frame.validate();
    }

    /**
     * Resets the state of a finished or abandoned session and builds a fresh login screen without
     * the startup checks.
     */
    public void displayLogin() {
        checkForConnection = false;
        this.serverInterface.setProfileTestAcceleratorUrl(null);

        if (isClientMode() && ClientProperties.isWindowsPlatform()) {
            // On Windows in client mode, native kiosk mode is turned off while the login screen is
            // shown.
            KioskMode(frame.getTitle(), false);
        }

        frame.setCursor(Cursor.getDefaultCursor());

        // Removes every card. initializeScreens adds back the message pane, and the Mac
        // interception screen when present; the login card is added next, and the other cards are
        // added again by later steps.
        screenHolder.removeAll();

        // Reset the controller and rebuild the screens
        wizardController = null;
        // The message pane object is kept and only reset. initializeScreens then gives it the new
        // controller as its observer.
        messagePane.resetState();
        initializeScreens();
        serverInterface.setWizardController(this.wizardController);

        JavaUtil.logInfo(TestWizard.logger, "Displays the login screen.");

        // No startup tasks are passed, so the new login view has none to show.
        createLoginScreen(null, null);
        loginScreen.refreshTestAcceleratorStatus();
        loginScreen.clear();
        loginScreen.resetLogin();
        showScreen(LOGIN_SCREEN_NAME);

        frame.validate();
    }

    public void clearResources() {
        // Closes the resource manager once and drops it, so a second call does nothing.
        if (this.resourceManager != null) {
            this.resourceManager.close();
            this.resourceManager = null;
        }
    }

    public void hideCommandInterceptScreen() {
        // Returns to the screen saved by showCommandInterceptScreen, looked up through its getName
        // value.
        showScreen(previousDisplayedComponent.getName());
    }

    public void showCommandInterceptScreen() {
        // The screen is saved before the switch, so hiding the interception screen can return to
        // it.
        previousDisplayedComponent = currentDisplayComponent;
        showScreen(COMMAND_INTERCEPTION_SCREEN_NAME);
    }

    protected native static void KioskMode(String windowTitle, boolean kioskMode);

    private native void saveWindowRef(JFrame window);

    /**
     * This routine sets up the main top level frame to be used by the
     * application. The login screen and the test screens are displayed in it.
     */
    private void createWizard() {
        // In client mode the close button does nothing; in TestViewer mode closing a frame ends
        // the process.
        int DEFAULT_CLOSE_OPERATION = isClientMode() ? JFrame.DO_NOTHING_ON_CLOSE : JFrame.EXIT_ON_CLOSE;
        GraphicsDevice devicesArray[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        final GraphicsDevice activeDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        final Rectangle activeDeviceBounds = activeDevice.getDefaultConfiguration().getBounds();
        // isDebugMode is true in TestViewer mode, so the blank frames appear only in client mode
        // without debug mode.
        if (!isDebugMode()) {
            // Cover the other screens with blank frames.
            int screenLength = (isClientMode()) ? devicesArray.length : 1;
            for (int i = 0; i < screenLength; i++) {
                final GraphicsDevice device = devicesArray[i];
                // Devices whose bounds overlap the active device, such as mirrored displays, are
                // left alone. Every other screen gets an undecorated, always-on-top frame of its
                // own size.
                if (!device.equals(activeDevice) && !activeDeviceBounds.intersects(device.getDefaultConfiguration().getBounds())) {
                    final GraphicsConfiguration graphicsConfiguration = device.getDefaultConfiguration();
                    final JFrame blackFrame = new JFrame(graphicsConfiguration);
                    blackFrame.setBounds(graphicsConfiguration.getBounds());
                    blackFrame.setAlwaysOnTop(true);
                    blackFrame.setFocusTraversalKeysEnabled(false);
                    blackFrame.setUndecorated(true);
                    blackFrame.setDefaultCloseOperation(DEFAULT_CLOSE_OPERATION);
                    blackFrame.setVisible(true);
                }
            }
        }

        // On Mac the frame is built for the active device. In client kiosk mode it becomes the
        // full-screen window; if full screen is not supported, onTopSupported is cleared and
        // WizardWindowAdapter will stop the application.
        if (ClientProperties.isMacPlatform()) {
            frame = new JFrame("iTester", activeDevice.getDefaultConfiguration());
            frame.setUndecorated(isClientMode());
            frame.setDefaultCloseOperation(DEFAULT_CLOSE_OPERATION);

            if (kioskMode && isClientMode()) {
                if (activeDevice.isFullScreenSupported()) {
                    activeDevice.setFullScreenWindow(frame);
                } else {
                    onTopSupported = false;
                }
            } else {
                frame.setBounds(activeDevice.getDefaultConfiguration().getBounds());
            }
        } else {
            frame = new JFrame("iTester");
            frame.setBounds(activeDevice.getDefaultConfiguration().getBounds());
            frame.setUndecorated(isClientMode());
            frame.setDefaultCloseOperation(DEFAULT_CLOSE_OPERATION);

            // Off Mac, kiosk mode relies on always-on-top instead of exclusive full screen.
            if (kioskMode && isClientMode()) {
                frame.setAlwaysOnTop(true);
            }
            frame.setFocusTraversalKeysEnabled(false);
        }

        if (isClientMode()) {
            // Keep the window from being minimized.
            this.frame.addWindowStateListener(new WindowStateListener() {

                // Clears the ICONIFIED bit so the frame cannot stay minimized. For example,
                // ICONIFIED with MAXIMIZED_BOTH is 1|6 = 7, and the mask leaves 6.
                public void windowStateChanged(final WindowEvent arg0) {
                    final JFrame frame = (JFrame) arg0.getWindow();
                    int state = frame.getExtendedState();
                    state &= ~JFrame.ICONIFIED;
                    frame.setExtendedState(state);
                }
            });
        }

        // Empty sets remove Tab and Shift+Tab as the default focus keys for the whole application,
        // so components that want focus keys must set their own.
        final HashSet<AWTKeyStroke> set = new HashSet<AWTKeyStroke>();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, set);

        screenSize = isTestViewerMode() ? new Dimension(1058, 816) : (Dimension) (this.frame.getToolkit().getScreenSize());

        if (isTestViewerMode()) { // For test viewer
            this.frame.setSize(screenSize);
            this.frame.setLocation(0, 0);
        }
        tk = this.frame.getToolkit();

        // Both custom cursors put their hotspot at the top-left pixel of the image.
        final Image pencil_image = tk.getImage(getClass().getResource(TestResources.getString("pencilCursorPath")));
        pencilCursor = tk.createCustomCursor(pencil_image, new java.awt.Point(0, 0), "Pencil");

        final Image cross_off_Image = tk.getImage(getClass().getResource(TestResources.getString("crossoffCursorPath")));
        crossoffCursor = tk.createCustomCursor(cross_off_Image, new java.awt.Point(0, 0), "CrossOff");

        if (kioskMode) {
            // The window adapter is added only in kiosk mode, where it checks on-top support and
            // turns on the native kiosk lock.
            this.frame.addWindowListener(new WizardWindowAdapter());
        }

        initializeScreens();
    }

    /**
     * Called by createWizard and by displayLogin. It replaces all per-session state with empty
     * objects, including the static tool accommodations that getToolAccommodations hands out.
     */
    private void initializeScreens() {

        if (isClientMode()) {
            Clipboard.clear();
        }

        this.sessionResources = new HashMap<String, SessionResources>();
        this.sampleSessionResources = null;
        this.currentSessionResources = null;
        this.partLabels = new ArrayList<String>();
        this.profileProperties = new ProfileProperties();
        this.toolAccommodations = new ToolAccommodations();

        // The message pane and the card layout are created once and reused on later calls. Only
        // their contents and the observer change.
        if (this.messagePane == null) {
            this.messagePane = new MessagePane(MAIN_MESSAGEPANE_SCREEN_NAME);
        }

        if (this.screenLayout == null) {
            this.screenLayout = new CardLayout();
            this.screenHolder = new JPanel(this.screenLayout);
        }

        // Create the controller and register it with the message pane
        this.wizardController = new WizardController(this);
        // A new controller is built on each call and must be set as the pane's observer, or
        // message responses would go to the old controller.
        this.messagePane.setObserver(this.wizardController);

        // The command interception card exists only on Mac in client mode. Code that calls
        // cmdInterceptionScreen checks for Mac first.
        if (ClientProperties.isMacPlatform() && isClientMode()) {
            cmdInterceptionScreen = new CommandInterceptionScreen(this.wizardController, COMMAND_INTERCEPTION_SCREEN_NAME);
            this.screenHolder.add(cmdInterceptionScreen, String.valueOf(TestWizard.COMMAND_INTERCEPTION_SCREEN_NAME));
        }

        this.screenHolder.add(this.messagePane, String.valueOf(MAIN_MESSAGEPANE_SCREEN_NAME));
        ((JPanel) this.frame.getGlassPane()).setLayout(null);

        this.frame.setBackground(Color.WHITE);

        frame.getContentPane().add(this.screenHolder);
    }

    public void showFrame() {

        this.frame.setVisible(true);

        if (ClientProperties.isMacPlatform() && kioskMode) {
            saveWindowRef(this.frame);
        }

        this.frame.validate();
    }

    public void serverInterfaceInitialized() {
    }

    public eUserAgentCallback getUserAgentCallback() {
        return this.xhtmlUserAgentCallback;
    }

    public eNamespaceHandler getXHTMLNamespacehandler() {
        return this.xhtmlNamespaceHandler;
    }

    private void createLoginScreen(final Task<?>[] initializeTasks, final TaskList initializationTasks) {
        // The controller, model and view are wired in both directions. The view receives the
        // layered pane and the startup tasks, which may be null when called from displayLogin.
        this.loginScreen = new LoginScreenController(this.wizardController);
        this.loginModel = new LoginScreenModel(this.loginScreen);
        this.loginView = new LoginScreenView(screenSize, this, LOGIN_SCREEN_NAME, initializeTasks, this.frame.getLayeredPane(), initializationTasks);
        this.loginScreen.setModel(this.loginModel);
        this.loginScreen.setView(this.loginView);
        this.loginScreen.focusLoginField();

        // The card is added on the event dispatch thread, and the call waits until it is there.
        SwingWorker.invokeAndWait(new Runnable() {

            @Override
            public void run() {
                screenHolder.add(loginView, String.valueOf(LOGIN_SCREEN_NAME));
            }
        });
    }

    /**
     * Runs on a worker thread started by downloadAndConstructTest. It parses the decrypted form,
     * builds the engine, the status screen and the test panel with their links to each other, adds
     * their cards, and then starts engine initialization.
     */
    private void constructTest(final boolean practice) {

        this.wizardController.hideWaitPane();
        JavaUtil.logInfo(TestWizard.logger, "Constructing test.");

        try {
            final InputSource testFormSource = new InputSource(new StringReader(getConfigString()));
            final eSelections formSelection = new eSelections(testFormSource);

            final TestOptions options = new TestOptions(formSelection, this.currentSessionResources);
            // practice chooses SAMPLE and otherwise TEST. The same mode goes to the status view,
            // so both agree.
            this.testEngine = new TestEngine(practice ? SAMPLE : TEST, false, profileProperties, this.currentSessionResources, toolAccommodations, this.resourceManager);
            this.mainTestSplashScreen.setTestEngine(this.testEngine);
            statusScreen = new StatusScreenController();
            statusView = new StatusScreenView(wizardController, STATUS_SCREEN_NAME, statusScreen, practice ? SAMPLE : TEST);
            statusModel = new StatusScreenModel(wizardController, statusScreen);
            statusScreen.setModel(statusModel);
            statusScreen.setView(statusView);
            statusModel.setStatusScreenView(statusView);
            this.testPanel = new TestPanelController(this.wizardController, statusScreen);
            this.testPanel.setTestEngine(this.testEngine);
            this.testPanelModel = new TestPanelModel(this.profileProperties, this.currentSessionResources, this.testEngine, this.testPanel, toolAccommodations);
            this.testPanelView = new TestPanelView(this.wizardController, TEST_PANEL_SCREEN_NAME, this.testPanel);

            // A TTS controller is passed only when useaudio parses as true; otherwise null is
            // passed.
            final TestInitializationComponents testInitializationComponents = new TestInitializationComponents(this.serverInterface, new AudioPlayer(SessionResources.getResourceJar(), this.testPanelModel.getUserSettings()), Boolean.parseBoolean(toolAccommodations.getToolAccommodation("useaudio").toString()) == true ? new TTSController(NativeSpeechSynthesizer.getInstance()) : null, this.xhtmlUserAgentCallback, this.xhtmlNamespaceHandler);

            final TestUiComponents testUiComponents = new TestUiComponents(this.wizardController, this.testPanel, statusScreen);
            this.testEngine.setTestInitializationComponents(testInitializationComponents);
            this.testEngine.setTestUiComponents(testUiComponents);
            this.testPanel.setModel(this.testPanelModel);
            this.testPanel.setView(this.testPanelView);
            this.testPanelModel.setView(this.testPanelView);
            this.testPanelView.setModel(this.testPanelModel);
            this.testPanelView.initComponents(screenSize, this.testEngine, testInitializationComponents, testUiComponents, directions);
            this.statusScreen.initialize(this.testEngine, this.profileProperties);


            // The new cards are added on the event dispatch thread before initialization starts,
            // so they exist when the splash screen moves on.
            SwingWorker.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    screenHolder.add(testPanelView, String.valueOf(TEST_PANEL_SCREEN_NAME));
                    screenHolder.add(statusView, String.valueOf(STATUS_SCREEN_NAME));
                }
            });

            // Initialization reports progress to the splash screen and receives any prefilled
            // responses. A failure shows message 1107, and its OK goes back to login.
            final Task<?> initTestTask = this.testEngine.initialize(options, this.mainTestSplashScreen.getProgressListener(), prefilledResponses, false);
            initTestTask.setNotifyOnEventDispatch(true);
            initTestTask.addEventListener(new GenericEventListener() {

                public void eventOccurred(final GenericEvent arg0) {
                    if (!initTestTask.wasSuccessful()) {
                        initTestTask.getError().printStackTrace();
                        wizardController.showOkMessage((short) 1107, new ShowLoginOkHandler());
                    }
                }
            });
        } catch (ResponseComponentException ex) {
            // A response component failure shows message 21, and its OK handler pauses the engine
            // instead of leaving the test.
            JavaUtil.logSevere(TestWizard.logger, "ResponseComponentException: Failed to construct the test.");
            logError(ex);
            wizardController.showOkMessage((short) 21, new OkMessageHandler() {

                @Override
                public void ok() {
                    testEngine.pauseTest();
                }
            });

        } catch (Exception e) {
            logError(e);
            e.printStackTrace();
            wizardController.showOkMessage((short) 1107, new ShowLoginOkHandler());
        }
    }

    private void constructSurvey() throws Exception {
    }

    public boolean validateProctorPwd(final String swd) {
        // Only the typed value is lowercased. For example, "AbC" matches a stored "abc", but never
        // a stored value that contains capitals.
        return swd.toLowerCase().equals(getProctorPassword());
    }

    public void openSession(final String partLabel, final boolean practice) {
        // A practice run always uses sampleSessionResources, and partLabel is then used only for
        // the log line.
        this.currentSessionResources = !practice ? this.sessionResources.get(partLabel) : this.sampleSessionResources;

        if (!practice) {
            JavaUtil.logInfo(TestWizard.logger, "User clicked on " + partLabel + " link.");
        }
        // The test URL from the sign-in "url" group must already be set here.
        this.serverInterface.setProfileUrl(this.profileProperties.getTestUrl().toString());

        // In client mode a part that needs a proctor goes first to proctor login. Otherwise
        // practice downloads at once, and a real test goes through the session password check.
        if (isClientMode() && this.currentSessionResources.getRequiresProctorLogon()) {
            this.wizardController.showProctorLogin();
        } else {
            if (practice) {
                downloadAndConstructTest(true);
            } else {
                this.wizardController.checkSessionPassword();
            }
        }
    }

    /**
     * This method downloads formula sheets from HTML
     *
     * @param url - address of the formula sheet
     *
     */
    public String downloadHTMLFormulaSheets(String url) {

        // Returns the page text, or null after showing message 43 on a failure.
        String strFormulaSheet = "";

        try {
            JavaUtil.logInfo(TestWizard.logger, "Connecting to get the formula sheets.");
            BasicConnection b = new BasicConnection(url);
            b.setReturnType("html");
            strFormulaSheet = b.invokeURL(false, null);

        } catch (java.net.SocketTimeoutException ste) {
            JavaUtil.logSevere(TestWizard.logger, "Exception: Connection timed out while attempting to download the formula sheet.");
            logError(ste);
            wizardController.showOkMessage((short) 43, new ShowLoginOkHandler());
            return null;

        } catch (IOException ioe) {
            JavaUtil.logSevere(TestWizard.logger, "IOException: Failed to download formula html file.");
            logError(ioe);
            wizardController.showOkMessage((short) 43, new ShowLoginOkHandler());
            return null;
        }
        return strFormulaSheet;
    }

    public void downloadAndConstructTest(final boolean practice) {
        // A new ResourceManager is made for each download and replaces any earlier one without
        // closing it here; clearResources is what closes it.
        this.resourceManager = new ResourceManager(this.serverInterface, profileProperties);
        this.wizardController.showWaitPane();

        // The part id names the resources. For example, part id "P7" leads to "P7.html", "P7.jar"
        // and "P7.xml" through the steps below.
        final Task<?> downloadTestResources = downloadTestResources(this.currentSessionResources.getPartId(), practice);
        downloadTestResources.setNotifyOnEventDispatch(true);
        downloadTestResources.addEventListener(new GenericEventListener() {

            public void eventOccurred(final GenericEvent arg0) {

                // The wait pane is hidden whether the download worked or not.
                TestWizard.this.wizardController.hideWaitPane();

                if (downloadTestResources.wasSuccessful()) {
                    if (toolAccommodations.getToolAccommodation("useaudio").toString().equalsIgnoreCase("true") == true) {
                        TTSController tt = new TTSController(NativeSpeechSynthesizer.getInstance());
                        tt.setCurrentMessage(mainTestSplashScreen.getDirections());
                        tt.play();
                    }
                    TestWizard.this.setWindowCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                    // Building the test is heavy work, so it runs on a worker thread and not on
                    // the event dispatch thread that delivers this event.
                    SwingWorker.invokeOnWorker("Construct test", new TryRunnable() {

                        public void run() throws Exception {
                            constructTest(practice);
                        }
                    });
                } else {
                    TestWizard.this.wizardController.showOkMessage(downloadTestResources.getError().getMessage(), new ShowLoginOkHandler());
                }
            }
        });
    }

    private Task<?> downloadTestResources(final String resourceName, final boolean practice) {

        // The returned task is completed in every branch below, through finally blocks, so
        // downloadAndConstructTest always hears back.
        final Task<?> downloadConfigTask = Task.create("Download test config");
        // The subject shown on the message pane, and on the Mac interception screen, is updated on
        // the event dispatch thread before the download starts.
        SwingWorker.invokeAndWait(new Runnable() {

            @Override
            public void run() {
                if (ClientProperties.isMacPlatform()) {
                    cmdInterceptionScreen.setSubjectSession(profileProperties.getTestName());
                }
                messagePane.setSubjectSession(profileProperties.getTestName());
            }
        });

        JavaUtil.logInfo(TestWizard.logger, "Connecting to get the directions.");

        if (isClientMode()) {
            final Task<?> htmlDownloadTask = this.serverInterface.downloadResource(resourceName + ".html");
            htmlDownloadTask.addEventListener(new GenericEventListener() {

                @SuppressWarnings("unchecked")
                public void eventOccurred(final GenericEvent arg0) {
                    if (htmlDownloadTask.wasSuccessful()) {

                        // Directions are decoded with the platform default charset. The splash
                        // screen is then built from them before the jar and config downloads
                        // start.
                        directions = new String((byte[]) htmlDownloadTask.getResult());
                        showSplashScreen(practice);

                        final Task<?> prefillTask = prefillResponses();
                        final Task<?> downloadResourceTask = downloadResourceJarAndXml(resourceName);

                        // Prefill and the jar and config download run together, and the outer task
                        // finishes when both are done.
                        new TaskList(true, new Task<?>[]{prefillTask, downloadResourceTask}).addEventListener(new GenericEventListener() {
                            public void eventOccurred(final GenericEvent arg0) {
                                try {
                                    // A resource error wins over a prefill error, so only one of
                                    // them reaches the user.
                                    if (!downloadResourceTask.wasSuccessful()) {
                                        downloadConfigTask.setError(downloadResourceTask.getError());
                                    } else if (!prefillTask.wasSuccessful()) {
                                        downloadConfigTask.setError(prefillTask.getError());
                                    }
                                } finally {
                                    downloadConfigTask.setComplete();
                                }
                            }

                        });
                    } else {
                        try {
                            final Exception error = htmlDownloadTask.getError();
                            if (error instanceof SocketTimeoutException) {
                                JavaUtil.logSevere(TestWizard.logger, "Exception: Connection timed out while attempting to download the directions.");
                            } else if (error instanceof IOException) {
                                JavaUtil.logSevere(TestWizard.logger, "IOException: Failed to download directions.");
                            } else if (error instanceof StringIndexOutOfBoundsException) {
                                JavaUtil.logSevere(TestWizard.logger, "Exception: direction decryption error.");
                            }

                            // The cause is only logged. The user always gets message literal 28.
                            downloadConfigTask.setError(MessageLiterals.getMessageLiteral((short) 28));
                        } finally {
                            downloadConfigTask.setComplete();
                        }
                    }
                }
            });
        } else {

            // TestViewer mode downloads no directions, has no prefill, and shows fixed placeholder
            // text.
            this.directions = "<html>No Instructions Specified for Preview.</html>";
            showSplashScreen(practice);

            final Task<?> downloadJarAndXmlTask = downloadResourceJarAndXml(resourceName);

            downloadJarAndXmlTask.addEventListener(new GenericEventListener() {

                public void eventOccurred(final GenericEvent arg0) {
                    try {
                        if (!downloadJarAndXmlTask.wasSuccessful()) {
                            downloadConfigTask.setError(downloadJarAndXmlTask.getError().getMessage());
                        }
                    } finally {
                        downloadConfigTask.setComplete();
                    }
                }
            });
        }
        return downloadConfigTask;
    }

    private Task<?> prefillResponses() {
        // When the part has no prefill, the field is cleared so constructTest does not get
        // responses left from an earlier part.
        if (!this.currentSessionResources.getPrefill()) {
            this.prefilledResponses = null;
            return Task.createEmptyTask("Prefill responses <empty>");
        } else {
            final Task<?> prefillTask = this.serverInterface.getPrefilledResponses();
            final Task<?> task = Task.create("Prefill responses");
            prefillTask.addEventListener(new GenericEventListener() {

                public void eventOccurred(final GenericEvent arg0) {
                    try {
                        if (!prefillTask.wasSuccessful()) {
                            // A failure is shown to the user at once and also recorded on the
                            // returned task.
                            wizardController.showOkMessage(prefillTask.getError().getMessage(), new ShowLoginOkHandler());
                            task.setError(prefillTask.getError());
                        } else {
                            prefilledResponses = (String) prefillTask.getResult();
                        }

                    } finally {
                        task.setComplete();
                    }
                }
            });
            return task;
        }
    }

    private void showSplashScreen(final boolean practice) {
        // A new splash screen is built for each download with the current directions and mode. It
        // is added as a card and shown, all on the event dispatch thread.
        SwingWorker.invokeAndWait(new Runnable() {
            public void run() {
                mainTestSplashScreen = new MainTestSplashScreen(wizardController, profileProperties.getStudentName(), profileProperties.getTestName(), MAIN_TEST_SPLASH_SCREEN_NAME, directions, !practice ? TEST : SAMPLE);
                screenHolder.add(mainTestSplashScreen, String.valueOf(MAIN_TEST_SPLASH_SCREEN_NAME));
                showScreen(MAIN_TEST_SPLASH_SCREEN_NAME);
            }
        });
    }

    /**
     * Gets the part's jar through the resource manager, then the config XML from inside the jar or
     * from the server. The returned task is completed on every path.
     */
    private Task<?> downloadResourceJarAndXml(final String resourceName) {
        final Task<?> downloadJarAndXmlTask = Task.create("Download resources");
        final Task<eJarFile> downloadJarTask = resourceManager.getJarResource(resourceName);

        downloadJarTask.addEventListener(new GenericEventListener() {

            public void eventOccurred(final GenericEvent arg0) {
                if (!downloadJarTask.wasSuccessful()) {
                    try {
                        final Exception error = downloadJarTask.getError();
                        // Both branches give message literal 8; only an error that is not an
                        // IOException also prints its stack trace.
                        if (error instanceof IOException) {
                            downloadJarAndXmlTask.setError(MessageLiterals.getMessageLiteral((short) 8));
                        } else {
                            downloadJarAndXmlTask.setError(MessageLiterals.getMessageLiteral((short) 8));
                            error.printStackTrace();
                        }
                    } finally {
                        downloadJarAndXmlTask.setComplete();
                    }
                } else {
                    final eJarFile jar = downloadJarTask.getResult();
                    final String xmlResourceName = String.format("%s.xml", resourceName);

                    // Use the test configuration from the jar if present, otherwise download it.
                    if (jar.containsResource(xmlResourceName)) {
                        try {
                            final InputStream xmlStream = jar.getInputStream(xmlResourceName);
                            final byte[] bytes;
                            try {
                                bytes = IOUtil.getBytesFromStream(xmlStream);
                            } finally {
                                // The entry stream is closed even when reading fails.
                                IOUtil.close(xmlStream);
                            }

                            processResourceJarAndXml(jar, bytes, downloadJarAndXmlTask);
                        } catch (IOException e) {
                            logError(e);
                            downloadJarAndXmlTask.setError(MessageLiterals.getMessageLiteral((short) 8));
                        } finally {
                            downloadJarAndXmlTask.setComplete();
                        }
                    } else {
                        // Without the entry in the jar, the config is downloaded, and every
                        // failure becomes message literal 9.
                        final Task<byte[]> xmlTask = TestWizard.this.serverInterface.downloadResource(resourceName + ".xml");
                        xmlTask.addEventListener(new GenericEventListener() {

                            public void eventOccurred(final GenericEvent arg0) {
                                try {
                                    if (!xmlTask.wasSuccessful()) {
                                        final Exception error = xmlTask.getError();

                                        if (error instanceof java.net.SocketTimeoutException) {
                                            JavaUtil.logSevere(TestWizard.logger, "Exception: Connection timed out while attempting to download the test configuration file.");
                                            downloadJarAndXmlTask.setError(MessageLiterals.getMessageLiteral((short) 9));
                                        } else if (error instanceof IOException) {
                                            downloadJarAndXmlTask.setError(MessageLiterals.getMessageLiteral((short) 9));
                                        } else {
                                            error.printStackTrace();
                                            downloadJarAndXmlTask.setError(MessageLiterals.getMessageLiteral((short) 9));
                                        }
                                    } else {
                                        processResourceJarAndXml(jar, xmlTask.getResult(), downloadJarAndXmlTask);
                                    }
                                } finally {
                                    downloadJarAndXmlTask.setComplete();
                                }
                            }
                        });
                    }
                }
            }
        });

        return downloadJarAndXmlTask;
    }

    /**
     * Decrypts the config bytes with the profile cipher into a UTF-8 string for constructTest,
     * then makes the jar the image source for the session. It sets errors on the task but never
     * completes it; the callers do that.
     */
    private void processResourceJarAndXml(final eJarFile jar, final byte[] encryptedBytes, final Task<?> downloadJarAndXmlTask) {
        try {
            this.setConfigString(new String(TripleDESEncryptorDecryptor.decrypt(encryptedBytes, this.profileProperties.getCipher()), "UTF-8"));

        } catch (StringIndexOutOfBoundsException stringoutofbounds) {
            JavaUtil.logSevere(TestWizard.logger, "Exception: Test Form decryption error.");
            logError(stringoutofbounds);
            downloadJarAndXmlTask.setError(MessageLiterals.getMessageLiteral((short) 9));
        } catch (IOException e) {
            logError(e);
            downloadJarAndXmlTask.setError(MessageLiterals.getMessageLiteral((short) 9));
            return;
        } catch (RuntimeException e) {
            // Any other runtime failure while decrypting the test form.
            logError(e);
            downloadJarAndXmlTask.setError(MessageLiterals.getMessageLiteral((short) 9));
            return;
        }

        // Reached on success and after a decryption index error.
        SessionResources.setImagesFileResource(jar);
    }

    public void showMessagePanel(final byte screen) {
        showMessagePanel(String.valueOf(screen));
    }

    /**
     * Covers the current screen with the message pane. Any open tools are hidden first.
     */
    protected void showMessagePanel(final String screen) {
        if (this.testPanel != null && this.testPanel.getToolManager() != null) {
            this.testPanel.getToolManager().hideTools();
        }

        // Only the deactivating and activating callbacks run here, never deactivated or activated,
        // and they run only when the message screen is not already current.
        if (getScreen(screen) != currentDisplayComponent) {

            if (this.currentDisplayComponent != null) {
                this.currentDisplayComponent.deactivating();
            }

            this.currentDisplayComponent = getScreen(screen);
            if (this.currentDisplayComponent != null) {
                this.currentDisplayComponent.activating();
            }

            this.screenLayout.show(this.screenHolder, screen);
        }
        // Set in every case, so a later unforced showScreen is held back until the pane is hidden.
        messagePanelDisplayed = true;
    }

    public void hideMessagePanel() {
        // Does nothing unless the pane is up. The switch back runs through getScreen and the card
        // layout, then shows the test tools again if the test panel has them.
        if (messagePanelDisplayed) {
            messagePanelDisplayed = false;
            if (displayedScreen != null) {
                if (this.currentDisplayComponent != null) {
                    this.currentDisplayComponent.deactivating();
                }

                this.currentDisplayComponent = getScreen(displayedScreen);
                if (this.currentDisplayComponent != null) {
                    this.currentDisplayComponent.activating();
                }
                this.screenLayout.show(this.screenHolder, displayedScreen);
                if (testPanelView != null && testPanelView.getToolManager() != null) {
                    testPanelView.getToolManager().showTools();
                }
            } else {
                exitWizard();
            }
        }
    }

    /**
     * Added only in kiosk mode. When the window first opens it checks on-top support and turns on
     * native kiosk mode on Windows.
     */
    private class WizardWindowAdapter extends WindowAdapter {

        public WizardWindowAdapter() {
        }

        @Override
        public void windowOpened(final WindowEvent arg0) {
            // onTopSupported is cleared by the static block or by createWizard; the process stops
            // before any screen is used.
            if (!onTopSupported) {
                JOptionPane.showMessageDialog(frame, "Full screen mode failed, exiting.", "Error", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }

            if (ClientProperties.isWindowsPlatform()) {
                // Kiosk mode finds the window by its title. Native registration runs on its own
                // thread, so the event dispatch thread is not held up by it.
                KioskMode(frame.getTitle(), true);
                Thread t = new Thread() {

                    public void run() {
                        register();
                    }
                };
                t.start();
            }
        }
    }

    private static void createAndShowGUI(final boolean checkForClientUpdate) {

        // Checks in order: resolution, then on Mac the OS version and architecture, otherwise the
        // Java version. Because of the else-if, Mac skips the Java check. Each failure shows a
        // dialog and ends the process.
        if (!ClientProperties.SupportedResolution()) {
            JOptionPane.showMessageDialog(null, "<html>Your workstation does not meet the minimum requirements. In order to use <br>iTester, the workstation must meet the following minimum requirements:<br><p align=\"center\"><br><br><b>Screen Resolution</b><br>The workstation must have <br>screen resolution of " + TestResources.getString("minimumScreenWidth") + "x" + TestResources.getString("minimumScreenHeight") + "</p><br><br>Please ensure your workstation meets these requirements and then launch the<br> iTester student testing application again to begin testing.<br><br><b>For assistance, please contact " + TestResources.getString("contactName") + " Technology Support:</b><br>Phone: " + TestResources.getString("contactPhone") + "<br>Email: <u>" + TestResources.getString("contactEmail") + "</u></html>", "Message", JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        } else if (ClientProperties.isMacPlatform()) {
            if (!ClientProperties.isSuppotedMacOSXVersion()) {
                JOptionPane.showMessageDialog(null, "<html>Your workstation does not meet the minimum requirements. In order to use <br>iTester, the workstation must meet the following minimum requirements:<br><p align=\"center\"><br><b>Operating System Requirements</b><br>Windows 98,2000,XP<br>Mac OS X 10.4,10.5,10.6</p><br><br>Please ensure your workstation meets these requirements and then launch the<br> iTester student testing application again to begin testing.<br><br><b>For assistance, please contact " + TestResources.getString("contactName") + " Technology Support:</b><br>Phone: " + TestResources.getString("contactPhone") + "<br>Email: <u>" + TestResources.getString("contactEmail") + "</u></html>", "Message", JOptionPane.INFORMATION_MESSAGE);
                System.exit(0);
            }
            if (!ClientProperties.isSupportedMacArchitecture()) {
                JOptionPane.showMessageDialog(null, "<html>Your workstation does not meet the minimum requirements. In order to use <br>iTester, the workstation must meet the following minimum requirements:<br><p align=\"center\"><br><b>Operating System Architecture Requirements</b><br>Mac OS X 10.4,10.5,10.6 with intel(i386) or power pc(ppc) chips</p><br><br>Please ensure your workstation meets these requirements and then launch the<br> iTester student testing application again to begin testing.<br><br><b>For assistance, please contact OS Architecture version found: " + System.getProperty("os.arch", ".") + TestResources.getString("contactName") + " Technology Support:</b><br>Phone: " + TestResources.getString("contactPhone") + "<br>Email: <u>" + TestResources.getString("contactEmail") + "</u></html>", "Message", JOptionPane.INFORMATION_MESSAGE);
                System.exit(0);
            }
        } else if (!ClientProperties.isSupportedJavaRuntimeVersion()) {
            JOptionPane.showMessageDialog(null, "<html>Your workstation does not meet the minimum requirements. In order to use <br>iTester, the workstation must meet the following minimum requirements:<br><p align=\"center\"><br><br><b>Java</b><br>The workstation must have <br>Java Runtime Environment(JRE) 1.5 and above installed</p><br><br>Please ensure your workstation meets these requirements and then launch the<br> iTester student testing application again to begin testing.<br><br><b>For assistance, please contact " + TestResources.getString("contactName") + " Technology Support:</b><br>Phone: " + TestResources.getString("contactPhone") + "<br>Email: <u>" + TestResources.getString("contactEmail") + "</u></html>", "Message", JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }

        // Only the first call builds the wizard.
        if (testWizard == null) {
            testWizard = new TestWizard(checkForClientUpdate);
        }
    }

    /**
     * Logs an error to a file.
     *
     * @param e The error to be logged.
     */
    public static void logError(final Throwable e) {
        // if this isn't enabled, we don't want to log errors.
        if (!TestResources.getBoolean("logErrors")) {
            // When the logErrors resource is not true, nothing is written at all.
            return;
        }

        // One error log file per run, written by one thread at a time.
        synchronized (TestWizard.startTime) {
            // Shares the startTime object as a lock, so threads write the file one at a time.
            FileOutputStream f = null;
            try {
                final DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
                // Errors go to <storage directory>/Logs/<user name>. If that folder cannot be
                // made, the error is dropped.
                final File logDir = new File(TestWizard.getDefaultStorageDirectory(), String.format("Logs/%s", System.getProperty("user.name")));
                if (logDir.exists() || logDir.mkdirs()) {
                    // The file name uses the run's start time, 8 digits, an underscore and 6
                    // digits, so each run appends to one error file.
                    final File logFile = new File(logDir, String.format("error_%s.log", df.format(TestWizard.startTime)));
                    f = new FileOutputStream(logFile, true);


                    final PrintStream ps = new PrintStream(f);
                    ps.println(DateFormat.getDateTimeInstance().format(new Date()));

                    // Walks the cause chain and writes each throwable's class and stack frames,
                    // adding "Caused by" before each one after the first.
                    Throwable ex = e;
                    boolean first = true;
                    while (ex != null) {
                        if (!first) {
                            ps.print("Caused by ");
                        }
                        ps.println(ex.getClass().getName());
                        for (StackTraceElement ste : ex.getStackTrace()) {
                            // Each frame is written as a tab, "at", class, and file:line, for
                            // example "\t at a.B(B.java:42)".
                            ps.println(String.format("\t at %s(%s:%d)", ste.getClassName(), ste.getFileName(), ste.getLineNumber()));
                        }
                        ex = ex.getCause();
                        first = false;
                    }
                    ps.println();
                    ps.flush();
                }
            } catch (Exception ex1) {
                // fail silently
            } finally {
                IOUtil.close(f);
            }
        }
    }

    public static void launch(final String[] args, final boolean checkForClientUpdate) {
        // Use the system proxy settings:
        System.setProperty("java.net.useSystemProxies", "true");

        // Removes one pair of surrounding quotes. For example, an argument "\"D:\data\"" becomes
        // D:\data.
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("\"") && args[i].endsWith("\"")) {
                args[i] = args[i].substring(1, args[i].length() - 1);
            }
        }

        // Both modes are read from resources here, before any instance exists. Everything static
        // that depends on the mode reads these values.
        clientMode = Boolean.parseBoolean(TestResources.getString("clientMode"));
        userHomeDefault = Boolean.parseBoolean(TestResources.getString("userHomeDefault"));

        if (isTestViewerMode() == true) {
            if (args.length == 0) {
                JOptionPane.showMessageDialog(null, "Client run in TestViewer mode with no arguments specified.");
                System.exit(0);
            }

            // In TestViewer mode the first argument is the test profile, and the other arguments
            // are ignored.
            testProfile = args[0];
        } else {
            // Cleared so the code below can tell whether any argument or file picked a storage
            // directory.
            storageChoice = null;

            String token = "";
            for (int i = 0; i < args.length; i++) {
                token = args[i].toLowerCase();
                // Options are found case-insensitively, but the value comes from the original
                // argument. Debug mode turns on only when the value equals the debugMode resource.
                if (token.contains("--debugmode=")) {
                    String[] valuePair = args[i].split("=");

                    if (valuePair.length > 1) {
                        debugMode = valuePair[1].equals(TestResources.getString("debugMode"));
                    }
                } else if (token.contains("--stordir=")) {
                    // The text after the first "=" is the directory. If the option repeats, the
                    // last one wins. processUserProfile may then change storageChoice to
                    // "userprofile".
                    String[] valuePair = args[i].split("=");

                    defaultStorageDirectory = valuePair[1];
                    storageChoice = "configured";
                    processUserProfile();
                }
            }

            // If no storage directory was given, read it from "response_location.cfg",
            // falling back to the user profile.
            if (storageChoice == null) {
                try {
                    final Closeables closeables = new Closeables();

                    final File configFile = new File("response_location.cfg");
                    if (configFile.exists()) {
                        // read in the storage directory
                        final BufferedReader reader = closeables.add(new BufferedReader(new FileReader(configFile)));

                        defaultStorageDirectory = reader.readLine();
                        closeables.close(reader);
                        // An empty file names no folder: the profile's folder is used, as without the file.
                        if (defaultStorageDirectory == null) {
                            defaultStorageDirectory = "%userprofile%";
                        }
                        // A folder named in the file is a configured one, unless it names the profile.
                        storageChoice = "configured";
                    } else {
                        defaultStorageDirectory = "%userprofile%";
                    }

                    processUserProfile();
                    processInstallDir();

                    // Closes any reader still registered. Read errors are only logged, and the
                    // directory is left as it was at that point.
                    closeables.close();

                } catch (FileNotFoundException fnfx) {
                    logError(fnfx);

                } catch (IOException iox) {
                    logError(iox);

                }
            }
        }

        // The GUI is built later on the event dispatch thread, after the statics above are set.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI(checkForClientUpdate);
            }
        });
    }

    private static void processUserProfile() {
        // Runs only when the directory contains "%userprofile%", in any case.
        if (defaultStorageDirectory.toLowerCase().contains("%userprofile%") == false) {
            return;
        }

        // On Windows, unless userHomeDefault is set, the USERPROFILE environment variable is the
        // base; otherwise user.home is. For example, "%userprofile%" becomes
        // "<base><separator><destDir>".
        if (ClientProperties.isWindowsPlatform() && userHomeDefault == false) {
            defaultStorageDirectory = defaultStorageDirectory.replace("%userprofile%", System.getenv("USERPROFILE") + File.separator + TestResources.getString("destDir"));
        } else {
            defaultStorageDirectory = defaultStorageDirectory.replace("%userprofile%", System.getProperty("user.home") + File.separator + TestResources.getString("destDir"));
        }

        // Set whenever the placeholder was present, even if --stordir or the config file had set
        // "configured" first.
        storageChoice = "userprofile";
    }

    private static void processInstallDir() {
        if (defaultStorageDirectory.toLowerCase().contains("%installdir%") == false) {
            return;
        }

        // The placeholder becomes the working directory. For example, "%installdir%/data" becomes
        // "<user.dir>/data".
        defaultStorageDirectory = defaultStorageDirectory.replace("%installdir%", System.getProperty("user.dir"));
    }

    /**
     * @return the test profile with HTML entities replaced by readable text for Test Viewer
     */
    public static String getTestProfile() {

        // The static field itself is rewritten on every call. "&lt;b&gt;" becomes "<b>", and both
        // &nbsp; and &#160; become a plain space.
        testProfile = testProfile.replace("&lt;", "<");
        testProfile = testProfile.replace("&gt;", ">");
        testProfile = testProfile.replace("&nbsp;", " ");
        testProfile = testProfile.replace("&quot;", "\"");
        testProfile = testProfile.replace("&#160;", " ");
        return testProfile;
    }
    /**
     * Directory used for stored responses and logs.
     */
    private static String defaultStorageDirectory;
    /**
     * How the storage directory was chosen.
     */
    private static String storageChoice;

    public static String getDefaultStorageDirectory() {
        // Null until launch has run, and also in TestViewer mode, where launch sets no directory.
        return defaultStorageDirectory;
    }

    public static String getStorageChoice() {
        // "configured", "userprofile", or null when neither path set it.
        return storageChoice;
    }

    public static Boolean isClientMode() {
        return (clientMode);
    }

    public static Boolean isTestViewerMode() {
        return (!clientMode);
    }

    public static boolean isKioskMode() {
        return kioskMode;
    }

    public static boolean isDebugMode() {
        // TestViewer mode always counts as debug mode, which among other things stops createWizard
        // from covering other screens.
        return debugMode || TestWizard.isTestViewerMode();
    }

    public static Boolean isUserHomeDefault() {
        return (userHomeDefault);
    }

    public static Boolean isUserProfileDefault() {
        // Always the opposite of isUserHomeDefault; processUserProfile uses that flag to choose
        // the profile base on Windows.
        return (!userHomeDefault);
    }

    public void logException(final Exception ex) {
    }

    private class ShowLoginOkHandler implements OkMessageHandler {

        /**
         * Client mode returns to the login screen through the controller; TestViewer mode has no
         * login to return to, so it exits.
         */
        public void ok() {
            if (isClientMode()) {
                wizardController.showLoginScreen();
            } else {
                exitWizard();
            }
        }
    }
    /**
     * Run modes passed to the engine, the status view and the splash screen: TEST for a real part,
     * SAMPLE for practice.
     */
    public final static byte TEST = 0;
    public final static byte SAMPLE = 1;

}
