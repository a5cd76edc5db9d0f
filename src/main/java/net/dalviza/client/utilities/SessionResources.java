package net.dalviza.client.utilities;

import java.io.IOException;
import java.io.InputStream;

import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.io.eJarFile;

/**
 * One test part (a session) offered to the student, plus the resource jar of the part being
 * taken, which all sessions share.
 */
public class SessionResources
{
	private static eJarFile resourceJar;

	private String partLabel;
	private String testUserFormPartId;
	private boolean prefill;
	private boolean requiresProctorLogon;
	private String lastItemViewed;
	private String timeLeft;
	private String password;
	private String partId;
	private String sessionName;
	private int iconId;
	private boolean complete;

	/**
	 * Sets the resource jar of the part being taken.
	 */
	public static void setImagesFileResource(eJarFile jar)
	{
		resourceJar = jar;
	}

	public static eJarFile getResourceJar()
	{
		return resourceJar;
	}

	/**
	 * A stream of the named jar entry, or null when it is missing.
	 */
	public static InputStream getJarStream(String name) throws IOException
	{
		return getResourceJar().getInputStream(name);
	}

	/**
	 * As getJarStream, but null on any failure.
	 */
	public static InputStream getResourceStream(String name)
	{
		try
		{
			return getJarStream(name);
		}
		catch (Exception ex)
		{
			TestWizard.logError(ex);
			return null;
		}
	}

	public String getPartLabel()
	{
		return partLabel;
	}

	public void setPartLabel(String partLabel)
	{
		this.partLabel = partLabel;
	}

	public String getTestUserFormPartId()
	{
		return testUserFormPartId;
	}

	public void setTestUserFormPartId(String testUserFormPartId)
	{
		this.testUserFormPartId = testUserFormPartId;
	}

	public boolean getPrefill()
	{
		return prefill;
	}

	public void setPrefill(boolean prefill)
	{
		this.prefill = prefill;
	}

	public boolean getRequiresProctorLogon()
	{
		return requiresProctorLogon;
	}

	public void setRequiresProctorLogon(boolean requiresProctorLogon)
	{
		this.requiresProctorLogon = requiresProctorLogon;
	}

	public String getLastItemViewed()
	{
		return lastItemViewed;
	}

	public void setLastItemViewed(String lastItemViewed)
	{
		this.lastItemViewed = lastItemViewed;
	}

	/**
	 * @return true when a last item viewed is set and not empty
	 */
	public boolean hasLastItemViewed()
	{
		return lastItemViewed != null && lastItemViewed.length() > 0;
	}

	/**
	 * @return the time left as "h:m:s"; null or empty when none
	 */
	public String getTimeLeft()
	{
		return timeLeft;
	}

	public void setTimeLeft(String timeLeft)
	{
		this.timeLeft = timeLeft;
	}

	/**
	 * @return the SHA-1 hex of the session password
	 */
	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * @return true when the session asks for a password
	 */
	public boolean requirePassword()
	{
		return password != null && password.length() > 0;
	}

	public String getPartId()
	{
		return partId;
	}

	public void setPartId(String partId)
	{
		this.partId = partId;
	}

	public String getSessionName()
	{
		return sessionName;
	}

	public void setSessionName(String sessionName)
	{
		this.sessionName = sessionName;
	}

	public int getIconId()
	{
		return iconId;
	}

	public void setIconId(int iconId)
	{
		this.iconId = iconId;
	}

	public boolean isComplete()
	{
		return complete;
	}

	public void setComplete(boolean complete)
	{
		this.complete = complete;
	}
}
