/*
 * Fetches test resources from the server as asynchronous tasks and keeps downloaded jars as files
 * in a fixed folder under the system temp directory. getJarResource writes each fetched jar to
 * disk, opens it with the profile's cipher and caches it by resource id, so a later request for
 * the same id completes at once from the map. getResourceSet builds on it: when asked, it also
 * fetches HTML directions and an encrypted XML config, then reports one combined result once every
 * task has finished. Both construction and close delete the plain files in the folder.
 */
package net.dalviza.client.test;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import net.dalviza.client.ServerInterface;
import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.Pointer;
import net.dalviza.client.utilities.ProfileProperties;
import net.dalviza.client.utilities.SwingWorker;
import net.dalviza.client.utilities.TripleDESEncryptorDecryptor;
import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;
import net.dalviza.client.utilities.event.Task;
import net.dalviza.client.utilities.event.TaskList;
import net.dalviza.client.utilities.io.IOUtil;
import net.dalviza.client.utilities.io.eJarFile;
import net.dalviza.client.utilities.java.TryRunnable;

/**
 * Manages extracting resources and storing them in temporary files.
 */
public class ResourceManager implements Closeable
{
    /**
     * Resolves to "iTester/resources" under java.io.tmpdir, so every instance uses the same
     * folder.
     */
    File resourceDir;

    /**
     * Opened jars keyed by resource id. An entry is added only after the jar is written and
     * opened, so a failed download is tried again on the next request.
     */
    private HashMap<String, eJarFile> downloadedJars = new HashMap<String, eJarFile>();

    private ServerInterface serverInterface;
    private ProfileProperties profileProperties;

    public ResourceManager(ServerInterface serverInterface, ProfileProperties profileProperties)
    {
        this.serverInterface = serverInterface;
        this.profileProperties = profileProperties;

        File tmpDir = new File(System.getProperty("java.io.tmpdir"));
        resourceDir = new File(tmpDir, "iTester/resources");

        // The folder must exist before clear() lists its contents, so a failed mkdirs makes the
        // constructor throw.
        if (!resourceDir.exists() && !resourceDir.mkdirs())
            throw new RuntimeException("Could not create temporary resource directory.");

        // Clear out resources in the temp directory.
        clear();
    }

    @Override
    public void close()
    {
        clear();
    }

    /**
     * Asynchronously download the given resource id jar.
     * 
     * @param resourceId
     *            The id of the resource jar to download.
     */
    public Task<eJarFile> getJarResource(final String resourceId)
    {
        // The local copy is named after the resource id plus ".tmp"; for example, id "R12" is
        // stored as R12.tmp in the resource folder.
        final File jarFileLocation = new File(resourceDir, resourceId + ".tmp");
        final Task<eJarFile> task = new Task<>("Download resource jar");
        
        // On a cache hit the task gets its result and is marked complete before it is returned to
        // the caller.
        if (downloadedJars.containsKey(resourceId))
        {
            try
            {
                task.setResult(downloadedJars.get(resourceId));
            }
            finally
            {
                task.setComplete();
            }
        }
        else
        {
            // The server path is the resource id plus ".jar"; the listener below runs when this
            // download task signals.
            final Task<byte[]> downloadTask = serverInterface.downloadResource(resourceId + ".jar");
            downloadTask.addEventListener(new GenericEventListener()
            {
                @Override
                public void eventOccurred(GenericEvent evt)
                {
                    try
                    {
                        // A failed download sets an error and leaves the cache untouched.
                        if (!downloadTask.wasSuccessful())
                            task.setError(new IOException("Could not download resource jar."));
                        else
                        {
                            FileOutputStream outputStream = null;
                            try
                            {
                                outputStream = new FileOutputStream(jarFileLocation);
                                outputStream.write(downloadTask.getResult());
                                // The stream is closed before eJarFile opens the file, so the jar
                                // is read only after all its bytes are written; the null reference
                                // stops the finally block from closing it a second time.
                                outputStream.close();
                                outputStream = null;

                                // The file is opened with the profile's cipher, and it goes into
                                // the cache only if this step succeeds.
                                eJarFile jar = new eJarFile(jarFileLocation, profileProperties.getCipher());
                                downloadedJars.put(resourceId, jar);
                                task.setResult(jar);
                            }
                            catch (IOException e)
                            {
                                TestWizard.logError(e);
                                task.setError(new IOException("Could not write resource jar."));
                            }
                            finally
                            {
                                IOUtil.close(outputStream);
                            }
                        }
                    }
                    finally
                    {
                        // The task is completed on every path, including errors, so anything
                        // waiting on it is notified.
                        task.setComplete();
                    }
                }
            });
        }

        return task;
    }

