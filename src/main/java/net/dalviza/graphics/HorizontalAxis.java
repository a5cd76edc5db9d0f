package net.dalviza.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import net.dalviza.client.utilities.ui.FontRegistry;

/**
 * <p>
 * This class describes a horizontal axis for a graph and any relevent
 * information associated with it. It is the horizontal peer to the
 * vertical axis.
 * </p>
 */
public class HorizontalAxis extends Axis {
	/**
	 * Only read when defaultYLocation is false. setDefaultYLocation keeps this value, so
	 * getYLocation can return a location that is not the one being drawn.
	 */
	private double yLocation;
	private boolean defaultYLocation = true;
	private boolean ticLabelsOnTop = false;
	private String xAxisLabelPosition = "right";
	/**
	 * The initial single space matches none of the TIC_LABEL constants, so no tic-label-position
	 * branch applies until a real position is set.
	 */
	private String ticLabelPosition = " ";

	/**
	 * All position strings are compared with equalsIgnoreCase, so callers may pass any letter
	 * case.
	 */
	private static String AXIS_LABEL_POS_LEFT = "left";
	private static String AXIS_LABEL_POS_RIGHT = "right";
	private static String AXIS_LABEL_POS_TOP = "top";
	private static String AXIS_LABEL_POS_BOTTOM = "bottom";
	private static String TIC_LABEL_RIGHT = "right";
	private static String TIC_LABEL_LEFT = "left";
	private static String TIC_LABEL_TOP = "top";
	private static String TIC_LABEL_BOTTOM = "bottom";


	/**
	 * <p>
	 * Constructor
	 * </p>
	 *
	 * @param gp The plotter building this axis
	 */
	public HorizontalAxis(GraphPlotter gp) {
		super(gp);
	}

	/**
	 * <p>
	 * This method returns the user defined y location for this horizontal axis.
	 * Note that by default this variable is equal to 0, so if the user asks for this method
	 * and a 0 is returned, then this horizontal axis still might not be drawn in the middle
	 * of the vertical axis. This is because this method does not look at whether or not
	 * the default horizontal axis location variable has been set to true or false as is done in the draw method.
	 * </p>
	 *
	 * @return Returns the y location variable originally set by the user.
	 */
	protected double getYLocation() {
		return this.yLocation;
	}

	/**
	 * <p>
	 * This method sets a user defined y location for this horizontal axis, so it is no longer
	 * drawn at the default location.
	 * </p>
	 *
	 * @param yLocation The new Y location for the horizontal axis
	 */
	protected void setYLocation(double yLocation) {
		this.yLocation = yLocation;
		// Any explicit location, including 0, turns off the midpoint default.
		this.defaultYLocation = false;
	}

	/**
	 * <p>
	 * This method puts the horizontal axis back to drawing in the middle of the vertical.
	 * </p>
	 */
	public void setDefaultYLocation() {
		this.defaultYLocation = true;
	}

	/**
	 * <p>
	 * This method returns true if the user wants the tic labels on the horizontal axis to drawn inside of
	 * the graph, or false if they are to be drawn either below or above the vertical axis.
	 * </p>
	 *
	 * @return Returns true if the tic labels are to be drawn on the inside top of the horizontal axis
	 */
	protected boolean getTicLabelsOnTop() {
		return this.ticLabelsOnTop;
	}

	/**
	 * <p>
	 * This method sets whether or not the tic labels should be drawn above or below the horizontal axis.
	 * If set to false, they are drawn below the axis, if set to true they are drawn above the axis.
	 * </p>
	 *
	 * @param b Whether or not to draw the tic labels on the inside, top of the horizontal axis
	 */
	protected void setTicLabelsOnTop(boolean b) {
		this.ticLabelsOnTop = b;
	}

	/**
	 * <p>
	 * This method sets the position of the x axis label
	 * </p>
	 *
	 * @param position The position of the x axis label
	 */
	protected void setXAxisLabelPosition(String position) {
		this.xAxisLabelPosition = position;
	}

