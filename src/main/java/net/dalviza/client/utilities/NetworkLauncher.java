/*
 * Copies an application from its install location into a folder under the system temp directory,
 * then starts that copy as a separate Java process. launch reads settings from the command line,
 * works out a response storage path from a config file, and builds the child's command line before
 * any copying starts. On the Swing thread it then shows a progress window and gives a list of
 * source/destination directory pairs to a local CopyWorker, which copies them one after another as
 * FileUtil progress events arrive. When the last copy succeeds the child is started and this
 * process exits; a failure shows an error dialog and exits with -1.
 */
package net.dalviza.client.utilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;
import net.dalviza.client.utilities.io.FileUtil;
import net.dalviza.client.utilities.java.Pair;

/**
 * NetworkLauncher - Copies the program and runs it locally.
 * This is a utility class that copies the iTester program to the local machine
 * and then executes it.
 */

public class NetworkLauncher {

    /**
     * Launch the local copy of iTester from a network location.
     * This method copies iTester and re-executes it from the local machine.
     * @param args The command line parameters to this program
     */
    public static void launch(final String args[]) {
        // Read program arguments
        ProgramArguments pargs = new ProgramArguments(true);

        // Fix command-line args with quotes
        for (int i = 0; i < args.length; i++) {
            // Strips one pair of enclosing double quotes, so a value passed as "dir" is parsed as
            // dir.
            if (args[i].startsWith("\"") && args[i].endsWith("\""))
                args[i] = args[i].substring(1, args[i].length() - 1);
        }
        // Parsing in equals mode accepts any --name=value, so unregistered names such as appDir
        // are added as they are met.
        pargs.parse(args);


        // These three are required: getArgument with true throws IllegalArgumentException when one
        // was not supplied, which ends launch before any window appears.
        final File appDir = new File(pargs.getArgument("appDir", true));
        final String jarFile = pargs.getArgument("jarFile", true);
        String destDirName = pargs.getArgument("destDir", true);

        final String install4jDir = pargs.getArgument("install4jDir", false);
        final boolean embeddedJRE = pargs.getArgument("embeddedJRE", false) != null;

        // The destination name is taken relative to java.io.tmpdir, so destDir=app resolves to a
        // folder named app inside the temp directory.
        final File destDir = new File(System.getProperty("java.io.tmpdir"), destDirName);

        File javaHome = new File(System.getProperty("java.home"));
        // With an embedded JRE the child runs the java binary from the jre folder copied into the
        // destination; otherwise it uses the running JVM's java.home.
        File jreDir = embeddedJRE ? new File(destDir, "jre") : javaHome;
        final File javaExec = new File(jreDir, "bin/java");


        // Stays empty when the config file exists but its first line is missing or blank, or when
        // reading fails; only the first line is read.
        String responseSaveLocation = "";
        try {
        File responseLocationConfFile = new File(System.getProperty("user.dir"), "response_location.cfg");

        if(responseLocationConfFile.exists()){
            
            BufferedReader br =  new BufferedReader(new FileReader(responseLocationConfFile));

            String strLine = br.readLine();

            if(strLine != null &&  !strLine.equals("")){
                // The %installdir% token is replaced by the current working directory.
                responseSaveLocation = strLine.replace("%installdir%", System.getProperty("user.dir"));
            }

            br.close();

        }
        else
        {
            //Default to user's home folder
            responseSaveLocation = "%userprofile%";
        } 
        }
        catch (FileNotFoundException iFNFE)
        {
            TestWizard.logError(iFNFE);
        }
        catch (IOException iIOE)
        {
            TestWizard.logError(iIOE);
        }
        
        
        // Added after parsing, this entry becomes --stordir=... on the child's command line unless
        // its value is blank.
        pargs.addArgument("stordir", responseSaveLocation);

        // Build exec command
        ArrayList<String> execCmdList = new ArrayList<String>();
        execCmdList.add(javaExec.getAbsolutePath());
        execCmdList.add("-jar");
        execCmdList.add(new File(destDir, jarFile).getAbsolutePath());
        for(Map.Entry<String, String> argEntry: pargs.getArgumentEntrySet()) {
            // Blank values are left out; entries come from a HashMap, so their order in the
            // command is unspecified.
            if(argEntry.getValue().trim().length() > 0)
                execCmdList.add("--" + argEntry.getKey() + "=" + argEntry.getValue());
        }
        // Built before copying starts and captured by the worker, so the command is fixed before
        // the files it names exist.
        final String[] execCmd = execCmdList.toArray(new String[execCmdList.size()]);

        try {
            // invokeAndWait runs the window setup on the Swing event thread and blocks launch
            // until it returns; exceptions from it are logged below.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Create progress dialog
                    final JFrame frame = new JFrame();
                    frame.setTitle("Initializing iTester");

                    JPanel mainRegion = new JPanel();
                    frame.add(mainRegion, BorderLayout.CENTER);

                    final JLabel caption = new JLabel("Initializing iTester");
                    JPanel line1 = new JPanel();
                    line1.setLayout(new BoxLayout(line1, BoxLayout.X_AXIS));
                    line1.add(Box.createHorizontalStrut(8));
                    line1.add(caption);
                    line1.add(Box.createHorizontalGlue());

                    final JProgressBar progress = new JProgressBar();
                    progress.setMinimum(0);
                    // The bar runs from 0 to 1000 so that progress can be shown in tenths of a
                    // percent.
                    progress.setMaximum(1000);
                    progress.setPreferredSize(new Dimension(350, 15));
                    JPanel line2 = new JPanel();
                    line2.setLayout(new BoxLayout(line2, BoxLayout.X_AXIS));
                    line2.add(Box.createHorizontalStrut(8));
                    line2.add(progress);
                    line2.add(Box.createHorizontalStrut(8));

                    mainRegion.setLayout(new BoxLayout(mainRegion, BoxLayout.Y_AXIS));
                    mainRegion.add(Box.createVerticalStrut(8));
                    mainRegion.add(line1);
                    mainRegion.add(Box.createVerticalStrut(2));
                    mainRegion.add(line2);
                    mainRegion.add(Box.createVerticalStrut(8));

                    // Center window
                    frame.pack();
                    Dimension ss = frame.getToolkit().getScreenSize();
                    Rectangle fs = frame.getBounds();
                    // Centers the packed frame: a 1920-pixel-wide screen and a 380-pixel frame
                    // give x = 770.
                    frame.setLocation((ss.width - fs.width) / 2, (ss.height - fs.height) / 2); 

                    frame.setVisible(true);

                    // Worker class that copies files in a background thread
                    class CopyWorker implements GenericEventListener {
                        private List<Pair<File, File>> dirsToCopy;
                        private FileUtil fileUtil;

                        /**
                         * Registering as a listener before the first copyNext means the first
                         * progress events from FileUtil are received.
                         */
                        public CopyWorker(List<Pair<File, File>> dirs, FileUtil util) {
                            dirsToCopy = dirs;
                            fileUtil = util;
                            fileUtil.addProgressListener(this);
                            copyNext();
                        }

                        private void copyNext() {
                            Pair<File, File> p;
                            // Takes the next pair off the front of the list; the list is not empty
                            // on the first call because the application folder is always added.
                            p = dirsToCopy.remove(0);
                            try {
                                fileUtil.copyDirectory(p.first, p.second, 3);
                            }
                            catch(IOException e) {
                                // A copy that fails to start ends the process through
                                // showErrorMessage.
                                TestWizard.logError(e);
                                showErrorMessage("Could not copy iTester files to the local machine.");
                            }
                        }

                        public void eventOccurred(GenericEvent e) {
                            SwingWorker.invokeAndWait(new Runnable() {
                                public void run() {
                                    // Completion is learned from these events rather than from
                                    // copyDirectory returning, so each pair after the first is
                                    // started from here.
                                    if(fileUtil.isOperationComplete()) {
                                        if(fileUtil.wasSuccessful() && dirsToCopy.size() > 0) {
                                            // Continue copying with the next pair
                                            copyNext();
                                        } else {
                                            frame.setVisible(false);
                                            if(fileUtil.wasSuccessful()) {
                                                try {
                                                    // The child starts with destDir as its working
                                                    // directory; System.exit(0) is reached only if exec
                                                    // did not throw, because the error path exits with
                                                    // -1.
                                                    Runtime.getRuntime().exec(execCmd, null, destDir);
                                                }
                                                catch(Exception e) {
                                                    TestWizard.logError(e);
                                                    showErrorMessage("Could not launch iTester.");
                                                }
                                                System.exit(0);
                                            } else {
                                                showErrorMessage("Could not copy iTester files to the local machine.");
                                            }
                                        }
                                    } else {
                                        // The fraction of bytes copied is scaled to the bar's 1000
                                        // steps: 250 of 1000 bytes sets the bar to 250.
                                        double progressValue = ((double) fileUtil.getBytesComplete()) / ((double) fileUtil.getTotalSize());
                                        progress.setValue((int) (progressValue * 1000));
              

                                        String file = fileUtil.getCurrentFileRelativePath();
                                        // Shows the relative path being copied, or a generic
                                        // caption when FileUtil reports none.
                                        caption.setText((file != null)?String.format("Copying %s", file):"Copying...");
                                    }
                                }
                            });
                        }

                    }


                    List<Pair<File, File>> dirs = new ArrayList<Pair<File, File>>();

                    // Copy iTester files
                    dirs.add(new Pair<File, File>(appDir, destDir));

                    FileUtil fileUtil = new FileUtil(true);

                    // Copy install4J
                    if(install4jDir != null) {
                        // The install4j folder is copied into lib/install4j under the destination.
                        dirs.add(new Pair<File, File>(new File(install4jDir), new File(destDir, "lib/install4j")));
                    }

                    // Copy embedded JRE
                    if(embeddedJRE) {
                        // The JRE source is resolved against the working directory, one level up.
                        dirs.add(new Pair<File, File>(new File("../jre"), new File(destDir, "jre")));
                    }

                    // Copy files to local machine
                    new CopyWorker(dirs, fileUtil);

                }

            });
        }
        catch(Exception e) {
            TestWizard.logError(e);
            e.printStackTrace();
        }
    }

    /**
     * Shows a modal error dialog and then ends the whole process with status -1.
     */
    private static void showErrorMessage(String error) {
        JOptionPane.showMessageDialog(null, error, "Error", JOptionPane.ERROR_MESSAGE);
        System.exit(-1);
    }
}