    /**
     * Downloads the passed resource and return content in a ResourceSet object.
     * Can be downloaded as jar only, or as jar and accompanying files.
     *
     * @param resourceId
     *            The ID of the resource to load.
     * @param jarOnly
     *            If false, accompanying files are also downloaded.
     * @return ResourceSet object containing downloaded resources.
     *            Exceptions during loading or reading resources come out of result object.
     */
    public Task<ResourceSet> getResourceSet(final String resourceId, final boolean jarOnly)
    {
        // The outer task returned to the caller; it is completed only inside the task list's
        // listener.
        final Task<ResourceSet> task = new Task<>("Download resource jar");

        // Get the JAR.
        final Task<eJarFile> jarTask = getJarResource(resourceId);
        // Collects the jar task and, unless jarOnly is set, the two text downloads; the listener
        // is attached before enableNotification is called at the end.
        TaskList taskList = new TaskList(false);
        taskList.addTask(jarTask);

        // Get the HTML and XML if applicable.
        final Pointer<Task<byte[]>> directionsTaskPtr = new Pointer<Task<byte[]>>();
        // Both pointers stay empty when jarOnly is true, and the listener uses a null value to
        // recognise that mode.
        final Pointer<Task<byte[]>> testConfigTaskPtr = new Pointer<Task<byte[]>>();
        if (!jarOnly)
        {
            // Directions come from the resource id plus ".html" and the config from the id plus
            // ".xml"; both join the same list as the jar.
            directionsTaskPtr.value = serverInterface.downloadResource(resourceId + ".html");
            taskList.addTask(directionsTaskPtr.value);
            testConfigTaskPtr.value = serverInterface.downloadResource(resourceId + ".xml");
            taskList.addTask(testConfigTaskPtr.value);
        }

        // Requests the jar again on a worker thread; the result is not used.
        SwingWorker.invokeOnWorker("Download resource jar", new TryRunnable()
        {
            @Override
            public void run() throws Exception
            {
                serverInterface.downloadResource(resourceId + ".jar");
            }
        });

        taskList.addEventListener(new GenericEventListener()
        {
            @Override
            public void eventOccurred(GenericEvent evt)
            {
                // Failures are checked in the order jar, directions, config, and only the first
                // one found is reported.
                try
                {
                    // Throw errors if any of the tasks aren't successful.
                    if (!jarTask.wasSuccessful())
                        task.setError(new IOException("Could not download resource jar."));
                    else
                    {
                        if (directionsTaskPtr.value != null && !directionsTaskPtr.value.wasSuccessful())
                        {
                            task.setError(new IOException("Could not download directions."));
                        }
                        else if (testConfigTaskPtr.value != null && !testConfigTaskPtr.value.wasSuccessful())
                        {
                            task.setError(new IOException("Could not download test config."));
                        }
                        else
                        {
                            // The directions bytes become a string as they are, while the config
                            // bytes are first decrypted with the profile's cipher. In jar-only
                            // mode both strings are null; for example, getResourceSet("R12", true)
                            // yields a ResourceSet that holds only the jar.
                            try
                            {
                                // Set our return object when all resources have loaded.
                                if (directionsTaskPtr.value != null)
                                    task.setResult(new ResourceSet(
                                            jarTask.getResult(),
                                            new String(directionsTaskPtr.value.getResult()),
                                            new String(TripleDESEncryptorDecryptor.decrypt(testConfigTaskPtr.value.getResult(), profileProperties.getCipher()))));
                                else
                                    task.setResult(new ResourceSet(jarTask.getResult(), null, null));
                            }
                            catch (IOException e)
                            {
                                // A decryption or read failure is logged, and the task gets a
                                // generic error instead.
                                TestWizard.logError(e);
                                task.setError(new IOException("Could not load resources."));
                            }
                        }
                    }
                }
                finally
                {
                    // The outer task is completed whatever happened above.
                    task.setComplete();
                }
            }
        });
        // Notification is enabled last, after the listener is registered.
        taskList.enableNotification();

        return task;
    }

    /**
     * Clears all files from temp directory.
     */
    private void clear()
    {
        // Deletes only the plain files directly inside the folder; subfolders and their contents
        // are left in place.
        for (File f : resourceDir.listFiles())
            if (f.isFile())
                f.delete();
    }
}
