package net.dalviza.client.utilities.java;

/**
 * Abstract task with a run method that may throw, plus overridable completion, error and final
 * hooks; by default onError prints the stack trace and the other hooks do nothing.
 */
public abstract class TryRunnable
{
	public abstract void run() throws Exception;
	
	public void onFinished() throws Exception
	{
	}
	
	public void onError(Exception ex)
	{
		ex.printStackTrace();
	}
	
	public void onFinally()
	{
	}
}
