/*
 * Copies single files and merges directory trees, and keeps progress counters that listeners read
 * through synchronized getters after each fired event. A directory copy makes two passes:
 * initializeCopyDirectory checks the merge policy against the existing destination and counts
 * files and bytes, then performDirectoryCopy deletes, creates and copies entries through
 * copyFileImpl. In worker mode the work is handed to SwingWorker.invokeOnWorker and a failure is
 * stored in ioError; otherwise the IOException reaches the caller. The static helpers each run on
 * a fresh instance without worker mode.
 */
package net.dalviza.client.utilities.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.Pointer;
import net.dalviza.client.utilities.SwingWorker;
import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;
import net.dalviza.client.utilities.event.GenericEventListenerCollection;
import net.dalviza.client.utilities.java.TryRunnable;

public class FileUtil {
    /**
     * Base policies fill the low three bits (values 0 to 4) and decide what happens to an entry
     * that already exists in the destination; DELETE_EXISTING also removes destination entries the
     * source lacks.
     */
    public static final int LEAVE_EXISTING = 0;
    public static final int REPLACE_ALL = 1;
    public static final int REPLACE_OLDER = 2;
    public static final int REPLACE_DIFFERENT_MOD = 3;
    public static final int DELETE_EXISTING = 4;
    /**
     * Flag bits above BASE_POLICY_MASK are OR-ed onto a base policy; e.g. REPLACE_OLDER |
     * FAIL_IF_FILE_EXISTS is 18, and 18 & 7 still gives base policy 2.
     */
    public static final int FAIL_IF_DIRECTORY_EXISTS = 8;
    public static final int FAIL_IF_FILE_EXISTS = 16;
    
    private static final int BASE_POLICY_MASK = 0x7;
    
    /**
     * Shared between the calling thread and the copy task; every getter and most writes take the
     * instance lock.
     */
    private boolean operationInProgress = false;
    private boolean invokeOnWorker = false;
    private IOException ioError = null;
    
    /**
     * Nothing in this class resets the completed counts, so they add up across operations on one
     * instance; copyDirectoryImpl overwrites the two totals.
     */
    private int operationTotalFiles;
    private long operationTotalSize;
    private int operationCompleteFiles;
    private long operationCompleteBytes;
    private File currentFile;
    private String currentFileRelativePath;
    
    /**
     * Listeners receive a GenericEvent whose source is this instance and read progress through the
     * getters.
     */
    private GenericEventListenerCollection progressListeners = new GenericEventListenerCollection();
    
    public FileUtil() { this(false); }
    
    public synchronized File getCurrentFile() {
        return currentFile;
    }
    
    public synchronized String getCurrentFileRelativePath() {
        return currentFileRelativePath;
    }
    
    /**
     * When invokeOnWorker is true, copyFile and copyDirectory hand the work to
     * SwingWorker.invokeOnWorker and record a failure in ioError instead of throwing it.
     */
    public FileUtil(boolean invokeOnWorker) {
        this.invokeOnWorker = invokeOnWorker;
    }
    
    public void addProgressListener(GenericEventListener listener) {
        progressListeners.add(listener);
    }
    
    public void removeProgressListener(GenericEventListener listener) {
        progressListeners.remove(listener);
    }
    
    public synchronized long getBytesComplete() {
        return operationCompleteBytes;
    }
    
    public synchronized long getTotalSize() {
        return operationTotalSize;
    }
    
    public synchronized int getFilesComplete() {
        return operationCompleteFiles;
    }
    
    public synchronized int getTotalFiles() {
        return operationTotalFiles;
    }
    
    public synchronized boolean isOperationComplete() {
        return !operationInProgress;
    }
    
    public synchronized boolean wasSuccessful() {
        return ioError == null;
    }
    
    public synchronized IOException getError() {
        return ioError;
    }
    
    // File Copy:
    public static void basicCopyFile(File fromFile, File toFile) throws IOException {
        // A fresh instance without worker mode, so the copy runs inside this call and an
        // IOException reaches the caller.
        FileUtil fu = new FileUtil();
        fu.copyFile(fromFile, toFile);
    }
    
