/*
 * Carries the test client's traffic to its connecting server and to an optional test accelerator,
 * and manages response files on disk. A service goes to the accelerator only when the
 * hosted-service flags fetched by getTestAcceleratorHostedServiceList say so; otherwise requests
 * go to TestWizard.connectingUrl. Most public operations return a Task at once, hand their network
 * or disk work to SwingWorker, and mark the task complete when that work ends.
 * handleStoredResponses must run first: it fills storedResponseDirectories, which
 * getAbsoluteResponseFileName, getResponseFolder, saveResponseLocally and saveResponseBackup read,
 * and it resends responses that earlier failed sends stored there. Backup-file state is shared
 * across threads and guarded by synchronizing on responseBackupFiles.
 */
package net.dalviza.client;

import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;

import net.dalviza.client.messages.MessageLiterals;
import net.dalviza.client.messages.OkMessageHandler;
import net.dalviza.client.properties.ClientProperties;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.test.ui.response.ResponseItemModel;
import net.dalviza.client.utilities.SwingWorker;
import net.dalviza.client.utilities.TripleDESEncryptorDecryptor;
import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;
import net.dalviza.client.utilities.event.Task;
import net.dalviza.client.utilities.io.IOUtil;
import net.dalviza.client.utilities.java.JavaUtil;
import net.dalviza.client.utilities.java.TryRunnable;
import net.dalviza.client.utilities.java.XmlUtil;
import net.dalviza.client.utilities.net.BasicConnection;
import net.dalviza.client.utilities.net.SOAPConnection;
import net.dalviza.client.utilities.net.SOAPDocument;

import net.dalviza.client.utilities.net.URLConnectionFactory;
import net.dalviza.eselections.eSelectionOptionGroup;
import net.dalviza.eselections.eSelections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * This class handles all communication with the connecting server and the Test
 * Accelerator.
 */

public class ServerInterface {

    /**
     * SOAP method name that sendResponse uses when the accelerator hosts student responses.
     */
    public static final String INSERT_RESPONSE_METHOD = "insertResponse";

    public static final String INSERT_SURVEY_RESPONSE_METHOD = "insertSurveyResponse";

    /**
     * Values held in testAcceleratorStatus. NOT_USED means no accelerator URL is set or the
     * accelerator hosts nothing, UNAVAILABLE follows a failed contact or download, and AVAILABLE
     * means at least one service is hosted.
     */
    public static final int TEST_ACCELERATOR_STATUS_NOT_USED = 0;

    public static final int TEST_ACCELERATOR_STATUS_UNAVAILABLE = 1;

    public static final int TEST_ACCELERATOR_STATUS_AVAILABLE = 2;

    /**
     * Namespace passed to every SOAPDocument this class builds.
     */
    public static final String DALVIZA_NAMESPACE_URI = "http://www.dalviza.net/";

    private TestWizard testWizard;

    /**
     * Needed by signIn, getPrefilledResponses and getRawScoreXhtml, so setWizardController must be
     * called before any of them runs.
     */
    private WizardController wizardController;

    private java.util.logging.Logger logger;

    /**
     * Set by handleStoredResponses when a response directory was missing and had to be created in
     * its loop.
     */
    private boolean firstRun = false;

    /**
     * True only when checkForTestAcceleratorConfig found no local config file; it lets
     * setProfileTestAcceleratorUrl apply the URL supplied by the profile, so a config file's URL
     * takes precedence.
     */
    private boolean useProfileTestAccelerator;

    /**
     * Kept ending in "/" by setTestAcceleratorUrl, so service paths such as "CheckUser.asmx" are
     * appended without a separator.
     */
    private String testAcceleratorUrl;

    /**
     * Base URL for downloadResource when the accelerator does not host resources; downloaded names
     * resolve relative to it.
     */
    private String profileUrl;

    /**
     * Location label returned by saveResponseLocally. getAbsoluteResponseFileName sets it to
     * TestWizard.getStorageChoice() when the first directory is used and to "userprofile"
     * otherwise; sendResponse compares it with "configured".
     */
    private String responseLocation = "userprofile";

    /**
     * Per-service routing flags. Each is reset to false whenever a new accelerator URL is set and
     * becomes true only from a "true" attribute in the hosted-services reply.
     */
    private boolean acceleratorHostingResources, acceleratorHostingResponses, acceleratorHostingLogins;

    /**
     * Ordered list of response directories: the configured storage directory first, then the
     * user-profile directory. It stays empty until handleStoredResponses runs, and earlier entries
     * are preferred when writing.
     */
    private List<File> storedResponseDirectories = new ArrayList<File>();

    private int testAcceleratorStatus;

    /**
     * Backup files written but not yet deleted. The set also serves as the lock for the three
     * last-saved fields below.
     */
    private HashSet<File> responseBackupFiles;

    /**
     * Creation time in milliseconds of the newest backup; only a backup with a later time replaces
     * lastSavedResponseBackupFile.
     */
    private long lastSavedResponsebackupTime;

    /**
     * Newest backup file, which cleanupResponseBackupFiles skips so that one backup always remains
     * on disk.
     */
    private File lastSavedResponseBackupFile;

    /**
     * Stream of the backup currently being written, kept so cancelResponseBackup can close it from
     * another thread.
     */
    private FileOutputStream lastSavedResponseOutputStream;

    /**
     * Starts with no accelerator in use and no backups; the wizard controller is supplied later
     * through setWizardController.
     */
    public ServerInterface(TestWizard testWizard, java.util.logging.Logger logger) {
        acceleratorHostingResources = false;
        acceleratorHostingResponses = false;
        acceleratorHostingLogins = false;
        testAcceleratorStatus = TEST_ACCELERATOR_STATUS_NOT_USED;
        responseBackupFiles = new HashSet<File>();
        lastSavedResponsebackupTime = 0;
        lastSavedResponseBackupFile = null;
        lastSavedResponseOutputStream = null;
        this.testWizard = testWizard;
        this.logger = logger;
    }

    /**
     * Returns a task that completes when the accelerator configuration step completes. In client
     * mode that step reads test_accelerator.cfg and may query the accelerator; otherwise it is an
     * empty task.
     */
    public Task<?> initialize() {
        final Task initTask = Task.create("Initialize server interface");
        Task<?> event = (TestWizard.isClientMode()) ? checkForTestAcceleratorConfig() : Task
                .createEmptyTask("Initialize Test Accelerator Connection <empty>");

        // Completes initTask when the inner task raises its event, so callers wait on a single
        // task whichever branch was taken; an error on the inner task is not copied to initTask.
        event.addEventListener(new GenericEventListener() {
            @Override
            public void eventOccurred(GenericEvent event) {
                initTask.setComplete();
            }
        });
        return initTask;
    }

    public void setWizardController(WizardController wizardController) {
        this.wizardController = wizardController;
    }

