/*
 * Tracks a named unit of work on top of WaitHandle's completion signalling. Code doing the work
 * sets a result or error, then calls setComplete, which logs the outcome and lets WaitHandle
 * notify the completion listeners. A separate set of status listeners hears each change of the
 * status text, and each one is called once with the current status when it is added. When the
 * handle is set to notify on the event dispatch thread, status events raised on other threads are
 * queued there with invokeLater.
 */
package net.dalviza.client.utilities.event;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * A task, representing a piece of work to be completed, with a status
 * message, an optional result and error, and completion notification.
 */
public class Task<T> extends WaitHandle
{
	private static Logger logger = Logger.getLogger(Task.class.getName());

	private String name;
	private String statusMessage = null;
	private Exception error = null;

	private T result = null;

	private ArrayList<GenericEventListener> statusListeners = null;

	public Task(String name)
	{
		// actuallyBegin goes to WaitHandle as the starting notification state; with false,
		// setComplete records completion but listeners are not called until enableNotification.
		this(name, true, (GenericEventListener)null);
	}

	public Task(String name, boolean actuallyBegin)
	{
		this(name, actuallyBegin, (GenericEventListener)null);
	}

	public Task(String name, boolean actuallyBegin, GenericEventListener complete)
	{
		super(actuallyBegin);
		logger.log(Level.INFO, String.format("Task '%s' is starting.", name));
		this.name = name;
		error = null;
		addListener(complete);
	}

	/**
	 * Unlike the other constructors, this one writes no start log entry.
	 */
	public Task(String name, boolean actuallyBegin, TaskListener<T> listener)
	{
		super(actuallyBegin);
		this.name = name;
		error = null;
		addListener(listener);
	}

	public static Task<?> create(String name)
	{
		return new Task<Object>(name);
	}

	public static Task<?> create(String name, boolean actuallyBegin)
	{
		return new Task<Object>(name, actuallyBegin);
	}

	public static Task<?> create(String name, boolean actuallyBegin, GenericEventListener complete)
	{
		return new Task<Object>(name, actuallyBegin, complete);
	}

	public static Task<?> create(String name, boolean actuallyBegin, TaskListener<?> listener)
	{
		return new Task<>(name, actuallyBegin, listener);
	}

	public String getStatus()
	{
		return statusMessage;
	}

	public void setStatus(String status)
	{
		String previous;
		boolean previousIsNull, newIsNull;

		synchronized(this)
		{
			previous = statusMessage;
			statusMessage = status;
			previousIsNull = (previous == null);
			newIsNull = (status == null);
		}

		// Fires only on a real change: null to text, text to null, or different text; setting
		// "Ready" twice in a row fires once.
		if (previousIsNull != newIsNull ||
			(previous != null &&
			 previous.equals(status) == false))
		{
			fireStatusChanged(new GenericEvent(this));
		}
	}

	public synchronized void addStatusListener(GenericEventListener listener)
	{
		if (listener == null)
			return;

		synchronized(this){
			if (statusListeners == null)
				statusListeners = new ArrayList<GenericEventListener>();
			statusListeners.add(listener);
		}
		// notify the new listener of the current status
		listener.eventOccurred(new GenericEvent(this));
	}

	public synchronized void removeStatusListener(GenericEventListener listener)
	{
		if (listener == null || statusListeners == null)
			return;

		statusListeners.remove(listener);
	}

	public static <R> Task<R> createEmptyTask()
	{
		Task<R> task = new Task<R>("<Empty Task>");
		// Already complete with notification on, so any completion listener added later fires
		// immediately inside addListener.
		task.setComplete();
		return task;
	}

	public static <R> Task<R> createEmptyTask(String name)
	{
		Task<R> task = new Task<R>(name);
		task.setComplete();
		return task;
	}

	public static <R> Task<R> createEmptyTask(R result)
	{
		return createEmptyTask(result, "<Empty Task>");
	}

	public static <R> Task<R> createEmptyTask(R result, String name)
	{
		Task<R> task = new Task<R>(name);
		task.setResult(result);
		task.setComplete();
		return task;
	}

	@Override
	public void setComplete()
	{
		// Call setError before setComplete; the error is read here to choose the log level and
		// later by wasSuccessful.
		if (error == null)
			logger.log(Level.INFO, String.format("Task '%s' has completed.", name));
		else
			logger.log(Level.WARNING, String.format("Task '%s' has completed (*** unsuccessful ***).", name));
		super.setComplete();
	}

	public T getResult()
	{
		return result;
	}

	public void setResult(T result)
	{
		this.result = result;
	}

	public void addListener(final TaskListener<T> listener)
	{
		if (listener == null)
			return;
		// Wraps the TaskListener so that WaitHandle's completion event reaches it as taskCompleted
		// with this task.
		super.addListener(new GenericEventListener(){
			@Override
			public void eventOccurred(GenericEvent e) {
				listener.taskCompleted(Task.this);
			}
		});
	}

	public Exception getError()
	{
		return error;
	}

	public void setError(Exception ex)
	{
		error = ex;
	}

	public void setError(String msg)
	{
		error = new Exception(msg);
	}

	public String getName()
	{
		return name;
	}

	public synchronized boolean wasSuccessful()
	{
		return isComplete() && error == null;
	}

	private synchronized void fireStatusChanged(final GenericEvent e)
	{
		final ArrayList<GenericEventListener> finalListeners;

		synchronized(this)
		{
			if (statusListeners == null)
				return;
			// Listeners are copied first so that additions or removals during the loop do not
			// disturb it.
			finalListeners = new ArrayList<GenericEventListener>(statusListeners);
		}

		// Off the event thread with dispatch-thread notification on, the loop is deferred through
		// invokeLater; otherwise listeners run on the caller's thread.
		if (willNotifyOnEventDispatch() && !SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() {
					synchronized(Task.this)
					{
						for(GenericEventListener listener : finalListeners)
							listener.eventOccurred(e);
					}
				}});
		}
		else
		{
			for(GenericEventListener listener : finalListeners)
				listener.eventOccurred(e);
		}
	}
}
