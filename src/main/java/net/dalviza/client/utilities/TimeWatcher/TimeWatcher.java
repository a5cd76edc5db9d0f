package net.dalviza.client.utilities.TimeWatcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

/** A one-shot timer: once the time passes after start() without stop(), every observer is told,
 * on the Swing thread.
 */
public class TimeWatcher
{
	private final List<TimeOutObserver> observers = new ArrayList<TimeOutObserver>();
	private final Timer timer;

	public TimeWatcher(long timer)
	{
		this.timer = new Timer((int) timer, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				List<TimeOutObserver> snapshot;
				synchronized (TimeWatcher.this)
				{
					snapshot = new ArrayList<TimeOutObserver>(observers);
				}
				for (TimeOutObserver observer : snapshot)
					observer.timeoutOccured();
			}
		});
		this.timer.setRepeats(false);
	}

	public synchronized void addTimeoutObserver(TimeOutObserver observer)
	{
		observers.add(observer);
	}

	public synchronized void removeTimeoutObserver(TimeOutObserver observer)
	{
		observers.remove(observer);
	}

	/** Starts, or restarts, the count. */
	public void start()
	{
		timer.restart();
	}

	/** Cancels the count. */
	public void stop()
	{
		timer.stop();
	}
}