	/**
	 * <p>
	 * This method gets the position of the x axis label
	 * </p>
	 *
	 * @return The position of the x axis label
	 */
	protected String getXAxisLabelPosition() {
		return this.xAxisLabelPosition;
	}

	/**
	 * <p>
	 * This method sets the position of the X Axis tic labels if the tic labels are positioned with respect to the X axis
	 * location
	 * </p>
	 *
	 * @param position The position of the tic labels
	 */
	protected void setTicLabelPosition(String position) {
		this.ticLabelPosition = position;
	}

	/**
	 * <p>
	 * This method gets the position of the X Axis tic labels if the tic labels are positioned with respect to the X axis
	 * location
	 * </p>
	 *
	 * @return The position of the tic labels
	 */
	protected String getTicLabelPosition() {
		return this.ticLabelPosition;
	}

	/**
	 * <p>
	 * Draws this horizontal axis on the given graphic object. This method draws minor and major
	 * tics (along with their labels if configured to do so), axis labels, and all associated arrowheads.
	 * </p>
	 *
	 * @param g Object on which the axis is to be drawn
	 * @see VerticalAxis#draw
	 */
	public void draw(Graphics g) {
		// Pre-generate useful objects
		final GraphPlotter gp = getPlotter();
		final Graphics2D g2 = (Graphics2D) g;
		final VerticalAxis yaxis = gp.getYAxis();

		// Find the location to draw the horizontal axis
		final double yLoc = defaultYLocation ? yaxis.getMidpoint() : yLocation;
		// Pixel row of the axis line. yLoc stays a data value because drawTic converts it again.
		final int axisY = yaxis.getDrawLocationFromValue(yLoc);

		// Is the user interested in viewing the grid lines?
		if (getShowGridLines()) {
			// Yes! Set the color to a semi-transparent gray
			g2.setColor(new Color(128, 128, 128, 128));

			// Draw the grid lines
			iterateMajorTics(new TicIterator() {
				public void run(double ticVal) {
					// Don't draw gridlines on the axis lines
					if (ticVal == yaxis.getXLocation() || ticVal == getMinimum() || ticVal == getMaximum()) return;

					// Draw a single vertical grid line
					int drawLoc = getDrawLocationFromValue(ticVal);
					g2.drawLine(drawLoc, yaxis.getDrawLocationFromValue(yaxis.getMinimum()), drawLoc, yaxis.getDrawLocationFromValue(yaxis.getMaximum()));
				}
			});
		}

		// Set the font for the label
		Font labelFont = null;
		// One-character labels get a bold italic small font. getLabel() must be non-null here and
		// in getMinDrawLocation.
		if (getLabel().length() < 2) {
			// Integer.parseInt throws NumberFormatException if the size resource is not a whole
			// number.
			labelFont = FontRegistry.getRegistry().getFont(GraphicsResources.getString("axisLabelFontName"), Font.BOLD | Font.ITALIC, Integer.parseInt(GraphicsResources.getString("axisSmallLabelFontSize")));
		} else {
			labelFont = FontRegistry.getRegistry().getFont(GraphicsResources.getString("axisLabelFontName"), GraphicsFont.StringToStyle(GraphicsResources.getString("axisLabelFontStyle")), Integer.parseInt(GraphicsResources.getString("axisLabelFontSize")));
		}
		g2.setFont(labelFont);

		g2.setColor(Color.BLACK);
		// Draw the two horizontal lines that bound the axes
		g2.drawLine(getDrawLocationFromValue(getMinimum()), yaxis.getDrawLocationFromValue(yaxis.getMinimum()), getDrawLocationFromValue(getMaximum()), yaxis.getDrawLocationFromValue(yaxis.getMinimum()));
		g2.drawLine(getDrawLocationFromValue(getMinimum()), yaxis.getDrawLocationFromValue(yaxis.getMaximum()), getDrawLocationFromValue(getMaximum()), yaxis.getDrawLocationFromValue(yaxis.getMaximum()));

		// Draw the axis label
		g2.setColor(Color.BLACK);
		// An empty label skips drawAxisLabel completely, including its rotations.
		if (!getLabel().equals(""))
			drawAxisLabel(g2);

		// Draw the horizontal axis between the minimum and maximum bounds in black
		g2.setColor(Color.BLACK);

		AxisArrows axisArrows = new AxisArrows(gp);

		// Drawn after the frame and label so the axis line and arrows sit on top of them.
		axisArrows.drawHorizontalAxis(g2, getDrawLocationFromValue(getMinimum()), axisY, getDrawLocationFromValue(getMaximum()), axisY);

		// First set the proper font: the configured one for a quadrant graph, bold otherwise
		Font labelFont1 = null;
		if (gp.getIsQuadrant()) {
			labelFont1 = FontRegistry.getRegistry().getFont(GraphicsResources.getString("labelFontName"), GraphicsFont.StringToStyle(GraphicsResources.getString("labelFontStyle")), Integer.parseInt(GraphicsResources.getString("labelFontSize")));
		} else
			labelFont1 = FontRegistry.getRegistry().getFont(GraphicsResources.getString("labelFontName"), Font.BOLD, 12f);
		g2.setFont(labelFont1);

		// Draw the major tics and their labels
		iterateMajorTics(new TicIterator() {
			public void run(double ticVal) {
				// Major tics are 10 px and labelled, minor tics are 4 px and unlabelled. Both use
				// labelFont1 set just above.
				drawTic(g2, yLoc, ticVal, 10, true);
			}
		});

		// Now draw the minor tics, but without the labels
		iterateMinorTics(new TicIterator() {
			public void run(double ticVal) {
				drawTic(g2, yLoc, ticVal, 4, false);
			}
		});
	}