    /**
     * Picks the first response directory that exists or can be created and builds a file name from
     * the hashed session id. Unless suppressSuffix is set, it adds "." plus the directory's
     * current entry count and the stored-response extension. For example, a directory holding 3
     * entries gives "<hash>.3<extension>", so each save gets a new number. It throws IOException
     * when no directory is usable, including when the list is still empty.
     */
    public File getAbsoluteResponseFileName(boolean suppressSuffix) throws IOException {
        String responseFileName = getResponseFileName();
        for (int i = 0; i < storedResponseDirectories.size(); ++i) {
            try {
                if (!storedResponseDirectories.get(i).exists()) {
                    if (!storedResponseDirectories.get(i).mkdirs()) {
                        continue;
                    }
                }
                // Records which location was chosen: index 0 is the configured storage directory,
                // and any later index is the user profile.
                responseLocation = i == 0 ? TestWizard.getStorageChoice() : "userprofile";
                File[] files = storedResponseDirectories.get(i).listFiles();

                String suffix = !suppressSuffix ? TestResources.getString("storedResponseFileExtension") : "";

                // files.length counts every entry in the directory, not only response files.
                String numberSuffix = !suppressSuffix ? ("." + files.length) : "";
                return new File(storedResponseDirectories.get(i), responseFileName + numberSuffix + suffix);
            } catch (Exception e) {
                TestWizard.logError(e);
            }
        }
        // Reached when the list is empty or every directory failed.
        throw new IOException();
    }

    /**
     * Hashes the UTF-8 bytes of the session id with MD5 and renders the digest as an uppercase
     * hexadecimal number. Because BigInteger drops leading zeros, a digest starting with a zero
     * byte gives fewer than 32 characters. The same session therefore maps to the same base name
     * for stored responses and backups.
     */
    public String getResponseFileName() throws IOException {
        try {
            byte[] inputBytes = testWizard.getProfileProperties().getSessionId().getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.reset();
            md.update(inputBytes);
            BigInteger hashNum = new BigInteger(1, md.digest());
            return hashNum.toString(16).toUpperCase();
        } catch (Exception e) {
            TestWizard.logError(e);
            // Any failure, such as a null session id, is logged and reported as an IOException
            // with no message.
            throw new IOException();
        }
    }

