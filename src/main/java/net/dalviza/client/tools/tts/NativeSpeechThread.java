/*
 * Runs queued tasks one at a time, in arrival order, on one background thread that starts when the
 * class loads. The static queue and thread are shared by all callers. The queue's monitor guards
 * every add and remove, and the worker sleeps on that monitor while the queue is empty.
 * invokeLater only queues a task. invokeAndWait also holds the task's own monitor and waits on it
 * until the worker has taken the task off the queue and run it.
 */
package net.dalviza.client.tools.tts;

import java.util.LinkedList;
import java.util.Queue;

import net.dalviza.client.TestWizard;

/** Manages a first-come, first-served queue of Runnables.
 */
class NativeSpeechThread extends Thread
{
    /**
     * Declared before the thread field so that the queue exists when the static block starts the
     * worker.
     */
    private static Queue<Runnable> waitingRunnables = new LinkedList<Runnable>();
    private static NativeSpeechThread thread = new NativeSpeechThread();

    static
    {
        thread.start();
    }
    
    private NativeSpeechThread()
    {
        super.setName("Native Speech Thread");
    }

    @Override
    public void run()
    {
        while (true)
        {
            try
            {
                synchronized (waitingRunnables)
                {
                    if (waitingRunnables.isEmpty())
                    {
                        // Woken by the notify in invokeLater or invokeAndWait. If the queue is
                        // empty after a wake-up, the flush does nothing and the loop waits again.
                        waitingRunnables.wait();
                    }
                }

                flushRunnables();
            }
            catch (InterruptedException e)
            {
                // An interrupt is logged and the loop carries on, so the worker never stops.
                TestWizard.logError(e);
            }
        }
    }

    public static void invokeLater(Runnable r)
    {
        synchronized (waitingRunnables)
        {
            waitingRunnables.add(r);
            waitingRunnables.notify();
        }
    }

    /**
     * Queues the task and blocks until it has been run.
     * @param r The Runnable task
     * @throws InterruptedException if the wait is interrupted
     */
    public static void invokeAndWait(Runnable r) throws InterruptedException
    {
        // Taking the task's monitor before queuing means the worker, which locks the same monitor
        // to run the task, cannot run it and notify before this thread is waiting; r.wait()
        // releases the monitor.
        synchronized(r)
        {
            synchronized (waitingRunnables)
            {
                waitingRunnables.add(r);
                waitingRunnables.notify();
            }
            
            // Keep waiting while the task is still queued, so an early wake-up does not return too soon.
            boolean queued = true;
            while (queued)
            {
                r.wait();
                synchronized (waitingRunnables)
                {
                    // A wake-up while the task is still queued is treated as spurious and waits
                    // again. Once the worker has removed the task, it has also finished running
                    // it, because removal and run happen under the monitor the waiter must
                    // reacquire.
                    queued = waitingRunnables.contains(r);
                }
            }
        }
    }
    
    private static void executeRunnable()
    {
        Runnable r = null;

        synchronized (waitingRunnables)
        {
            if (!waitingRunnables.isEmpty())
            {
                // Only peeks, so the task stays queued until its monitor is held and a waiting
                // invokeAndWait still sees it as pending.
                r = waitingRunnables.peek();
            }
        }

        if (r != null)
        {
            synchronized(r)
            {
                synchronized (waitingRunnables)
                {
                    // Removes the head, which is still r because only this worker removes entries.
                    waitingRunnables.remove();
                }
                try
                {
                    r.run();
                }
                catch (RuntimeException e)
                {
                    // A failing task is logged so that the worker keeps running and its waiter is
                    // still notified.
                    TestWizard.logError(e);
                }
                r.notifyAll();
            }
        }
    }

    private static void flushRunnables()
    {
        // Drains everything queued, including tasks added while earlier ones were running.
        while (!waitingRunnables.isEmpty())
        {
            executeRunnable();
        }
    }
}
