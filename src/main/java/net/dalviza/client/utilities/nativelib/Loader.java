package net.dalviza.client.utilities.nativelib;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.dalviza.client.TestWizard;

/**
 * Loads a native library by its file name: from java.library.path, the program folder or its
 * lib folder, else from the class path through a temporary copy.
 */
public final class Loader
{
	private Loader()
	{
	}

	/**
	 * @return true once the library is loaded; false on any failure.
	 */
	public static boolean load(String libFileName)
	{
		try
		{
			String userDir = System.getProperty("user.dir");
			String path = System.getProperty("java.library.path", "") + File.pathSeparator + userDir
					+ File.pathSeparator + new File(userDir, "lib");
			for (String dir : path.split(File.pathSeparator))
			{
				File file = new File(dir, libFileName);
				if (!dir.isEmpty() && file.isFile())
				{
					System.load(file.getAbsolutePath());
					return true;
				}
			}
			InputStream in = Loader.class.getResourceAsStream("/" + libFileName);
			if (in == null)
				return false;
			File copy = File.createTempFile("native", "-" + libFileName);
			copy.deleteOnExit();
			try
			{
				Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			finally
			{
				in.close();
			}
			System.load(copy.getAbsolutePath());
			return true;
		}
		catch (Throwable ex)
		{
			TestWizard.logError(ex);
			return false;
		}
	}
}
