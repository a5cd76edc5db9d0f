package net.dalviza.client.utilities;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingUtilities;

import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.java.TryRunnable;

/**
 * Runs work off the Swing thread: a named thread per worker, one FIFO queue for short jobs, and
 * helpers that hop onto the Swing thread without checked exceptions.
 */
public abstract class SwingWorker
{
	private static final BlockingQueue<Runnable> jobs = new LinkedBlockingQueue<Runnable>();
	private static Thread jobThread;

	private final String name;

	public SwingWorker(String name)
	{
		this.name = name;
	}

	/**
	 * The work; runs on the worker thread that start() creates.
	 */
	public abstract Object construct();

	/**
	 * Starts construct() on a new thread.
	 */
	public void start()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				construct();
			}
		}, name).start();
	}

	/**
	 * Runs r on the Swing thread and waits for it; runs it inline when already there.
	 */
	public static void invokeAndWait(Runnable r)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			r.run();
			return;
		}
		try
		{
			SwingUtilities.invokeAndWait(r);
		}
		catch (InterruptedException ex)
		{
			TestWizard.logError(ex);
		}
		catch (InvocationTargetException ex)
		{
			Throwable cause = ex.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			TestWizard.logError(cause);
		}
	}

	/**
	 * Runs r on a new thread named name, calling its hooks in order.
	 */
	public static void invokeOnWorker(String name, TryRunnable r)
	{
		invokeOnWorker(name, false, r);
	}

	/**
	 * As invokeOnWorker(String, TryRunnable), on a daemon thread when daemon is true.
	 */
	public static void invokeOnWorker(String name, boolean daemon, final TryRunnable r)
	{
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					r.run();
					r.onFinished();
				}
				catch (Exception ex)
				{
					r.onError(ex);
				}
				finally
				{
					r.onFinally();
				}
			}
		}, name);
		thread.setDaemon(daemon);
		thread.start();
	}

	/**
	 * Queues a job for the one background thread that runs jobs in order.
	 */
	public static synchronized void queueJob(Runnable job)
	{
		if (jobThread == null)
		{
			jobThread = new Thread(new Runnable()
			{
				public void run()
				{
					while (true)
					{
						try
						{
							jobs.take().run();
						}
						catch (Throwable ex)
						{
							TestWizard.logError(ex);
						}
					}
				}
			}, "Job queue");
			jobThread.setDaemon(true);
			jobThread.start();
		}
		jobs.add(job);
	}
}