    public void copyFile(final File fromFile, final File toFile) throws IOException {
        try {
            if(invokeOnWorker) {
                // Set before the task is handed off, so the getters report the new operation and
                // not the previous one's error.
                synchronized(this) {
                    operationInProgress = true;
                    ioError = null;
                }
                SwingWorker.invokeOnWorker("Copy File", new TryRunnable() {
                    @Override
                    public void run() throws Exception {
                        try {
                            // For a single file, the reported relative path is the source's full
                            // path.
                            setCurrentFile(fromFile, fromFile.getPath());
                            
                            copyFileImpl(fromFile, toFile, true);
                        }
                        catch(IOException e) {
                            // A failure is logged and kept for wasSuccessful and getError instead
                            // of being thrown.
                            TestWizard.logError(e);
                            synchronized(FileUtil.this) {
                                ioError = e;
                            }
                        }
                        finally {
                            setCurrentFile(null, null);
                        }
                    }
                });
            }
            else {
                setCurrentFile(fromFile, fromFile.getPath());
                
                try {
                    copyFileImpl(fromFile, toFile, true);
                }
                finally {
                    setCurrentFile(null, null);
                }
            }
        }
        finally {
            // Fires as the method leaves, whether it succeeded or failed; in worker mode this
            // follows the hand-off to invokeOnWorker.
            fireProgress();
        }
    }
    
    /**
     * copyFile passes trackProgress true; performDirectoryCopy passes false, so
     * operationInProgress stays under copyDirectoryImpl's control across many files.
     */
    public void copyFileImpl(File fromFile, File toFile, boolean trackProgress) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        byte[] buf = new byte[1024];
        int len;

        if(trackProgress) {
            synchronized(this) {
                operationInProgress = true;
            }
        }
        
        try {
            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
            
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
            // bytes is added to operationCompleteBytes and announced, so listeners see progress
            // byte by byte.
            while((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);

                synchronized(this) {
                    operationCompleteBytes += len;
                }

                fireProgress();
            }
        }
        finally {
            // Both streams are closed even when opening or writing fails; an exception then skips
            // the metadata step below.
            IOUtil.close(in);
            IOUtil.close(out);
            
            if(trackProgress) {
                synchronized(this) {
                    operationInProgress = false;
                }
                
                fireProgress();
            }
        }
        
