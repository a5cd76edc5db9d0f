package net.dalviza.client.utilities.event;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

public abstract class WaitHandle
	implements GenericEventGenerator
{
	private boolean complete = false;
	private boolean enableNotification = true;
	private ArrayList<GenericEventListener> listeners = null;
	private boolean notifyOnEventDispatch = false;

	protected WaitHandle(){}

	protected WaitHandle(boolean enableNotification)
	{
		this.enableNotification = enableNotification;
	}

	protected void setComplete()
	{
		// Only the first call can fire, so repeated calls are harmless.
		boolean previous, enableNotification;
		synchronized(this)
		{
			previous = complete;
			enableNotification = this.enableNotification;
			complete = true;
		}
		if (previous == true)
			return;

		// When notification is disabled, completion is recorded but listeners stay queued for
		// enableNotification().
		if (enableNotification)
			fireComplete();
	}

	/** indicates whether the underlying task is complete ( @see Task)
	 * @return true if complete otherwise false
	 */
	public boolean isComplete()
	{
		return complete;
	}

	/* (non-JavaDoc)
	 * @see net.dalviza.client.utilities.event.GenericEventGenerator#addEventListener(net.dalviza.client.utilities.event.GenericEventListener)
	 */
	@Override
	public void addEventListener(GenericEventListener l)
	{
		addListener(l);
	}

	/** Adds an on completion listener.  This will fire when the underlying task is completed.
	 *  If multiple listeners exist they will be fired in order added.
	 * @param complete - The listener to fire on completion.
	 */
	public void addListener(GenericEventListener complete)
	{
		if (complete == null)
			return;

		boolean needsNotify, enableNotification;
		synchronized(this)
		{
			if (listeners == null)
				listeners = new ArrayList<GenericEventListener>();
			listeners.add(complete);
			needsNotify = this.complete;
			enableNotification = this.enableNotification;
		}
		// A listener added after completion fires right away, together with any other listeners
		// still queued.
		if (needsNotify && enableNotification)
			fireComplete();
	}

	public synchronized void removeListener(GenericEventListener listener)
	{
		if (listeners != null)
			listeners.remove(listener);
	}

	private void fireComplete()
	{
		final ArrayList<GenericEventListener> finalListeners;
		boolean notifyOnEventDispatch;
		synchronized(this)
		{
			finalListeners = listeners;
			// The listener list is taken and cleared, so each listener is notified at most once.
			// Listeners removed after this point have already been handed off.
			listeners = null;
			notifyOnEventDispatch = this.notifyOnEventDispatch;
		}
		if (finalListeners != null)
		{
			final GenericEvent e = new GenericEvent(this);
			if (notifyOnEventDispatch && !SwingUtilities.isEventDispatchThread())
			{
				// Off the event dispatch thread, delivery is posted to it and runs under this
				// handle's lock.
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run() {
						synchronized(WaitHandle.this)
						{
							for(GenericEventListener l : finalListeners)
								l.eventOccurred(e);
						}
					}});
			}
			else
			{
				for(GenericEventListener l : finalListeners)
					l.eventOccurred(e);
			}
		}
	}

	public void disableNotification()
	{
		synchronized(this) {
			enableNotification = false;
		}
	}

	public void enableNotification()
	{
		boolean complete, enableNotification;
		synchronized(this)
		{
			complete = this.complete;
			enableNotification = this.enableNotification;
			this.enableNotification = true;
		}
		// notify listeners of complete status if original call to setComplete
		// resulted in no notifications being sent out.
		if (enableNotification)
			return;

		// A completion that happened while notification was off is delivered now.
		if (complete)
			fireComplete();
	}

	public boolean isNotificationEnabled()
	{
		return enableNotification;
	}

	public boolean willNotifyOnEventDispatch()
	{
		return notifyOnEventDispatch;
	}

	public synchronized void setNotifyOnEventDispatch(boolean notifyOnEventDispatch) {
		this.notifyOnEventDispatch = notifyOnEventDispatch;
	}
}
