package net.dalviza.graphics;

import java.awt.Graphics;

/**
 * This class represents a graph axis. Its attributes are based on real units,
 * not pixels. The methods that map values to draw locations and that draw
 * the axis are abstract. These methods must be implemented by its subclasses.
 */
public abstract class Axis {
    private double minimum;
    private double maximum;

    private double majorTic;
    private double minorTic;

    private boolean showGridLines;
    private boolean ticFromMidpoint;
    private boolean showTicLabels;

    private String label;

    private final GraphPlotter plotter;

    /**
     * Initialize the Axis
     * 
     * @param plotter
     *            the GraphPlotter to which this Axis will be attached.
     */
    public Axis(GraphPlotter plotter) {
        // The default range is -10..10, with major and minor tics every 1 unit.
        this(plotter, -10, 10);
    }

    /**
     * Initialize the Axis
     * 
     * @param plotter
     *            the GraphPlotter to which this Axis will be attached.
     * 
     * @param minimum
     *            the minimum value of the Axis.
     * 
     * @param maximum
     *            the maximum value of the Axis.
     */
    public Axis(GraphPlotter plotter, double minimum, double maximum) {
        this.plotter = plotter;
        this.minimum = minimum;
        this.maximum = maximum;
        this.majorTic = 1;
        this.minorTic = 1;
        this.showGridLines = true;
        this.ticFromMidpoint = true;
        this.label = "";
        this.showTicLabels = true;
    }

    /**
     * Convert a value to a drawing point.
     * 
     * @param value
     *            the value
     * 
     * @return the drawPoint where the value should be drawn
     */
    protected abstract int getDrawLocationFromValue(double value);

    /**
     * Convert a drawing point to a value on the Axis.
     * 
     * @param pixels
     *            the drawPoint
     * @return the value of the point
     */
    protected abstract double getValueFromDrawLocation(int pixels);

    protected double getMinimum() {
        return minimum;
    }

    protected void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    protected double getMaximum() {
        return maximum;
    }

    protected void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    protected double getRange() {
        return maximum - minimum;
    }

    protected double getMidpoint() {
        return (maximum + minimum) / 2;
    }

    protected double getMajorTic() {
        return majorTic;
    }

    protected void setMajorTic(double majorGap) {
        this.majorTic = majorGap;
    }

    protected double getMinorTic() {
        return minorTic;
    }

    protected void setMinorTic(double minorGap) {
        this.minorTic = minorGap;
    }

    protected void hideMajorTic() {
        // Any tic size of zero or less counts as hidden. -1 is just the marker used here, so
        // setMajorTic(0) hides the tics as well.
        majorTic = -1;
    }

    protected void hideMinorTic() {
        minorTic = -1;
    }

    protected boolean getHideMajorTic() {
        return majorTic <= 0;
    }

    protected boolean getHideMinorTic() {
        return minorTic <= 0;
    }

    protected boolean showMajorTic() {
        return majorTic > 0;
    }

    protected boolean showMinorTic() {
        return minorTic > 0;
    }

    protected boolean getShowGridLines() {
        return showGridLines;
    }

    protected void setShowGridLines(boolean showGridLines) {
        this.showGridLines = showGridLines;
    }

    protected String getLabel() {
        return label;
    }

    protected void setLabel(String label) {
        this.label = label;
    }

    protected boolean getTicFromMidpoint() {
        return ticFromMidpoint;
    }

    protected void setTicFromMidpoint(boolean ticFromMidpoint) {
        this.ticFromMidpoint = ticFromMidpoint;
    }

    /**
     * Set whether or not to show the TicLabels
     * 
     * @param showLabels
     *            if true labels will be shown, otherwise they will be hidden.
     */
    protected void setShowTicLabels(boolean showLabels) {
        showTicLabels = showLabels;
    }

    protected boolean getShowTicLabels() {
        return showTicLabels;
    }

    /**
     * Both ends are inclusive.
     */
    protected boolean isInBounds(double value) {
        return value >= minimum && value <= maximum;
    }