    /**
     * Returns the first directory in the list that exists or can be created, or null when none can
     * or handleStoredResponses has not filled the list yet.
     */
    public File getResponseFolder() {
        for (int i = 0; i < storedResponseDirectories.size(); ++i) {
            if (storedResponseDirectories.get(i).exists() || storedResponseDirectories.get(i).mkdirs()) {
                return storedResponseDirectories.get(i);
            }
        }
        return null;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public int getTestAcceleratorStatus() {
        return testAcceleratorStatus;
    }

    /**
     * Tells the server a part of the session has started. Sample sessions complete at once without
     * a call, and outside client mode no request is made, so the task completes without error.
     */
    public Task<?> activateSession(final String sessionId, final String partId, final boolean isSample) {
        final Task activationTask = Task.create("Activate session");
        SwingWorker.invokeOnWorker("Activate session", new TryRunnable() {

            @Override
            public void run() throws Exception {
                if (isSample) {
                    activationTask.setComplete();
                    return;
                }

                // -1 means success; any non-negative code is turned into a message literal and set
                // as the task error in the finally block.
                int errorCode = -1;
                try {
                    if (TestWizard.isClientMode()) {
                        URL url;
                        // The accelerator URL already ends with "/", so only the server URL needs
                        // a separator added.
                        if (acceleratorHostingLogins) {
                            url = new URL(testAcceleratorUrl + TestResources.getString("activateSession"));
                        } else {
                            url = new URL(TestWizard.connectingUrl + "/"
                                    + TestResources.getString("activateSession"));
                        }

                        BasicConnection connection = new BasicConnection(url.toString());
                        connection.setParameter("session_id", sessionId);
                        connection.setParameter("part_xml", partId);
                        connection.setReturnType("boolean");
                        JavaUtil.logInfo(logger, "Invoking activateSession service");
                        boolean result = Boolean.valueOf(connection.invokeService());
                        JavaUtil.logInfo(logger, "activateSession service returned " + result);

                        // A false reply is reported with the same code as an I/O failure.
                        if (!result) {
                            errorCode = 11;
                        }
                    }
                } catch (SocketTimeoutException e) {
                    JavaUtil.logSevere(logger, "Exception: Connection timed out while attempting to activate the session.");
                    TestWizard.logError(e);
                    errorCode = 11;
                } catch (MalformedURLException e) {
                    TestWizard.logError(e);
                    errorCode = 10;
                } catch (IOException e) {
                    TestWizard.logError(e);
                    errorCode = 11;
                } catch (Exception e) {
                    TestWizard.logError(e);
                    errorCode = 1102;
                } finally {
                    // Completion is set in finally so waiting callers are released even after an
                    // unexpected exception.
                    if (errorCode >= 0) {
                        activationTask.setError(new Exception(MessageLiterals.getMessageLiteral((short) errorCode)));
                    }

                    activationTask.setComplete();
                }
            }
        });

        return activationTask;
    }

    /**
     * Result of a connection check. connectionError means the server could not be reached or its
     * reply could not be used. compatibleVersion comes from the server's reply, and
     * versionCheckMessage is filled only when the version is incompatible and the server sent a
     * "msg" attribute.
     */
    public static class CheckConnectionResult {
        private boolean connectionError;

        private boolean compatibleVersion;

        private String versionCheckMessage;

        public CheckConnectionResult(boolean connectionError, boolean compatibleVersion, String versionCheckMessage) {
            this.connectionError = connectionError;
            this.compatibleVersion = compatibleVersion;
            this.versionCheckMessage = versionCheckMessage;
        }

        public boolean wasConnectionError() {
            return connectionError;
        }

        public boolean isCompatibleVersion() {
            return compatibleVersion;
        }

        public String getVersionCheckMessage() {
            return versionCheckMessage;
        }
    }

    /**
     * When the accelerator hosts logins, responses and resources, the main server is not needed
     * and an empty task is returned. Otherwise the check runs on a worker, and its result or a
     * connection error is placed on the task before it completes.
     */
    public Task<CheckConnectionResult> checkForConnection(final boolean sendSystemProperties, final int attempts,
            String taskName) {
        if (acceleratorHostingLogins && acceleratorHostingResponses && acceleratorHostingResources) {
            return Task.createEmptyTask("Checking for server connection <empty>");
        }
        final Task<CheckConnectionResult> task = new Task<CheckConnectionResult>(taskName);
        SwingWorker.invokeOnWorker("Check for server connection", new TryRunnable() {

            @Override
            public void run() throws Exception {
                try {
                    CheckConnectionResult result = checkForMainServerConnection(sendSystemProperties, attempts);
                    if (result == null) {
                        task.setError(new IOException("Could not connect to the server."));
                    } else {
                        task.setResult(result);
                    }
                } finally {
                    task.setComplete();
                }
            }
        });
        return task;
    }

    /**
     * Posts a form to the system-properties service and reads the root element of the XML reply.
     * On an IOException other than a timeout, it retries by recursion until attempts runs out;
     * with attempts = 3 it makes up to three requests, and with 1 or less only one. Timeouts are
     * caught first and are not retried. Any other exception, such as a parse failure, is reported
     * as a connection error.
     */
    private CheckConnectionResult checkForMainServerConnection(boolean sendSystemProperties, int attempts) {
        // Repeats the check from checkForConnection so this method also short-circuits when it is
        // called on its own.
        if (acceleratorHostingLogins && acceleratorHostingResources && acceleratorHostingResponses) {
            return new CheckConnectionResult(false, true, null);
        }

        boolean compatibleVersion = false;
        String versionMessage = null;
        try {
            BasicConnection c = new BasicConnection(TestWizard.connectingUrl + "/"
                    + TestResources.getString("systemPropertiesURL"));
            c.setReturnType("xml");

            StringBuilder urlParams = new StringBuilder();
            // Without system properties, a fixed placeholder payload is sent so the request still
            // has the same fields.
            if (sendSystemProperties) {
                urlParams.append(constructSystemPropertiesLiteral());
            } else {
                urlParams.append("passcode=fail");
                urlParams.append("&propertyName=none");
                urlParams.append("&propertyValue=none");
            }

            urlParams.append(String.format("&clientVersion=%s", TestResources.getString("version")));

            String responseXml = c.invokeServiceWithData(urlParams.toString());

            Document responseDoc = XmlUtil.parse(responseXml);
            Element responseElem = responseDoc.getDocumentElement();

            // A missing attribute reads as an empty string and parses to false.
            compatibleVersion = Boolean.parseBoolean(responseElem.getAttribute("compatibleVersion"));

            if (!compatibleVersion && responseElem.hasAttribute("msg")) {
                versionMessage = responseElem.getAttribute("msg");
            }

            if (responseElem.hasAttribute("serverDateTime")) {
                JavaUtil.logInfo(logger, "Server time: " + responseElem.getAttribute("serverDateTime"));
            }

            return new CheckConnectionResult(false, compatibleVersion, versionMessage);

        } catch (SocketTimeoutException e) {
            TestWizard.logError(e);
            return new CheckConnectionResult(true, false, null);
        } catch (IOException e) {
            TestWizard.logError(e);
            attempts--;
            if (attempts > 0) {
                return checkForMainServerConnection(sendSystemProperties, attempts);
            } else {
                return new CheckConnectionResult(true, false, null);
            }
        } catch (Exception e) {
            TestWizard.logError(e);
            return new CheckConnectionResult(true, false, null);
        }
    }

    /**
     * Builds the form body with four propertyName entries and four propertyValue entries in the
     * same order (host, os, jvm, dim), so the server can pair them by position. The values are
     * appended as returned, without URL encoding.
     */
    private String constructSystemPropertiesLiteral() {
        StringBuffer content = new StringBuffer();
        content.append("passcode=" + TestResources.getString("servicePassCode"));
        content.append("&propertyName=host&propertyName=os&propertyName=jvm&propertyName=dim");

        content.append("&propertyValue=" + ClientProperties.getHostName() + "&propertyValue="
                + ClientProperties.getPlatform() + "&propertyValue=" + ClientProperties.getJavaVersion()
                + "&propertyValue=" + ClientProperties.getScreenResolutionInString());
        return content.toString();
    }

    /**
     * Signs the user in and yields the profile's option groups. In client mode the encoded
     * credentials are posted to the server; otherwise the locally held test profile is used. The
     * reply is either an error message wrapped in <msg>, the literal text "null" for bad
     * credentials, or profile XML. Credential and connection failures give a null result with a
     * status text, not an error.
     */
    public Task<ArrayList<eSelectionOptionGroup>> signIn(final String username, final String password) {
        final Task<ArrayList<eSelectionOptionGroup>> signInTask = new Task<ArrayList<eSelectionOptionGroup>>("Sign in");
        new SwingWorker("Sign in") {
            // Resource key of the status text to show when sign-in fails; null means no failure
            // status is needed.
            String failureKey;

            @Override
            public Object construct() {
                failureKey = null;
                try {
                    String testProfile = null;
                    if (TestWizard.isClientMode()) {
                        JavaUtil.logInfo(logger, "Connecting to Server for getting the testProfile.");
                        BasicConnection connection = new BasicConnection(TestWizard.connectingUrl + "/"
                                + TestResources.getString("requestTestURL"));
                        connection.setParameter("username", ResponseItemModel.getEncodedValue(username, "UTF-8"));
                        connection.setParameter("password", ResponseItemModel.getEncodedValue(password, "UTF-8"));
                        connection.setReturnType("xml");
                        testProfile = connection.invokeService();
                    } else {
                        testProfile = TestWizard.getTestProfile();
                    }

                    // Only a reply whose trimmed text starts with <msg> is treated as a server
                    // message. The text between the first <msg> and the first </msg> becomes the
                    // error; for example, "<msg>Locked</msg>" gives "Locked".
                    if (testProfile.trim().indexOf("<msg>") == 0) {
                        int startIndex = testProfile.indexOf("<msg>");
                        int endIndex = testProfile.indexOf("</msg>");
                        String message = testProfile.substring(startIndex + "<msg>".length(), endIndex);
                        signInTask.setError(new Exception(message));
                        signInTask.setResult(null);
                        signInTask.setComplete();
                        return null;
                    }

                    // The server signals unknown credentials with the literal string "null", not
                    // an empty reply.
                    if (!testProfile.equals("null")) {
                        testWizard.getProfileProperties().setUserName(username);

                        JavaUtil.logInfo(logger, "Retrieving the student Test Profile.");

                        try {
                            InputSource inputSource = new InputSource(new StringReader(testProfile));
                            eSelections profileConfig = new eSelections(inputSource);
                            signInTask.setResult(profileConfig.getOptionGroupObjects());
                            signInTask.setComplete();

                        } catch (Exception e) {
                            TestWizard.logError(e);
                            JavaUtil.logSevere(logger, "Invalid profile config.");

                            // The cursor reset and task completion run on the UI thread and finish
                            // before the message box is shown; confirming the box returns to the
                            // login screen.
                            SwingWorker.invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    wizardController.setDefaultWindowCursor();
                                    signInTask.setError("Server returned invalid profile.");
                                    signInTask.setComplete();
                                }

                            });

                            wizardController.showOkMessage((short) 1101,
                                    new ShowLoginOkHandler());
                            return null;
                        }
                    } else {
                        JavaUtil.logInfo(logger, "Login Failed: Invalid Credentials.");
                        failureKey = "invalidCredentials";
                    }
                } catch (SocketTimeoutException e) {
                    JavaUtil.logSevere(logger,
                            "Exception: Connection timeout while attempting to download the user profile.");
                    TestWizard.logError(e);
                    failureKey = "connectionFailedMsg";
                } catch (IOException e) {
                    JavaUtil.logSevere(logger, TestResources.getString("connectionFailedMsg"));
                    TestWizard.logError(e);
                    failureKey = "connectionFailedMsg";
                } catch (Exception e) {
                    JavaUtil.logSevere(logger, TestResources.getString("invalidCredentials"));
                    TestWizard.logError(e);
                    failureKey = "invalidCredentials";
                }
                // Failure paths finish here; paths that already completed the task returned
                // earlier.
                if (failureKey != null) {
                    signInTask.setResult(null);
                    signInTask.setStatus(TestResources.getString(failureKey));
                    signInTask.setComplete();
                }
                return null;
            }
        }.start();

        return signInTask;
    }

    /**
     * Downloads a file completely into memory, either from the accelerator's "TestResources/"
     * folder or from a URL relative to profileUrl. On any failure with the accelerator in use,
     * resource hosting is switched off and the accelerator is marked unavailable, so later
     * downloads go to profileUrl; this download is not retried.
     */
    public Task<byte[]> downloadResource(final String filename) {
        final Task<byte[]> task = new Task<byte[]>("Download resource");

        SwingWorker.invokeOnWorker("Download resource", new TryRunnable() {

            @Override
            public void run() throws Exception {
                try {
                    URL url;
                    if (acceleratorHostingResources) {
                        url = new URL(testAcceleratorUrl + "TestResources/" + filename);
                    } else {
                        URL baseUrl = new URL(profileUrl);

                        // two-parameter URL c‐tor ignores last
                        // path
                        // component of base URL, allowing us to
                        // pass some arbitrary value much like
                        // when using File(File, String)
                        url = new URL(baseUrl, filename);
                    }

                    URLConnection connection = URLConnectionFactory.create(url);

                    InputStream stream = connection.getInputStream();

                    byte data[];

                    try {
                        // A length of -1 means the server did not send one, so the body is read in
                        // 4096-byte chunks into a growing buffer.
                        int contentLength = connection.getContentLength();
                        if (contentLength < 0) {
                            ByteArrayOutputStream buffered = new ByteArrayOutputStream();
                            byte[] chunk = new byte[4096];
                            int chunkRead;
                            while ((chunkRead = stream.read(chunk)) != -1) {
                                buffered.write(chunk, 0, chunkRead);
                            }
                            data = buffered.toByteArray();
                        } else {
                            // With a known length, the array is filled exactly. The loop ends when
                            // the array is full (a read of 0 bytes returns 0) or the stream ends
                            // early. For example, with 10000 bytes it ends once totalBytesRead
                            // reaches 10000.
                            data = new byte[contentLength];
                            int totalBytesRead = 0;
                            int bytesRead;
                            while ((bytesRead = stream.read(data, totalBytesRead, data.length - totalBytesRead)) > 0) {
                                totalBytesRead += bytesRead;
                            }
                        }
                    } finally {
                        // Closing the stream in finally releases the connection even when reading
                        // throws.
                        stream.close();
                    }

                    task.setResult(data);
                } catch (Exception e) {
                    TestWizard.logError(e);
                    task.setError("Download error");
                    // The fallback applies only when the accelerator was the source; a failure
                    // against profileUrl leaves routing unchanged.
                    if (acceleratorHostingResources) {
                        testAcceleratorStatus = TEST_ACCELERATOR_STATUS_UNAVAILABLE;
                        acceleratorHostingResources = false;
                    }
                } finally {
                    task.setComplete();
                }
            }
        });

        return task;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    /**
     * Must be set before downloadResource runs without accelerator resource hosting; a null base
     * makes the URL constructor throw, which becomes a download error.
     */
    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    /**
     * A URL supplied by the profile is used only when no local config file was found. Before
     * initialize has run the flag is false, so the URL is ignored as well.
     */
    public Task<?> setProfileTestAcceleratorUrl(String testAcceleratorUrl) {
        if (useProfileTestAccelerator) {
            return setTestAcceleratorUrl(testAcceleratorUrl);
        }
        return Task.createEmptyTask("Set profile test accelerator URL <empty>");
    }

    /**
     * Normalizes the URL to end with "/" (for example "host/app" becomes "host/app/") and clears
     * all hosting flags before asking the accelerator which services it hosts. A null URL marks
     * the accelerator as not used.
     */
    private Task<?> setTestAcceleratorUrl(String testAcceleratorUrl) {
        if (testAcceleratorUrl != null && !testAcceleratorUrl.endsWith("/")) {
            testAcceleratorUrl += "/";
        }
        this.testAcceleratorUrl = testAcceleratorUrl;

        acceleratorHostingResources = false;
        acceleratorHostingResponses = false;
        acceleratorHostingLogins = false;

        if (testAcceleratorUrl != null) {
            return getTestAcceleratorHostedServiceList();
        } else {
            testAcceleratorStatus = TEST_ACCELERATOR_STATUS_NOT_USED;
            return Task.createEmptyTask("Set test accelerator URL <empty>");
        }
    }

    /**
     * Fetches the accelerator's hosted-service list and sets the three routing flags from it. The
     * status becomes AVAILABLE if any flag is true and NOT_USED if none is. A reply whose root is
     * not hosted_services sets an error and leaves the flags false and the status unchanged. Any
     * exception sets an error and marks the accelerator unavailable.
     */
    private Task<?> getTestAcceleratorHostedServiceList() {
        final Task<?> task = Task.create("Get Test Accelerator hosted service list");
        SwingWorker.invokeOnWorker("Get Test Accelerator hosted service list", true, new TryRunnable() {

            @Override
            public void run() throws Exception {
                try {
                    String url = testAcceleratorUrl;
                    if (url == null) {
                        acceleratorHostingResources = false;
                        acceleratorHostingResponses = false;
                        acceleratorHostingLogins = false;
                    }
                    BasicConnection connection = new BasicConnection(url + "CheckUser.asmx/getHostedServices");
                    connection.setReturnType("xml");
                    String response = connection.invokeService();
                    Document responseXml = XmlUtil.parse(response);
                    Element hostedServices = responseXml.getDocumentElement();
                    if (!hostedServices.getTagName().equals("hosted_services")) {
                        task.setError(new Exception(MessageLiterals
                                .getMessageLiteral((short) 49)));
                        return;
                    }

                    String resources = hostedServices.getAttribute("resources");
                    // A missing attribute reads as an empty string and so counts as false; the
                    // comparison ignores case.
                    acceleratorHostingResources = resources != null && resources.equalsIgnoreCase("true");
                    String studentResponses = hostedServices.getAttribute("student_responses");
                    acceleratorHostingResponses = studentResponses != null
                            && studentResponses.equalsIgnoreCase("true");
                    String studentLogins = hostedServices.getAttribute("student_logins");
                    acceleratorHostingLogins = studentLogins != null && studentLogins.equalsIgnoreCase("true");

                    testAcceleratorStatus = acceleratorHostingResources || acceleratorHostingResponses
                            || acceleratorHostingLogins ? TEST_ACCELERATOR_STATUS_AVAILABLE
                            : TEST_ACCELERATOR_STATUS_NOT_USED;
                } catch (SocketTimeoutException e) {
                    JavaUtil.logSevere(logger, "Exception: Connection timeout while contacting test acceleration server.");
                    TestWizard.logError(e);

                    task.setError(new Exception(MessageLiterals
                            .getMessageLiteral((short) 49), e));
                    testAcceleratorStatus = TEST_ACCELERATOR_STATUS_UNAVAILABLE;
                } catch (Exception e) {
                    TestWizard.logError(e);

                    task.setError(new Exception(MessageLiterals
                            .getMessageLiteral((short) 49), e));
                    testAcceleratorStatus = TEST_ACCELERATOR_STATUS_UNAVAILABLE;
                } finally {
                    if (task != null) {
                        task.setComplete();
                    }
                }
            }
        });

        return task;
    }

    /**
     * Prepares the response directories and sends any responses left over from earlier failed
     * sends. The configured directory and then the user-profile directory are created if needed,
     * added to storedResponseDirectories and tested for read and write access. In client mode,
     * each file ending in the stored-response extension is locked, sent, and then deleted or
     * renamed.
     */
    public Task<?> handleStoredResponses(final String taskName) {
        final Task task = Task.create(taskName);
        task.setStatus("Checking for folder...");

        SwingWorker.invokeOnWorker("Checking stored responses", new TryRunnable() {

            @Override
            public void run() {
                try {
                    String userHome = null;
                    String configuredDirectoryPermissionErrorMessage = null;
                    String profileDirectoryPermissionErrorMessage = null;

                    // The configured location is the default storage directory plus a "responses"
                    // subfolder.
                    String directoryLocation = TestWizard.getDefaultStorageDirectory() + File.separator
                            + "responses";
                    List<String> directoryErrorMsgs = new ArrayList<String>();

                    if (directoryLocation != null && !directoryLocation.equals("")) {
                        directoryLocation = directoryLocation.replace("\\", "\\\\");
                        File directory = new File(directoryLocation);
                        configuredDirectoryPermissionErrorMessage = TestResources
                                .getString("configuredDirectoryPermissionErrorMessage");

                        // && binds tighter than ||, so this fails when the directory is missing
                        // and cannot be created, or when the path exists but is not a directory.
                        if (!directory.exists() && !directory.mkdirs() || !directory.isDirectory()) {
                            task.setError(new Exception(configuredDirectoryPermissionErrorMessage));
                            task.setComplete();
                            return;
                        }

                        storedResponseDirectories.add(directory);
                        // Error messages are kept at the same index as their directory so a failed
                        // permission check can report the matching message.
                        directoryErrorMsgs.add(configuredDirectoryPermissionErrorMessage);
                        responseLocation = TestWizard.getStorageChoice();
                    }

                    // On Windows with a non-default home setting, the USERPROFILE environment
                    // variable is used; otherwise the Java user.home property is.
                    if (ClientProperties.isWindowsPlatform() && !TestWizard.isUserHomeDefault()) {
                        userHome = System.getenv("USERPROFILE");
                    } else {
                        userHome = System.getProperty("user.home");
                    }

                    if (userHome == null || userHome.equals("")) {
                        task.setError(new Exception(TestResources
                                .getString("configuredDirectoryPermissionErrorMessage")));
                        task.setComplete();
                        return;
                    }

                    // create the responses directory in the user profile
                    File directory = new File(userHome, TestResources.getString("destDir") + File.separator
                            + "responses");
                    profileDirectoryPermissionErrorMessage = TestResources
                            .getString("profileDirectoryPermissionErrorMessage");

                    if (!directory.exists() && !directory.mkdirs() || !directory.isDirectory()) {
                        task.setError(new Exception(profileDirectoryPermissionErrorMessage));
                        task.setComplete();
                        return;
                    }

                    storedResponseDirectories.add(directory);
                    directoryErrorMsgs.add(profileDirectoryPermissionErrorMessage);

                    try {
                        // The finally block around this loop completes the task on every exit,
                        // including the early returns after a failed permission check or send.
                        for (int i = 0; i < storedResponseDirectories.size(); ++i) {
                            if (storedResponseDirectories.get(i).exists() == false) {
                                if (storedResponseDirectories.get(i).mkdir() == false) {
                                    throw new SecurityException("Unable to create the app directory.");
                                }
                                firstRun = true;
                            }
                            task.setStatus("Checking for stored responses...");

                            task.setStatus("Checking for permissions...");
                            // A failed round-trip write and read stops processing with the message
                            // for that directory.
                            if (!checkForDirectoryPermissions(storedResponseDirectories.get(i))) {
                                task.setError(directoryErrorMsgs.get(i));
                                return;
                            }

                            if (TestWizard.isClientMode()) {
                                File responseDir = storedResponseDirectories.get(i);
                                File[] files = responseDir.listFiles();
                                String storedResponseFileExtension = TestResources
                                        .getString("storedResponseFileExtension");
                                String storedResponseCheckErrorMessage = TestResources
                                        .getString("storedResponseCheckErrorMessage");
                                if (files.length != 0) {
                                    for (int j = 0; j < files.length; j++) {
                                        if (files[j].getName().endsWith(storedResponseFileExtension)) {
                                            boolean status = true;
                                            FileChannel fileChannel = null;
                                            FileLock storedFileLock = null;

                                            RandomAccessFile raf = null;

                                            try {
                                                // Each file is opened read-write so an exclusive
                                                // lock can be tried. A file that cannot be opened or
                                                // locked is skipped and left for a later run.
                                                raf = new RandomAccessFile(files[j], "rw");
                                                fileChannel = raf.getChannel();
                                                storedFileLock = fileChannel.tryLock();
                                            } catch (FileNotFoundException e) {
                                                TestWizard.logError(e);
                                                continue;
                                            } catch (OverlappingFileLockException e) {
                                                TestWizard.logError(e);
                                                IOUtil.close(raf);
                                                continue;
                                            } catch (IOException e) {
                                                TestWizard.logError(e);
                                                IOUtil.close(raf);
                                                continue;
                                            }

                                            // A null lock means another process holds the file, so
                                            // it is closed and not sent.
                                            if (storedFileLock == null) {
                                                IOUtil.close(raf);
                                            }

                                            if (storedFileLock != null) {
                                                task.setStatus("Sending stored responses...");

                                                try {
                                                    // A send that throws stops the whole check with an
                                                    // error; a send that returns false only marks an
                                                    // error and the loop continues.
                                                    status = sendResponseFromFile(fileChannel);
                                                } catch (FileNotFoundException e) {
                                                    JavaUtil.logSevere(logger,
                                                            "FileNotFoundException while trying to send stored responses.");
                                                    TestWizard.logError(e);
                                                    task.setError(new Exception(storedResponseCheckErrorMessage, e));
                                                    return;
                                                } catch (Exception e) {
                                                    TestWizard.logError(e);
                                                    task.setError(new Exception(storedResponseCheckErrorMessage, e));
                                                    return;
                                                } finally {
                                                    // The lock is released and the channel closed
                                                    // whatever the send outcome, so the file can be
                                                    // deleted or renamed afterwards.
                                                    try {
                                                        if (storedFileLock != null) {
                                                            storedFileLock.release();
                                                        }
                                                        if (fileChannel != null) {
                                                            fileChannel.close();
                                                        }
                                                    } catch (IOException e) {
                                                        // do nothing, if there is a channel
                                                        // close error cannot release the lock
                                                        // now.
                                                    }
                                                }

                                                // A sent file is deleted. If deletion fails, it is
                                                // renamed with the first occurrence of the extension
                                                // replaced by "_sent", so later runs no longer match
                                                // it. For example, with an extension ".dat",
                                                // "ABC.2.dat" becomes "ABC.2_sent". The backslash in
                                                // the pattern escapes the extension's first
                                                // character.
                                                if (status) {
                                                    if (!files[j].delete()) {
                                                        File storedResponseFileSendStatus = new File(
                                                                storedResponseDirectories.get(i), files[j].getName()
                                                                        .replaceFirst("\\" + storedResponseFileExtension, "_sent"));

                                                        files[j].renameTo(storedResponseFileSendStatus);
                                                    }
                                                } else {
                                                    // A rejected send leaves the file in place for the
                                                    // next run.
                                                    task.setError(new Exception(storedResponseCheckErrorMessage));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } finally {
                        task.setComplete();
                    }

                } catch (Exception e) {
                    JavaUtil.logSevere(logger,
                            "Failed to create iTester folder in user profile because of security settings.");
                    TestWizard.logError(e);
                    task.setError(new Exception(TestResources.getString("storedResponseCheckErrorMessage"), e));
                    task.setComplete();
                }
            }
        });

        return task;
    }

    /**
     * Reads the accelerator base URL from the first line of test_accelerator.cfg in the working
     * directory. When the file exists, the profile's accelerator URL is ignored. An empty file
     * gives a null URL and marks the accelerator as not used. A read failure marks it unavailable
     * and returns an already completed task carrying an error. With no file, the profile's URL may
     * be used later.
     */
    private Task<?> checkForTestAcceleratorConfig() {
        File taConfigFile = new File("test_accelerator.cfg");

        BufferedReader configReader = null;

        if (taConfigFile.exists()) {
            try {
                configReader = new BufferedReader(new InputStreamReader(new FileInputStream(taConfigFile)));
                String taBaseUrl = configReader.readLine();
                if (taBaseUrl != null) {
                    taBaseUrl = taBaseUrl.trim();
                }
                useProfileTestAccelerator = false;

                return setTestAcceleratorUrl(taBaseUrl);
            } catch (IOException e) {
                JavaUtil.logSevere(logger, "Could not load test accelerator config file.");
                TestWizard.logError(e);
                testAcceleratorStatus = TEST_ACCELERATOR_STATUS_UNAVAILABLE;
                Task task = Task.create("Check for TA");
                task.setError(new Exception(MessageLiterals
                        .getMessageLiteral((short) 48)));
                task.setComplete();
                return task;
            } finally {
                // The reader is closed in finally on both the success and the failure path.
                JavaUtil.close(configReader);
            }
        } else {
            useProfileTestAccelerator = true;
            testAcceleratorStatus = TEST_ACCELERATOR_STATUS_NOT_USED;
        }
        return Task.createEmptyTask("Check for test accelerator config <empty>");
    }

    /**
     * Checks write and read access by writing a marker text to a scratch file and reading it back.
     * Any exception, including an empty first line, returns false. The scratch file is deleted in
     * finally in every case.
     */
    private boolean checkForDirectoryPermissions(File directory) {
        File file = new File(directory, "checkForPermissionsFile");

        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            FileWriter writer = new FileWriter(file);
            writer.write("hello!");
            writer.close();

            FileReader reader = new FileReader(file);
            @SuppressWarnings("resource")
            BufferedReader br = new BufferedReader(reader);
            String s = br.readLine();

            if (s.indexOf("hello!") == -1) {
                throw new Exception("Unable to read from the file");
            }
            reader.close();
            br.close();
        } catch (Exception e) {
            TestWizard.logError(e);
            return false;
        } finally {
            file.delete();
        }
        return true;
    }

    /**
     * Downloads the prefilled responses for the current session and form part as raw XML text.
     * Timeouts, I/O failures and index errors are all reported with the same message literal, and
     * the task is completed in finally.
     */
    public Task<String> getPrefilledResponses() {
        final Task<String> task = new Task<String>("Get prefilled responses");

        SwingWorker.invokeOnWorker("Get prefilled responses", new TryRunnable() {

            @Override
            public void run() throws Exception {
                try {
                    URL url = new URL(TestWizard.connectingUrl + "/"
                            + TestResources.getString("responsePrefilled"));
                    JavaUtil.logInfo(logger, "Connecting to server to get the responses");
                    BasicConnection connection = new BasicConnection(url.toString());
                    connection.setReturnType("xml");
                    connection.setParameter("sessionid", wizardController.getProfilePropertes().getSessionId());
                    connection.setParameter("testuserformpartid", wizardController.getCurrentSessionResources()
                            .getTestUserFormPartId());
                    String prefilledXml = connection.invokeService();
                    task.setResult(prefilledXml);

                } catch (SocketTimeoutException e) {
                    JavaUtil.logSevere(logger,
                            "Exception: Connection timed out while attempting to download the prefilled responses.");
                    TestWizard.logError(e);
                    task.setError(MessageLiterals.getMessageLiteral((short) 29));
                } catch (IOException e) {
                    JavaUtil.logSevere(logger, "IOException: Faild to download the prefilled responses.");
                    TestWizard.logError(e);
                    task.setError(MessageLiterals.getMessageLiteral((short) 29));
                } catch (StringIndexOutOfBoundsException e) {
                    JavaUtil.logSevere(logger, "Exception: Previous answer decryption failed.");
                    TestWizard.logError(e);
                    task.setError(MessageLiterals.getMessageLiteral((short) 29));
                } finally {
                    task.setComplete();
                }
            }
        });
        return task;
    }

    /**
     * Thrown by sendResponse to report how a failed send was handled: whether the response was
     * saved locally and whether it went to the configured location. sendResponse always passes
     * false for responsesSent.
     */
    public static class SendResponseException extends Exception {
        private static final long serialVersionUID = 1L;

        private boolean savedResponsesLocally;

        private boolean savedResponsesToConfiguredLocation;

        private boolean responsesSent;

        public SendResponseException(boolean responsesSent, boolean savedResponsesLocally,
                boolean savedResponsesToConfiguredLocation, String message) {
            super(message);
            this.responsesSent = responsesSent;
            this.savedResponsesLocally = savedResponsesLocally;
            this.savedResponsesToConfiguredLocation = savedResponsesToConfiguredLocation;
        }

        public boolean wereResponsesSaved() {
            return savedResponsesLocally;
        }

        public boolean wereResponsesSavedToConfiguredLocation() {
            return savedResponsesToConfiguredLocation;
        }

        public boolean wereResponsesSent() {
            return responsesSent;
        }
    }

    /**
     * Sends one response synchronously on the caller's thread and returns normally only on
     * success. With accelerator hosting, the response is encrypted with the profile cipher,
     * Base64-encoded and sent as a SOAP insertResponse call. Otherwise it is posted URL-encoded as
     * a "response" form field, and outside client mode no request is made. A false reply is turned
     * into an IOException, so every failure takes the same store-or-report path.
     */
    public void sendResponse(String response, String sessionId, String testUserFormPartId, String serviceResourceKey,
            boolean store) throws SendResponseException {
        try {
            if (acceleratorHostingResponses) {
                URL url = new URL(testAcceleratorUrl + "CheckUser.asmx");

                byte[] plainTextBytes = response.getBytes("UTF-8");
                byte[] encryptedBytes = TripleDESEncryptorDecryptor.encrypt(plainTextBytes, testWizard
                        .getProfileProperties().getCipher());

                String encryptedText = IOUtil.base64Encode(encryptedBytes);

                SOAPDocument request = new SOAPDocument(DALVIZA_NAMESPACE_URI, INSERT_RESPONSE_METHOD);
                request.setString("session_id", sessionId);
                request.setString("formPartId", testUserFormPartId);
                request.setString("response", encryptedText);

                SOAPConnection connection = new SOAPConnection(url);
                if (!connection.invoke(request).getBoolean()) {
                    throw new IOException("FINAL_RESPONSE_EXCEPTION");
                }
            } else {
                // serviceResourceKey is a resource key whose value is the service path on the
                // connecting server.
                URL url = new URL(TestWizard.connectingUrl + "/" + TestResources.getString(serviceResourceKey));

                JavaUtil.logInfo(logger, "Connecting to server to send the responses");

                BasicConnection connection = new BasicConnection(url.toString());
                connection.setReturnType("boolean");

                boolean status = true;

                if (TestWizard.isClientMode()) {
                    status = Boolean.parseBoolean(connection.invokeServiceWithData("response="
                            + ResponseItemModel.getEncodedValue(response.toString(), "UTF-8")));
                }

                if (status == false) {
                    throw new IOException("FINAL_RESPONSE_EXCEPTION");
                }
            }
        } catch (Exception e) {
            TestWizard.logError(e);

            // With store set, the response is saved as a stored-response file, which
            // handleStoredResponses resends on a later run. The exception still reports that
            // sending failed.
            if (store) {
                boolean storedLocally = false;
                boolean storedToConfigured = false;

                try {
                    // storedLocally becomes true only if saving did not throw. The configured flag
                    // depends on the location label set while the file name was chosen.
                    storedToConfigured = saveResponseLocally(response).equalsIgnoreCase("configured");
                    storedLocally = true;
                } catch (Exception saveErrorEx) {
                    TestWizard.logError(saveErrorEx);
                }

                throw new SendResponseException(false, storedLocally, storedToConfigured, "");
            } else {
                throw new SendResponseException(false, false, false, "");
            }
        }
    }

    /**
     * Encrypts the response into a new numbered stored-response file chosen by
     * getAbsoluteResponseFileName(false) and returns the location label that call recorded. It
     * throws if no response directory is usable.
     */
    public String saveResponseLocally(String response) throws Exception {
        TripleDESEncryptorDecryptor.encrypt(getAbsoluteResponseFileName(false).getAbsolutePath(), response,
                testWizard.getProfileProperties().getCipher());
        return responseLocation;
    }

    /**
     * Deletes every tracked backup except the newest. It works from a snapshot so file deletion
     * happens outside the lock. A file counts as deleted when delete succeeds or the file is
     * already gone. A SecurityException is also treated as deleted, which drops the file from
     * tracking. A file that could not be deleted is added back for a later pass.
     */
    public void cleanupResponseBackupFiles() {
        File[] files;
        synchronized (responseBackupFiles) {
            files = responseBackupFiles.toArray(new File[responseBackupFiles.size()]);
        }

        for (File file : files) {
            // Need to remove the file def first so we don't lose the reference to it.
            boolean isDeletable = false;
            synchronized (responseBackupFiles) {
                // Identity comparison is enough because the tracked File objects are the same
                // instances stored by saveResponseBackup.
                if (file != lastSavedResponseBackupFile && responseBackupFiles.contains(file)) {
                    responseBackupFiles.remove(file);
                    isDeletable = true;
                }
            }

            if (isDeletable) {
                boolean deleted = false;
                try {
                    deleted = file.delete() || !file.exists();
                } catch (SecurityException e) {
                    deleted = true;
                }

                if (!deleted) {
                    synchronized (responseBackupFiles) {
                        responseBackupFiles.add(file);
                    }
                }
            }
        }
    }

    /**
     * Writes an encrypted backup of the response into the responseBackupFolder subfolder of the
     * response folder. The file is named "<hash>_<yyyyMMdd>_<HHmmss>" plus the backup extension,
     * so two backups made in the same second share a name and the older one is deleted first. Any
     * backup write still in progress is cancelled first. Afterwards the new file becomes the
     * protected newest backup and older ones are pruned.
     */
    public void saveResponseBackup(String response) {
        cancelResponseBackup();

        FileOutputStream fos = null;
        try {

            String directoryLocation = TestResources.getString("responseBackupFolder");
            File directory = getResponseFolder();

            if ((directoryLocation != null) && (!directoryLocation.equals(""))) {
                directory = new File(directory, directoryLocation);
            }

            if (!directory.exists() && !directory.mkdirs()) {
                JavaUtil.logSevere(logger, "Could not create response backup directory.");
                return;
            }

            String absolutePath = new File(directory, getResponseFileName()).getAbsolutePath();

            String fileNameExtension = TestResources.getString("responseBackupFileExtension");
            Date createdTime = new Date();
            // The millisecond time orders backups, while the formatted Date only names the file.
            long createdTimeMillis = System.currentTimeMillis();
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String createdTimeString = "_" + dateFormat.format(createdTime);

            byte[] plainTextBytes = response.getBytes("UTF-8");
            byte[] encryptedBytes = TripleDESEncryptorDecryptor.encrypt(plainTextBytes, testWizard
                    .getProfileProperties().getCipher());
            // The backup stores the encrypted bytes in an encoded text form, unlike
            // saveResponseLocally, which hands the plain response to the encryptor.
            String encryptedText = new String(TripleDESEncryptorDecryptor.GetEncodedChars(encryptedBytes));

            File backupFile = new File(absolutePath + createdTimeString + fileNameExtension);
            if (backupFile.exists()) {
                backupFile.delete();
            }

            // as soon as the new file is opened, the old file is cleared; otherwise, we may end up
            // with old encrypted data sticking around at the end
            fos = new FileOutputStream(backupFile);

            // once the file is cleared, we can indicate that it exists
            // to potentially be cleaned up
            synchronized (responseBackupFiles) {
                // The file is tracked and its stream exposed under the lock before writing, so a
                // concurrent cancelResponseBackup can close it and a later cleanup can delete the
                // file.
                responseBackupFiles.add(backupFile);
                lastSavedResponseOutputStream = fos;
            }

            fos.write(encryptedText.getBytes("UTF-8"));

            synchronized (responseBackupFiles) {
                // Only a strictly newer timestamp wins, so a slower concurrent save with an
                // earlier start cannot displace a newer backup as the protected file.
                if (createdTimeMillis > lastSavedResponsebackupTime) {
                    lastSavedResponseBackupFile = backupFile;
                    lastSavedResponsebackupTime = createdTimeMillis;
                }
            }

            // Pruning happens only after the new backup is written, so an older backup is never
            // removed before its replacement exists.
            cleanupResponseBackupFiles();

        } catch (ClosedChannelException e) {
            // must have cancelled the response backup
            JavaUtil.logWarning(logger, "Response backup operation was cancelled.");
        } catch (Exception e) {
            TestWizard.logError(e);
        } finally {
            IOUtil.close(fos);
        }
    }

    /**
     * Takes and clears the current backup stream under the lock, then closes it outside the lock.
     * A write in progress on another thread then fails inside saveResponseBackup, which logs it.
     */
    public void cancelResponseBackup() {
        FileOutputStream output;

        synchronized (responseBackupFiles) {
            output = lastSavedResponseOutputStream;
            lastSavedResponseOutputStream = null;
        }

        if (output != null) {
            IOUtil.close(output);
        }
    }

    /**
     * Reads the whole locked file, decodes it as UTF-8 and joins its lines without separators
     * before sending. An empty or whitespace-only file counts as sent, so the caller deletes it. A
     * timeout returns false; other I/O errors propagate to handleStoredResponses, which stops with
     * an error.
     */
    private boolean sendResponseFromFile(FileChannel fc) throws IOException {
        StringBuffer content = new StringBuffer();
        String fileReadLine;
        String charEncoding = "UTF-8";

        CharsetDecoder decoder = Charset.forName(charEncoding).newDecoder();

        ByteBuffer buffer = ByteBuffer.allocate((int) fc.size());
        fc.read(buffer);
        // Resets the position to 0 after the read so the decoder starts at the first byte.
        buffer.rewind();

        CharBuffer encryptedText = decoder.decode(buffer);

        BufferedReader storedReader = new BufferedReader(new CharArrayReader(encryptedText.array()));

        while ((fileReadLine = storedReader.readLine()) != null) {
            content.append(fileReadLine);
        }
        storedReader.close();

        if (content.length() == 0 || content.toString().trim().equals("")) {
            return true;
        }

        if (acceleratorHostingResponses) {
            URL url = new URL(testAcceleratorUrl + TestResources.getString("insertStoredResponse"));
            SOAPDocument request = new SOAPDocument(DALVIZA_NAMESPACE_URI, "insertStoredResponse");

            // Response itself is already encrypted.
            request.setString("response", IOUtil.base64Encode(content.toString().getBytes(charEncoding)));
            SOAPConnection connection = new SOAPConnection(url);

            try {
                return connection.invoke(request).getBoolean();
            } catch (SocketTimeoutException e) {
                TestWizard.logError(e);
                JavaUtil.logSevere(logger, "Exception: Connection timeout while attempting to send stored response.");
                return false;
            }
        } else {
            BasicConnection connection = new BasicConnection(TestWizard.connectingUrl + "/"
                    + TestResources.getString("insertStoredResponse"));
            connection.setReturnType("boolean");

            try {
                return Boolean.valueOf(connection.invokeServiceWithData("response="
                        + ResponseItemModel.getEncodedValue(content.toString(), "UTF-8")));
            } catch (SocketTimeoutException e) {
                TestWizard.logError(e);
                JavaUtil.logSevere(logger, "Exception: Connection timeout while attempting to send stored response.");
                return false;
            }
        }
    }

    /**
     * Posts host name, addresses, Java version, OS and screen size for the current session and
     * form part, and yields the server's boolean reply. Outside client mode the result is true
     * without any request. If the worker fails, only an UnknownHostException is set as the error;
     * other failures complete the task with neither an error nor a result.
     */
    public Task<?> sendWorkstationLog() {
        final Task<Boolean> workstationInfoTask = new Task<Boolean>("Sending Workstation Log");
        SwingWorker.invokeOnWorker("Sending Workstation Log", false, new TryRunnable() {

            @Override
            public void run() throws Exception {
                URL url = new URL(TestWizard.connectingUrl + "/" + TestResources.getString("insertWorkstationInfo"));
                BasicConnection connection = new BasicConnection(url);
                connection.setReturnType("boolean");

                boolean status = false;

                if (TestWizard.isClientMode()) {
                    connection.setParameter("session_id", testWizard.getProfileProperties().getSessionId());
                    connection.setParameter("workstationName", ClientProperties.getHostName());
                    connection.setParameter("testuserformpartid", testWizard.getCurrentSessionResources()
                            .getTestUserFormPartId());
                    connection.setParameter("lan_ip", ClientProperties.getHostAddress());
                    connection.setParameter("java_version", ClientProperties.getJavaVersion());
                    connection.setParameter("os", ClientProperties.getPlatform());
                    connection.setParameter("screen_size", ClientProperties.getScreenResolutionInString());
                    status = Boolean.parseBoolean(connection.invokeService());
                } else {
                    status = true;
                }
                workstationInfoTask.setResult(status);
                workstationInfoTask.setComplete();
            }

            @Override
            public void onError(Exception e) {
                if (e instanceof UnknownHostException) {
                    workstationInfoTask.setError(e);
                }
                workstationInfoTask.setComplete();
            }
        });
        return workstationInfoTask;
    }

    /**
     * Makes a SOAP call to the connecting URL itself, with a method name taken from the resources,
     * and yields the returned XML document. Any failure becomes the task error, and completion is
     * set in finally.
     */
    public Task<Document> getRawScoreXhtml() {
        final Task<Document> getRawScoreTask = new Task<Document>("Get Raw Score XHTML");
        SwingWorker.invokeOnWorker("Get Raw Score XHTML", new TryRunnable() {

            @Override
            public void run() throws Exception {
                URL url = new URL(TestWizard.connectingUrl);
                try {
                    JavaUtil.logInfo(logger, "Connecting to server to get the raw score XHTML.");
                    SOAPConnection connection = new SOAPConnection(url);
                    SOAPDocument request = new SOAPDocument(DALVIZA_NAMESPACE_URI,
                            TestResources.getString("getTestFormPartRawScore"));
                    request.setString("session_id", wizardController.getProfilePropertes().getSessionId());
                    request.setString("testuserformpartid", wizardController.getCurrentSessionResources()
                            .getTestUserFormPartId());
                    getRawScoreTask.setResult(connection.invoke(request).getXml());
                } catch (Exception e) {
                    getRawScoreTask.setError(e);
                } finally {
                    getRawScoreTask.setComplete();
                }
            }
        });
        return getRawScoreTask;
    }

    /**
     * Asks the install4j update checker, in unattended mode, whether an update is offered. If one
     * is, the result becomes false and the installer is launched with the response.varfile beside
     * the install4j runtime. When automatic updates are off, the worker returns early and the
     * finally block still completes the task with the default result.
     */
    public Task<Boolean> checkForUpdate(String taskName) {
        final Task<Boolean> task = new Task<Boolean>(taskName);
        // The result is true when no newer version is offered.
        task.setResult(true);
        SwingWorker.invokeOnWorker(taskName, new TryRunnable() {
            @Override
            public void run() throws Exception {
                try {
                    if (!TestResources.getString("autoUpdate").equalsIgnoreCase("true")) {
                        return;
                    }

                    UpdateDescriptor updateDesc;
                    updateDesc = UpdateChecker.getUpdateDescriptor(TestResources.getString("autoUpdateUrl"),
                            ApplicationDisplayMode.UNATTENDED);

                    // A null possible update entry means no newer version is offered, so the
                    // result stays true.
                    if (updateDesc.getPossibleUpdateEntry() != null) {
                        task.setResult(false);

                        // The code-source location of the install4j UpdateDescriptor class gives
                        // the directory that holds response.varfile.
                        String currentDirectory = new File(UpdateDescriptor.class.getProtectionDomain()
                                .getCodeSource().getLocation().toURI()).getParent();

                        File varFile = new File(currentDirectory, "response.varfile");

                        // The true argument makes launchApplication wait for the installer. The
                        // callback only logs whether the application is shutting down for the
                        // install or the installer exited without installing.
                        ApplicationLauncher.launchApplication("88", new String[] { "-varfile",
                                varFile.toString() }, true, new ApplicationLauncher.Callback() {

                            @Override
                            public void prepareShutdown() {
                                JavaUtil.logInfo(logger, "Installing newer iTester version.  Shutting down.");
                            }

                            @Override
                            public void exited(int exitValue) {
                                JavaUtil.logWarning(logger, "Newer iTester version detected, but it was not installed.");
                            }
                        });
                    }
                } catch (Exception e) {
                    TestWizard.logError(e);
                    // An error leaves the result as it was set before the failure.
                    task.setError(e);
                } finally {
                    task.setComplete();
                }
            }
        });

        return task;
    }

    /**
     * Returns to the login screen after the user confirms the invalid-profile message shown by
     * signIn.
     */
    private class ShowLoginOkHandler implements OkMessageHandler {
        @Override
        public void ok() {
            wizardController.showLoginScreen();
        }
    }
}
