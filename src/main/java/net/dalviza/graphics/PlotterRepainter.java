/*
 * Repaints a GraphPlotter, then sleeps interval milliseconds, repeating while active is true;
 * since active starts false, run returns at once unless it is set first.
 */
package net.dalviza.graphics;

import net.dalviza.client.TestWizard;

public class PlotterRepainter implements Runnable {
	private GraphPlotter plotter;
	private int interval;
	protected volatile boolean active;
	public PlotterRepainter(GraphPlotter plotter, int interval) {
		this.plotter=plotter;
		this.interval=interval;
		active=false;
	}
	public void run() {
		while (active) {
			plotter.repaint();
			try {
				Thread.sleep(interval);
			}
			catch (InterruptedException e) {
				// stop repainting once interrupted
				TestWizard.logError(e);
				active=false;
			}
		}
	}
}