    /**
     * Example: an axis 200 pixels long with a range of 20 turns 50 pixels into 5 units. A zero
     * pixel length gives Infinity or NaN, not an exception.
     */
    protected double getLengthInUnitsFromPixels(int pixels) {
        return (double) pixels / getAxisLengthInPixels() * getRange();
    }

    protected int getAxisLengthInPixels() {
        return getMaxDrawLocation() - getMinDrawLocation();
    }

    protected GraphPlotter getPlotter() {
        return plotter;
    }

    protected void iterateMajorTics(TicIterator iterator) {

        double start;
	double end;
	double bump;

	int shiftTransformStart = 0;

        if (getTicFromMidpoint()) {
            start = getMidpoint();
        } else {
            start = getMinimum();
        }
	// shiftTransformStart becomes 1 in quadrant mode, or when the axis is centred on zero. Only
	// then may the first tic move up by one step.
	if(!plotter.getIsQuadrant()) { 
		if (getMidpoint() == 0) {
	            shiftTransformStart = 1;
        	}
	} else {
		shiftTransformStart = 1;
	}

	// With showLastTicLabel "false", the outermost tics are dropped. The downward pass stops one
	// step above the minimum. The upward pass stops one step below the maximum when the maximum
	// lies past either axis-crossing location. Example: -10..10, step 1, from the midpoint, both
	// crossings at 0: tics run -9..9 instead of -10..10.
	if(GraphicsResources.getString("showLastTicLabel").equalsIgnoreCase("false")) {
		end = getMinimum() + getMajorTic();
		bump = getMaximum();
		
		// Skip the first tic unless it sits where both axes cross
		if((start != plotter.getXAxis().getYLocation() || start != plotter.getYAxis().getXLocation()) && shiftTransformStart == 1) {
			start = start + getMajorTic();
		}

		
		if(bump > plotter.getXAxis().getYLocation() || bump > plotter.getYAxis().getXLocation()) {
			bump = getMaximum() - getMajorTic();
		}
	}
	else {
		bump = getMaximum();
		end = getMinimum();
	}

        // Checking showMajorTic() in the condition also keeps a zero or negative step from looping
        // forever.
        for (double tick = start; showMajorTic() && tick <= bump; tick = tick
                + getMajorTic()) {
            iterator.run(tick);
        }

        // The second pass starts one step below the midpoint, so the midpoint is run only once.
        if (getTicFromMidpoint()) {
            for (double tick = getMidpoint() - getMajorTic(); showMajorTic()
                    && tick >= end; tick = tick - getMajorTic()) {
                iterator.run(tick);
            }
        }
    }

    protected void iterateMinorTics(TicIterator iterator) {
        double start;
        double tick;
        if (getTicFromMidpoint()) {
            start = getMidpoint();
        } else {
            start = getMinimum();
        }

        for (tick = start; showMinorTic() && tick <= getMaximum(); tick = tick
                + getMinorTic()) {
            // A minor tic that lands on a whole multiple of majorTic from the start is skipped, so
            // it doesn't repeat a major tic. Example: major 1, minor 0.5, start 0: runs 0.5 and
            // 1.5 and skips 0 and 1. When major tics are hidden, every minor tic runs.
            double multiple = (tick - start) / getMajorTic();
            int truncatedMultiple = (int) multiple;
            if (!showMajorTic()
                    || (multiple - truncatedMultiple) != 0) {
                iterator.run(tick);
            }
        }

        if (getTicFromMidpoint()) {
            for (tick = getMidpoint() - getMinorTic(); showMinorTic()
                    && tick >= getMinimum(); tick = tick - getMinorTic()) {
                double multiple = (tick - getMidpoint()) / getMajorTic();
                int truncatedMultiple = (int) multiple;
                if (!showMajorTic()
                        || (multiple - truncatedMultiple) != 0) {
                    iterator.run(tick);
                }
            }
        }
    }

    /** Draw the axis and the tic marks */
    public abstract void draw(Graphics graphics);

    protected abstract int getMinDrawLocation();

    protected abstract int getMaxDrawLocation();

    public final static int MAJOR_TIC_LENGTH = 10;
    public final static int MINOR_TIC_LENGTH = 4;

    /**
     * Called once per tic position, given in axis units.
     */
    protected interface TicIterator {
        public void run(double currentPosition);
    }

}
