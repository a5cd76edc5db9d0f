/*
 * Waits on a group of tasks. Each added task gets a shared listener that lowers a pending count,
 * and the list completes when that count reaches zero while notification is enabled. Constructors
 * that take tasks start with notification off, so tasks that finish during construction cannot
 * complete the list early; enableNotification then completes it at once if nothing is pending.
 */
package net.dalviza.client.utilities.event;

import java.util.ArrayList;

public class TaskList extends WaitHandle
{
	private ArrayList<Task<?>> list = null;
	private Listener listener = new Listener();
	private int waitingCount = 0;

	public TaskList()
	{
		this(false);
	}

	public TaskList(Task<?>... taskList)
	{
		this(false, taskList);
	}

	public TaskList(boolean enableNotification)
	{
		super(enableNotification);
	}

	public TaskList(boolean enableNotification, Task<?>... taskList)
	{
		super(false);

		list = new ArrayList<Task<?>>();
		synchronized(this)
		{
			for(Task<?> task : taskList)
				addTask(task);
		}

		if (enableNotification)
			enableNotification();
	}

	@Override
	public void enableNotification()
	{
		super.enableNotification();

		// with no pending tasks the list is complete as soon as notification is enabled
		if (waitingCount == 0)
			setComplete();
	}

	public synchronized int size()
	{
		if (list == null)
			return 0;
		return list.size();
	}

	public synchronized Task<?> getTask(int index)
	{
		if (list == null)
			throw new IndexOutOfBoundsException();
		return list.get(index);
	}

	public synchronized boolean allSuccessful()
	{
		if (list == null)
			return true;
		for(Task<?> task : list)
		{
			if (task.wasSuccessful() == false)
				return false;
		}
		return true;
	}

	/**
	 * Returns the error of the first task that is unfinished or failed, so an unfinished task
	 * gives null here even though allSuccessful is false.
	 */
	public synchronized Exception getFirstError()
	{
		if (list == null)
			return null;

		for(Task<?> task : list)
		{
			if (task.wasSuccessful() == false)
			{
				return task.getError();
			}
		}
		return null;
	}

	public synchronized void addTask(Task<?> task)
	{
		if (list == null)
			list = new ArrayList<Task<?>>();
		list.add(task);

		waitingCount++;
		// The count is raised before registering because a task that is already complete, with
		// notification on, fires the listener inside addListener, and that call must find the
		// count already raised.
		task.addListener(listener);

		// turn on the task's notification after registering, so an already complete task reports now
		task.enableNotification();
	}

	public synchronized void addTasks(Task<?>... taskList)
	{
		for(Task<?> task : taskList)
			addTask(task);
	}

	private class Listener implements GenericEventListener
	{
		@Override
		public void eventOccurred(GenericEvent e)
		{
			int remaining;
			boolean notificationEnabled;
			synchronized(TaskList.this) {
				// Each registration fires once, since WaitHandle clears its listener list when it
				// fires; three tasks give counts 2, 1, 0, and only the last call completes the
				// list.
				remaining = --waitingCount;
				notificationEnabled = isNotificationEnabled();
			}
			if (remaining == 0 && notificationEnabled)
			{
				TaskList.this.setComplete();
			}
		}
	}
}