        // Set the last modified time, and keep the execute permission (an embedded JRE's programs)
        toFile.setLastModified(fromFile.lastModified());
        // Both metadata calls run only after every byte is written and the streams are closed.
        // When the time is applied, a later REPLACE_OLDER or REPLACE_DIFFERENT_MOD merge finds
        // equal times and skips the file.
        toFile.setExecutable(fromFile.canExecute());
    }
    
    private void fireProgress() {
        // No event is built when nobody listens.
        if(progressListeners.size() > 0) {
            progressListeners.fire(new GenericEvent(this));
        }
    }
    
    public static void simpleCopyDirectory(File sourceDir, File targetDir) throws IOException {
        // A fresh instance without worker mode, so the copy finishes inside this call.
        FileUtil fu = new FileUtil();
        fu.copyDirectory(sourceDir, targetDir);
    }
    
    // File Directory Copy
    public void copyDirectory(File sourceDir, File targetDir) throws IOException {
        // Creates the destination first, then mirrors the source with DELETE_EXISTING: destination
        // entries the source lacks are deleted, and every existing entry is replaced.
        if(!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException();
        }

        this.copyDirectory(sourceDir, targetDir, DELETE_EXISTING);
    }
    
    /**
     * mergePolicy is one base policy, optionally OR-ed with the FAIL_IF flags.
     */
    public void copyDirectory(final File fromDir, final File toDir, final int mergePolicy) throws IOException {
        if(invokeOnWorker) {
            synchronized(this) {
                operationInProgress = true;
                ioError = null;
            }
            SwingWorker.invokeOnWorker("Copy Directory", new TryRunnable() {
                @Override
                public void run() throws Exception {
                    try {
                        copyDirectoryImpl(fromDir, toDir, mergePolicy);
                    }
                    catch(IOException e) {
                        TestWizard.logError(e);
                        synchronized(FileUtil.this) {
                            ioError = e;
                        }
                    }
                }
            });
        }
        else {
            this.copyDirectoryImpl(fromDir, toDir, mergePolicy);
        }
    }
    
    /**
     * Validation and counting in the first pass touch nothing on disk, so a policy conflict aborts
     * before any destination file changes.
     */
    private void copyDirectoryImpl(File fromDir, File toDir, int mergePolicy) throws IOException {
        synchronized(this) {
            operationInProgress = true;
        }
        
        try {
            if(!fromDir.exists()) {
                throw new IOException(formatCopyErrorMessage(fromDir, toDir, "Source directory does not exist."));
            }
            
            // Count the files and bytes that will be copied
            Pointer.IntPointer totalFiles = new Pointer.IntPointer(0);
            Pointer.IntPointer totalSize = new Pointer.IntPointer(0);
            // The destination is passed only if it exists; null tells the counting pass there is
            // nothing to check conflicts against.
            this.initializeCopyDirectory(fromDir, toDir, 
                                fromDir, toDir.exists() ? toDir : null,
                                mergePolicy, "", 
                                totalFiles, totalSize);
            this.operationTotalFiles = totalFiles.value;
            this.operationTotalSize = totalSize.value;

            Pointer.IntPointer completeFiles = new Pointer.IntPointer(0);
            Pointer.IntPointer completeBytes = new Pointer.IntPointer(0);
            
            if(!toDir.exists() && !toDir.mkdirs()) {
                throw new IOException(formatCopyErrorMessage(fromDir, toDir, "Could not create destination directory."));
            }
            
            this.performDirectoryCopy(fromDir, toDir, 
                                 fromDir, toDir, 
                                 mergePolicy, "", 
                                 totalFiles.value, totalSize.value,
                                 completeFiles, completeBytes);
        }
        finally {
            // Clears operationInProgress and fires a final event on every exit, including a
            // validation failure.
            synchronized(this) {
                operationInProgress = false;
            }
            
            fireProgress();
        }
    }
    
    /**
     * Merges sourceDir into targetDir recursively; rootSource and rootTarget only feed error
     * messages, and relativePath grows by "/name" at each level, e.g. "" then "/lib" then
     * "/lib/a.jar".
     */
    private void performDirectoryCopy(
                File rootSource, File rootTarget, 
                File sourceDir, File targetDir, 
                int mergePolicy, String relativePath, 
                int totalFiles, int totalSize,
                Pointer.IntPointer completeFiles, Pointer.IntPointer completeBytes) 
                throws IOException {
        
        // Only the base policy decides mirroring because the flag bits are masked off, so
        // DELETE_EXISTING | FAIL_IF_FILE_EXISTS (20) still deletes extras.
        boolean deleteExtras = (mergePolicy & BASE_POLICY_MASK) == DELETE_EXISTING;
        
        if(!targetDir.exists() && !targetDir.mkdir()) {
            throw new IOException(formatCopyErrorMessage(
                                    rootSource, rootTarget, 
                                    "Cannot create destination directory '%s'.", 
                                    targetDir.getAbsolutePath()));
        }
        
        // Check for any deleted files
        if(deleteExtras) {
            // Extras are removed before the merge, so a name found only in the destination does
            // not survive a DELETE_EXISTING copy.
            File[] extras = targetDir.listFiles();
            for(File targetFile : extras) {
                File sourceFile = new File(sourceDir, targetFile.getName());
                String thisFileRelativePath = relativePath + "/" + targetFile.getName();
                
                // If the file exists on the source, don't delete it
                if(sourceFile.exists()) {
                    continue;
                }
                
                // Delete the file
                if(targetFile.isDirectory()) {
                    try {
                        // deleteDirectoryImpl empties the directory but leaves it in place, so it
                        // is deleted separately; a failure is logged and rethrown with the copy's
                        // root paths.
                        deleteDirectoryImpl(targetFile);
                        if(!targetFile.delete()) {
                            throw new IOException(String.format("Unable to delete directory '%s'.", targetFile.getAbsolutePath()));
                        }
                    }
                    catch(Exception e) {
                        TestWizard.logError(e);
                        throw new IOException(formatCopyErrorMessage(
                                rootSource, rootTarget, "%s", e.getMessage()));
                    }
                }
                else if(!targetFile.delete()) {
                    throw new IOException(formatCopyErrorMessage(
                            rootSource, rootTarget, 
                            "Could not delete file '%s'.", thisFileRelativePath));
                }
            }
        }
        
        // Merge the files
        for(File sourceFile : sourceDir.listFiles()) {
            File targetFile = new File(targetDir, sourceFile.getName());
            boolean targetExists = targetFile != null && targetFile.exists();
            String thisFileRelativePath = relativePath + "/" + sourceFile.getName();
            
            // Check if we should copy the file based on the merge policy.
            if(targetExists && !shouldCopy(sourceFile, targetFile, mergePolicy)) {
                // A new entry is always copied, and an existing one only when shouldCopy agrees.
                // Under LEAVE_EXISTING an existing subdirectory is skipped whole, so new files
                // inside it are not copied.
                continue;
            }
            
            boolean targetIsDirectory = targetExists && targetFile.isDirectory();
            if(sourceFile.isDirectory()) {
                // A file where the source has a directory is deleted; the recursive call then
                // creates the directory with mkdir.
                if(targetExists && !targetIsDirectory) {
                    if(!targetFile.delete()) {
                        throw new IOException(formatCopyErrorMessage(rootSource, rootTarget,
                                                "Unable to delete existing destination file '%s'.",
                                                thisFileRelativePath));
                    }
                }
                
                this.performDirectoryCopy(rootSource, rootTarget,
                                    sourceFile, targetFile,
                                    mergePolicy, relativePath + "/" + sourceFile.getName(),
                                    totalFiles, totalSize, completeFiles, completeBytes);
            }
            else {
                // A directory where the source has a file is emptied and removed before the copy;
                // the catch wraps the failure in a message naming the relative path.
                if(targetIsDirectory) {
                    try {
                        deleteDirectory(targetFile);
                        if(!targetFile.delete()) {
                            throw new IOException();
                        }
                    } 
                    catch (IOException e) {
                        TestWizard.logError(e);
                        throw new IOException(formatCopyErrorMessage(rootSource, rootTarget,
                                                "Unable to delete existing destination directory '%s'.",
                                                thisFileRelativePath));
                    }
                }
                
                try {
                    // setCurrentFile names the file for listeners; copyFileImpl adds bytes to
                    // operationCompleteBytes, and the file count rises only after the copy
                    // returns.
                    setCurrentFile(sourceFile, thisFileRelativePath);
                    copyFileImpl(sourceFile, targetFile, false);
                    ++completeFiles.value;
                    synchronized(this) {
                        ++operationCompleteFiles;
                    }
                } 
                catch (IOException e) {
                    TestWizard.logError(e);
                    throw new IOException(formatCopyErrorMessage(rootSource, rootTarget, "%s", e.getMessage()));
                }
                finally {
                    setCurrentFile(null, null);
                }
            }
        }
    }
    
    /**
     * Dry run of performDirectoryCopy: walks the source with the same shouldCopy decisions, throws
     * on conflicts, and adds to totalFiles and totalSize for each file the copy will write.
     * targetDir becomes null once the walk leaves the existing destination tree.
     */
    private void initializeCopyDirectory(
            File rootSource, File rootTarget, 
            File sourceDir, File targetDir, 
            int mergePolicy, String relativePath,
            Pointer.IntPointer totalFiles, Pointer.IntPointer totalSize)
            throws IOException {
        
        // Existing destination entries are checked unless the policy is a bare REPLACE_ALL or
        // DELETE_EXISTING; those two replace entries of the other kind instead of failing.
        boolean failIfDirectoryExists = (mergePolicy & FAIL_IF_DIRECTORY_EXISTS) != 0;
        boolean failIfFileExists = (mergePolicy & FAIL_IF_FILE_EXISTS) != 0;
        
        // Check for any mismatched files/directories
        if(targetDir != null &&
                ((mergePolicy & BASE_POLICY_MASK) == REPLACE_OLDER ||
                 (mergePolicy & BASE_POLICY_MASK) == REPLACE_DIFFERENT_MOD ||
                 (mergePolicy & BASE_POLICY_MASK) == LEAVE_EXISTING ||
                 failIfDirectoryExists ||
                 failIfFileExists)) {
            
            File[] targetFiles = targetDir.listFiles();
            for(File targetFile : targetFiles) {
                String thisFileRelativePath = relativePath + "/" + targetFile.getName();
                File sourceFile = new File(sourceDir, targetFile.getName());
                // An entry found only in the destination cannot conflict, so it is skipped here.
                if(!sourceFile.exists()) {
                    continue;
                }
                
                // See if they don't match
                boolean mismatchedFileTypes = targetFile.isDirectory() != sourceFile.isDirectory();
                if(mismatchedFileTypes) {
                    // Compares the whole policy, so only a bare LEAVE_EXISTING (0) reaches the
                    // else branch; every other policy rejects a file/directory mismatch.
                    if(mergePolicy != LEAVE_EXISTING) {
                        throw new IOException(formatCopyErrorMessage(rootSource, rootTarget,
                                (targetFile.isDirectory() ?
                                        "Cannot replace directory '%s' with a file." :
                                        "Cannot replace file '%s' with a directory."),
                                thisFileRelativePath));
                    }
                    else if(!targetFile.isDirectory()) {
                        // Can't skip a directory since we're effectively leaving it as a file.
                        throw new IOException(formatCopyErrorMessage(rootSource, rootTarget,
                                "Cannot skip directory '%s' when the destination is a file.",
                                thisFileRelativePath));
                    }
                }
                
                // See if the target fails for not being in the correct state
                if((failIfDirectoryExists && sourceFile.isDirectory()) ||
                   (failIfFileExists && !sourceFile.isDirectory())) {
                    
                    // A set flag that matches the source entry's kind aborts the whole copy; e.g.
                    // with FAIL_IF_FILE_EXISTS, a source file a.txt already in the destination
                    // gives "File '/a.txt' already exists in the destination."
                    throw new IOException(formatCopyErrorMessage(rootSource, rootTarget,
                            (sourceFile.isDirectory() ?
                                    "Directory '%s' already exists in the destination." :
                                    "File '%s' already exists in the destination."),
                            thisFileRelativePath));
                }
            }
        }
        
        // Check files to merge next:
        for(File sourceFile : sourceDir.listFiles()) {
            File targetFile = null;
            if(targetDir != null) {
                targetFile = new File(targetDir, sourceFile.getName());
            }
            
            // A missing target counts as new and is set to null, so the recursion skips conflict
            // checks under a directory that will be created.
            boolean targetExists = targetFile != null && targetFile.exists();
            boolean shouldAddFile = (!targetExists || shouldCopy(sourceFile, targetFile, mergePolicy));
            if(!targetExists) {
                targetFile = null;
            }
            
            if(!shouldAddFile) {
                continue;
            }
            
            if(sourceFile.isDirectory()) {
                this.initializeCopyDirectory(rootSource, rootTarget, 
                                        sourceFile, targetFile,
                                        mergePolicy, relativePath + "/" + sourceFile.getName(),
                                        totalFiles, totalSize);
            }
            else {
                // Only files are counted; a directory adds nothing by itself.
                ++totalFiles.value;
                totalSize.value += sourceFile.length();
            }
        }
    }
    
    /**
     * Called only when the target exists. Directories pass both time-based policies so that their
     * contents are compared file by file; e.g. under REPLACE_OLDER a source at 2000 ms replaces a
     * target at 1000 ms, and equal times skip it.
     */
    private boolean shouldCopy(File sourceFile, File targetFile, int mergePolicy) {
        boolean isDirectory = sourceFile.isDirectory();
        if((mergePolicy & BASE_POLICY_MASK) == LEAVE_EXISTING) {
            // Existing entries are left in place
            return false;
        }
        else if((mergePolicy & BASE_POLICY_MASK) == REPLACE_ALL) {
            // All existing entries are replaced.
            return true;
        }
        else if((mergePolicy & BASE_POLICY_MASK) == REPLACE_OLDER) {
            // Replace directories or files that are newer than the target.
            return isDirectory || sourceFile.lastModified() > targetFile.lastModified();
        }
        else if((mergePolicy & BASE_POLICY_MASK) == REPLACE_DIFFERENT_MOD) {
            // Any time difference in either direction replaces the target.
            return isDirectory || sourceFile.lastModified() != targetFile.lastModified();
        }
        // DELETE_EXISTING (4) and any other base value replace existing entries.
        return true;
    }
    
    public static void simpleDeleteDirectory(File dir) throws IOException {
        FileUtil fu = new FileUtil();
        fu.deleteDirectory(dir);
    }
    
    /**
     * A missing directory is not an error. Only the contents are deleted, and dir itself stays
     * behind empty, so callers that want it gone delete it afterwards.
     */
    public void deleteDirectory(File dir) throws IOException {
        if(!dir.exists()) {
            return;
        }
        else if(!dir.isDirectory()) {
            throw new IOException(String.format("'%s' is not a directory.", dir.getAbsolutePath()));
        }
        
        this.deleteDirectoryImpl(dir);
    }
    
    private void deleteDirectoryImpl(File dir) throws IOException {
        // Works depth first: recursion empties a subdirectory before it is deleted, since
        // File.delete removes only empty directories. The first failure stops the walk with an
        // IOException naming the entry.
        for(File f : dir.listFiles()) {
            boolean isDirectory = f.isDirectory();
            if(isDirectory) {
                deleteDirectoryImpl(f);
            }
            
            if(!f.delete()) {
                throw new IOException(String.format("Unable to delete %s '%s'.", (isDirectory ? "directory" : "file"), f.getAbsolutePath()));
            }
        }
    }
    
    /**
     * problemMessage is a format string itself, so callers pass "%s" with an exception message to
     * keep any '%' in that message literal.
     */
    private static String formatCopyErrorMessage(File sourceDir, File targetDir, String problemMessage, Object... parameters) {
        return new String(String.format("Cannot copy directory '%s' to '%s' - %s", 
                                sourceDir.getAbsolutePath(), targetDir.getAbsolutePath(), 
                                String.format(problemMessage, parameters)));
    }
    
    /**
     * Sets both fields under the instance lock that the getters take.
     */
    private synchronized void setCurrentFile(File currentFile, String relativePath) {
        this.currentFile = currentFile;
        this.currentFileRelativePath = relativePath;
    }
}
