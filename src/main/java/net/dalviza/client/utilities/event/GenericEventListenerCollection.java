/*
 * Keeps listeners as a chain of Multicaster nodes, each wrapping one listener and pointing to the
 * rest, and passes each event down that chain. Any exception a listener throws is logged, so the
 * later listeners still run. add puts the newest listener at the head, so it fires first. remove
 * unlinks the first match, and size counts add calls minus successful removals.
 */
package net.dalviza.client.utilities.event;

import net.dalviza.client.TestWizard;

public class GenericEventListenerCollection implements GenericEventListener
{
	private GenericEventListener listener = null;
	private int size = 0;

	public synchronized void add(GenericEventListener l)
	{
		listener = addInternal(l, listener);
		size++;
	}

	public synchronized void remove(GenericEventListener l)
	{
		// next trails one node behind prev and holds the Multicaster whose next field points at
		// prev, so a match can be spliced out; after adding a, b and c the chain is M(c, M(b, a)),
		// and remove(b) sets M(c).next to a.
		GenericEventListener prev = listener, next = null;
		while (prev != null) {
			if (prev == l) {
				if (next != null)
					((Multicaster)next).next = null;
				else
					listener = null;
				size--;
				break;
			} else if (!(prev instanceof Multicaster)) {
				break;
			} else {
				Multicaster m = (Multicaster)prev;
				if (m.inner != l) {
					next = prev;
					prev = ((Multicaster)prev).next;
				} else {
					if (next != null)
						((Multicaster)next).next = m.next;
					else
						listener = m.next;
					size--;
					break;
				}
			}
		}
	}

	public synchronized int size()
	{
		return size;
	}

	public void fire(GenericEvent e)
	{
		eventOccurred(e);
	}

	@Override
	public void eventOccurred(GenericEvent e)
	{
		// The last plain listener in the chain has no Multicaster of its own, so its exception
		// surfaces here and is logged.
		if (listener != null)
		{
			try
			{
				listener.eventOccurred(e);
			}
			catch(Exception f)
			{
				TestWizard.logError(f);
			}
		}
	}

	private GenericEventListener addInternal(GenericEventListener a, GenericEventListener b)
	{
		if (a == null)
			return b;
		if (b == null)
			return a;
		return new Multicaster(a, b);
	}

	private static class Multicaster implements GenericEventListener {
		GenericEventListener inner;
		GenericEventListener next;
		Multicaster(GenericEventListener inner, GenericEventListener next) {
			this.inner = inner;
			this.next = next;
		}
		@Override
		public void eventOccurred(GenericEvent evt) {
			try
			{
				inner.eventOccurred(evt);
			}
			catch(Exception e)
			{
				TestWizard.logError(e);
			}
			if (next != null)
			{
				next.eventOccurred(evt);
			}
		}
	}
}