	/**
	 * <p>
	 * Returns the pixel location for the left of the axis draw area. This is typically
	 * zero, but can be increased by the vertical axis label as well as the vertical axis tic labels.
	 * This method has been modified to accomodate a possible quadrant graph.
	 * </p>
	 *
	 * @return The left side of the horizontal axis
	 */
	protected int getMinDrawLocation() {

		final GraphPlotter gp = getPlotter();
		final VerticalAxis yAxis = gp.getYAxis();
		// Left inset in pixels. Only one label is counted: a Y-axis label on the left takes
		// precedence over an X-axis label on the left.
		int left = 0;

		// Add any applicable vertical axis label height to the calculation
		if (yAxis.getYAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_LEFT)) {
			if (!yAxis.getLabel().equals("")) {
				// The label is drawn rotated, so its text height becomes horizontal width. It is
				// scaled by plotter width/height plus a 3 px gap. Example: height 14, plotter
				// 600x400 gives ceil(14/400*600) = 21, plus 3 = 24.
				left += (int) Math.ceil(gp.getFontMetrics(gp.getFont()).getStringBounds(yAxis.getLabel(), gp.getGraphics()).getHeight() / gp.getHeight() * gp.getWidth()) + 3;
			}
		} else if (getXAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_LEFT)) {
			if (!getLabel().equals("")) {
				left += (int) Math.ceil(gp.getFontMetrics(gp.getFont()).getStringBounds(getLabel(), gp.getGraphics()).getHeight() / gp.getHeight() * gp.getWidth()) + 3;
			}
		}

		// Add any applicable vertical axis tic label width to the calculation
		if (yAxis.getXLocation() == getMinimum()) {

			if (!yAxis.getTicLabelsToRight()) {
				int origMax = 0;
				// Needs a positive major tic for the loop to end. Widths use Double.toString even
				// when tic labels are printed as integers, so the reserve can be wider than the
				// text.
				for (double ticVal = yAxis.getMinimum(); ticVal <= yAxis.getMaximum(); ticVal += yAxis.getMajorTic()) {
					int textWidth = (int) Math.ceil(gp.getFontMetrics(gp.getFont()).getStringBounds(Double.toString(ticVal), gp.getGraphics()).getWidth());
					if (textWidth > origMax) {
						origMax = textWidth;
					}
				}
				left += origMax;
			}
		}

		// On a quadrant graph the vertical axis tic labels go on the left unless they are set to the right
		if (!yAxis.getTicLabelsToRight() && getPlotter().getIsQuadrant()) {
			getPlotter().getYAxis().setTicLabelPosition(TIC_LABEL_LEFT);
		}

		// A fixed 6 px margin is always added, so the result is at least 6.
		return left + 6;
	}

	/**
	 * <p>
	 * Returns the pixel location for the right of the axis draw area. This is typically
	 * the width of the plotter, but can be decreased by the vertical axis label as well as
	 * the vertical axis tic labels. This method has been modified to accomodate a possible quadrant graph.
	 * </p>
	 *
	 * @return The right side of the horizontal axis
	 */
	protected int getMaxDrawLocation() {

		final GraphPlotter gp = getPlotter();
		// Right inset is subtracted from the plotter width. Unlike the left side, the label height
		// is not scaled by the aspect ratio.
		int right = gp.getWidth();

		// Subtract any applicable vertical axis label height from the calculation
		if (gp.getYAxis().getYAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_RIGHT)) {
			if (!gp.getYAxis().getLabel().equals("")) {
				right -= (int) gp.getFontMetrics(gp.getFont()).getStringBounds(gp.getYAxis().getLabel(), gp.getGraphics()).getHeight() + 3;
			}
			// An extra 20 px is reserved whenever a label is on the right, even if the label text
			// is empty.
			right -= 20;
		} else if (getXAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_RIGHT)) {
			if (!getLabel().equals("")) {
				right -= (int) gp.getFontMetrics(gp.getFont()).getStringBounds(getLabel(), gp.getGraphics()).getHeight() + 3;
			}
			right -= 20;
		} else {
			right -= 6;
		}

		// Subtract any applicable vertical axis tic label width from the calculation
		if (gp.getYAxis().getXLocation() == getMaximum()) {
			if (gp.getYAxis().getTicLabelsToRight()) {
				right -= gp.getFontMetrics(gp.getFont()).getHeight() + 6;
			}
		}

		// On a quadrant graph the vertical axis tic labels go on the right if they are set to the right
		if (gp.getYAxis().getTicLabelsToRight() && getPlotter().getIsQuadrant()) {
			getPlotter().getYAxis().setTicLabelPosition(TIC_LABEL_RIGHT);
		}

		return right;
	}

	/**
	 * <p>
	 * Returns the pixel draw location relative to the given X value on the current graph.
	 * </p>
	 *
	 * @param value An X value on the current graph
	 * @return The corresponding pixel location on the graph
	 */
	protected int getDrawLocationFromValue(double value) {
		// Linear map from value to pixel, truncated toward zero. Example: min draw 30, minimum 0,
		// range 10, length 500: value 4 maps to 30 + 200 = 230. Each call recomputes
		// getMinDrawLocation, including its font measuring and side effect.
		return getMinDrawLocation() + (int) (((value - getMinimum()) / getRange()) * getAxisLengthInPixels());
	}

	/**
	 * <p>
	 * Returns the X value on the current graph relative to the given pixel
	 * draw location.
	 * </p>
	 *
	 * @param pixel A pixel value on the current graph
	 * @return The corresponding X value on the graph
	 */
	protected double getValueFromDrawLocation(int pixel) {
		// Inverse of getDrawLocationFromValue, except that the truncation there is not undone.
		return getLengthInUnitsFromPixels(pixel - getMinDrawLocation()) + getMinimum();
	}

	/**
	 * <p>
	 * Draws the axis label below the axis, centered on the X axis. This method now allows the label to be drawn above
	 * the horizontal axis if specified to.
	 * This method has been modified to accomodate a possible quadrant graph.
	 * </p>
	 *
	 * @param g Object on which the label is to be drawn
	 * @see VerticalAxis#drawAxisLabel
	 **/
	private void drawAxisLabel(Graphics2D g) {

		// The clip bounds are the rotation centre for a long label on the right, so a clip must be
		// set on g for that case.
		Rectangle2D currentBounds = g.getClipBounds();
		FontMetrics fontMetrics = g.getFontMetrics();
		Rectangle2D stringBounds = fontMetrics.getStringBounds(getLabel(), g);
		int fontMetricsDescent = fontMetrics.getDescent();

		if (getXAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_BOTTOM)) {
			// In this branch y holds the horizontal position and x holds the baseline. drawString
			// is called as (y, x) to match.
			int y = getDrawLocationFromValue(getMidpoint()) - (int) stringBounds.getWidth() / 2;
			int x = getPlotter().getYAxis().getMaxDrawLocation() + 12;

			if (getTicLabelPosition().equalsIgnoreCase(TIC_LABEL_BOTTOM)) {
				// Tic labels at the bottom push the axis label down by its own height plus another
				// 12 px.
				x = getPlotter().getYAxis().getMaxDrawLocation() + 12 + (int) stringBounds.getHeight() + 12;
			}

			g.drawString(getLabel(), y, x);
		} else if (getXAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_RIGHT)) {
			int labelLength = (int) Math.ceil(g.getFontMetrics().getStringBounds(getLabel(), g).getHeight());
			if (getLabel().length() < 2) {
				int y = getMaxDrawLocation() / 2 + 20 + labelLength / 2 + 3;
				int x = getMaxDrawLocation() + 6;

				// Now test for if the X axis label is supposed to be on the right, with the Y axis label above
				if (getPlotter().getYAxis().getYAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_TOP)) {
					y = getMaxDrawLocation() / 2 + 20 + labelLength / 2 + 3;
					// A non-empty title moves the label down by the title font height less 2.
					// Otherwise it moves down 6 px.
					if (!getPlotter().getGraphTitle().equals("")) {
						// Calculate for the graph title
						int graphTitleLength = (int) getPlotter().getFontMetrics(GraphPlotter.GRAPH_TITLE_FONT).getStringBounds(getPlotter().getGraphTitle(), getPlotter().getGraphics()).getHeight();
						y += graphTitleLength - 2;
					} else {
						y += 6;
					}
				}

				if (getPlotter().getYAxis().getTicLabelPosition().equalsIgnoreCase(TIC_LABEL_RIGHT)) {
					x = getMaxDrawLocation() + 12 + (int) stringBounds.getHeight();
				}

				g.drawString(getLabel(), x, y);
			} else {
				// First create the rotation
				double xPos = currentBounds.getWidth() / 2;
				double yPos = currentBounds.getHeight() / 2;
				AffineTransform changedTransform = new AffineTransform();
				// Rotates 90 degrees about the clip centre. The reverse rotation below must use
				// the same centre, or every later drawing on g stays transformed.
				changedTransform.setToRotation(Math.PI / 2, xPos, yPos);
				g.transform(changedTransform);
				// Now draw the label
				int y = getDrawLocationFromValue(getMidpoint()) - 40;
				int x = getMinDrawLocation() + 3;
				// getYLocation returns the stored value even while the midpoint default is active.
				if (getYLocation() == getMinimum() && getPlotter().getYAxis().getTicLabelPosition().equalsIgnoreCase(TIC_LABEL_LEFT)) {
					x = getMinDrawLocation() - 12;
				}
				// Drawn in rotated coordinates, so the arguments are passed in (y, x) order.
				g.drawString(getLabel(), y, x);
				// Now undo the rotation of the labels
				changedTransform.setToRotation(-Math.PI / 2, xPos, yPos);
				g.transform(changedTransform);
			}
		} else if (getXAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_TOP)) {
			int labelLength = (int) Math.ceil(g.getFontMetrics().getStringBounds(getLabel(), g).getWidth());
			int x = getMaxDrawLocation() / 2 - 3 - fontMetricsDescent - 20;
			if (getLabel().length() < 2) {
				// A one-character label is placed right of the centre by its own width plus 3 px.
				x = (getMaxDrawLocation() / 2) + labelLength + 3;
			}
			int y = getPlotter().getYAxis().getMinDrawLocation() - 3 - g.getFontMetrics().getDescent();
			if (getTicLabelPosition().equalsIgnoreCase(TIC_LABEL_TOP)) {
				// Tic labels on top move the label up by its full height instead of only the font
				// descent.
				y = getPlotter().getYAxis().getMinDrawLocation() - 3 - (int) stringBounds.getHeight();
			}

			g.drawString(getLabel(), x, y);
		} else if (getXAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_LEFT)) {
			// Draw the label on the left of the axis
			// Rotate the label if there are more than two characters
			int labelLength = (int) Math.ceil(g.getFontMetrics().getStringBounds(getLabel(), g).getWidth());
			if (getLabel().length() < 2) {
				int x = getMinDrawLocation() - 3 - (int) stringBounds.getWidth();
				int y = getDrawLocationFromValue(getMidpoint()) + 20;
				if (!getPlotter().getYAxis().getYAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_TOP))
					y = getDrawLocationFromValue(getMidpoint()) + 3;

				if (getPlotter().getYAxis().getTicLabelPosition().equalsIgnoreCase(TIC_LABEL_LEFT)) {
					x = getMinDrawLocation() - 3 - (int) stringBounds.getWidth() - getPlotter().getFontMetrics(getPlotter().getFont()).getHeight();
				}
				g.drawString(getLabel(), x, y);
			} else {
				// First create the rotation
				AffineTransform changedTransform = new AffineTransform();
				// Rotates -90 degrees about half of each axis's max draw location. The undo at the
				// end must use the same centre, and computing it calls getMaxDrawLocation, which
				// has a side effect.
				changedTransform.setToRotation(-(Math.PI / 2), getMaxDrawLocation() / 2, getPlotter().getYAxis().getMaxDrawLocation() / 2);
				g.transform(changedTransform);

				int x = getMinDrawLocation() - 3;
				if (getPlotter().getIsQuadrant()) {
					x = getMinDrawLocation();
				}
				int y = getAxisLengthInPixels() / 2 - 12 - labelLength / 2;
				// Test if the labels are actually supposed to be ABOVE the axis
				if (!getPlotter().getYAxis().getYAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_TOP)) {
					y = (getAxisLengthInPixels() / 2) - (labelLength / 2) - 6;
					if (getPlotter().getIsQuadrant()) {
						x = getMinDrawLocation() - 12;
					} else {
						x = getMinDrawLocation() - 6;
					}
				}

				if (getPlotter().getYAxis().getTicLabelPosition().equalsIgnoreCase(TIC_LABEL_LEFT)) {
					// Y axis tic labels on the left push the rotated label further out by one
					// plotter font height.
					x = getMinDrawLocation() - 6 - (int) stringBounds.getHeight() - getPlotter().getFontMetrics(getPlotter().getFont()).getHeight();
				}

				// Drawn in rotated coordinates, so the arguments are passed in (y, x) order.
				g.drawString(getLabel(), y, x);
				// Now undo the rotation of the labels
				changedTransform.setToRotation(Math.PI / 2, getMaxDrawLocation() / 2, getPlotter().getYAxis().getMaxDrawLocation() / 2);
				g.transform(changedTransform);
			}
		}
	}

	/**
	 * <p>
	 * This method draws horizontal "tic" marks at the given yVal and xVal of length "len"
	 * on the given graphics object. The "showLabel" parameter indicates whether a numerical
	 * label should be drawn beneath the tic mark.
	 * This method has been modified to accomodate a possible quadrant graph.
	 * </p>
	 *
	 * @param g          - the graphics object to draw on
	 * @param yVal       Y value at which to draw tic mark
	 * @param xVal       X value at which to draw tic mark
	 * @param len        The length of the line to be drawn
	 * @param showNumber Whether the number should be drawn on the axis
	 * @see VerticalAxis#drawTic
	 **/
	private void drawTic(Graphics g, double yVal, double xVal, int len, boolean showNumber) {

		String numberText = null;
		String mainAxisText = null;

		// First get the proper values
		final int xlocation = getDrawLocationFromValue(xVal);
		// yVal is a data value, so it is converted with the vertical axis mapping.
		final int ylocation = getPlotter().getYAxis().getDrawLocationFromValue(yVal);

		// Draw the tic mark; on the bottom bounding line only the upper half is drawn
		if (GraphicsResources.getString("showTicLines").equalsIgnoreCase("true")) {
			if (yVal == getPlotter().getYAxis().getMinimum()) {
				g.drawLine(xlocation, ylocation - len / 2, xlocation, ylocation);
			} else {
				g.drawLine(xlocation, ylocation - len / 2, xlocation, ylocation + len / 2);
			}
		} else {
			// With tic lines hidden, len 0 lets the label sit 3 px from the axis with no tic gap.
			len = 0;
		}

		// Draw the numerical label below the tic mark if applicable
		if (showNumber) {
			// Show the number as an integer if configured to do so - otherwise the decimal gets quite large
			if (GraphicsResources.getString("ticLabelsInteger").equalsIgnoreCase("true")) {
				// intValue truncates toward zero: 2.7 gives "2" and -2.7 gives "-2". mainAxisText
				// is formatted the same way, so the comparisons below compare like with like.
				Double num = new Double(xVal);
				int xIntVal = num.intValue();
				numberText = Integer.toString(xIntVal);
				Double mainNum = new Double(getPlotter().getYAxis().getXLocation());
				int mainIntVal = mainNum.intValue();
				mainAxisText = Integer.toString(mainIntVal);

			} else {
				numberText = Double.toString(xVal);
				mainAxisText = Double.toString(getPlotter().getYAxis().getXLocation());
			}

			// Get the font metrics to center the number
			final int height = g.getFontMetrics().getAscent();
			Rectangle2D rec = g.getFontMetrics().getStringBounds(numberText, g);
			int xloc = xlocation - ((int) rec.getWidth() / 2);
			// Above the axis the baseline sits len/2 + 3 above it. Below, the ascent is added so
			// the text top clears the tic. Example: len 10, ascent 12 gives a baseline 20 px
			// below.
			int yloc = ticLabelsOnTop ? ylocation - len / 2 - 3 : ylocation + len / 2 + height + 3;

			// Labels are clamped to stay 3 px inside the draw area. The lower bound is checked
			// first.
			int minValue = getMinDrawLocation() + 3;
			int maxValue = getMaxDrawLocation() - (int) rec.getWidth() - 3;
			if (xloc < minValue) {
				xloc = minValue;
			} else if (xloc > maxValue) {
				xloc = maxValue;
			}

			// See if the tic label at the vertical axis location should be drawn
			if (GraphicsResources.getString("showTicLabelZero").equalsIgnoreCase("false")) {
				// Test if the user has asked to display the whole tic labels
				if (!getShowTicLabels()) {
					// Only the label at the vertical axis location is drawn
					if (numberText.equals(mainAxisText)) {
						g.drawString(numberText, xloc, yloc);
					}
				} else {
					if (getPlotter().getIsQuadrant()) {
						g.drawString(numberText, xloc, yloc);
					} else {
						if (!numberText.equals(mainAxisText)) {
							g.drawString(numberText, xloc, yloc);
						}
					}
				}
			} else {
				g.drawString(numberText, xloc, yloc);
			}
		}
	}
}
