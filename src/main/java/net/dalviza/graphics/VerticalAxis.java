/*
 * Draws the vertical axis of a graph plotter and maps y values to pixel rows and back, with larger
 * values placed higher on screen. draw() puts the axis line at the x value given to setXLocation,
 * or by default at the horizontal axis midpoint. It then draws grid lines, the left and right
 * border lines, the axis label, and the major and minor tics. The row range comes from
 * getMinDrawLocation and getMaxDrawLocation, which reserve room for the title, the axis labels and
 * the x-axis tic labels by measuring strings with the plotter's font metrics. In quadrant mode,
 * those two methods also set the horizontal axis's tic-label position each time they run.
 */
package net.dalviza.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import net.dalviza.client.utilities.ui.FontRegistry;

/**
 * Represents a vertical axis of a graph plotter.
 */
public class VerticalAxis extends Axis
{

	/**
	 * X value where the axis line is drawn; it is used only while defaultXLocation is false.
	 */
	private double xLocation;
	/**
	 * While true, draw() uses the horizontal axis midpoint instead of xLocation.
	 */
	private boolean defaultXLocation = true;

	/**
	 * When true, tic labels start 3 pixels right of the tic end; otherwise they end 3 pixels left
	 * of it.
	 */
	private boolean ticLabelsToRight = false;
	/**
	 * Compared case-insensitively with the AXIS_LABEL_POS_* strings; a value matching none of them
	 * means drawAxisLabel draws nothing.
	 */
	private String yAxisLabelPosition = AXIS_LABEL_POS_TOP;
	/**
	 * Only a match with TIC_LABEL_LEFT or TIC_LABEL_RIGHT moves the axis label further out; the
	 * default single space matches neither.
	 */
	private String ticLabelPosition = " ";
	/**
	 * The axis-label and tic-label keyword sets hold the same four words, so one input string can
	 * match in either set.
	 */
	private static String AXIS_LABEL_POS_LEFT = "left";
	private static String AXIS_LABEL_POS_RIGHT = "right";
	private static String AXIS_LABEL_POS_TOP = "top";
	private static String AXIS_LABEL_POS_BOTTOM = "bottom";
	private static String TIC_LABEL_RIGHT = "right";
	private static String TIC_LABEL_LEFT = "left";
	private static String TIC_LABEL_TOP = "top";
	private static String TIC_LABEL_BOTTOM = "bottom";

	protected double getXLocation()
	{
		return xLocation;
	}

	/**
	 * Giving an explicit location turns off the midpoint default.
	 */
	protected void setXLocation(double xLocation)
	{
		this.xLocation = xLocation;
		defaultXLocation = false;
	}

	/**
	 * The stored xLocation is kept but ignored until setXLocation is called again.
	 */
	public void setDefaultXLocation()
	{
		defaultXLocation = true;
	}

	protected boolean getTicLabelsToRight()
	{
		return ticLabelsToRight;
	}

	protected void setTicLabelsToRight(boolean ticLabelsToRight)
	{
		this.ticLabelsToRight = ticLabelsToRight;
	}

	protected void setYAxisLabelPosition(String yAxisLabelPosition)
	{
		this.yAxisLabelPosition = yAxisLabelPosition;
	}

	protected String getYAxisLabelPosition()
	{
		return yAxisLabelPosition;
	}

	protected void setTicLabelPosition(String ticLabelPosition)
	{
		this.ticLabelPosition = ticLabelPosition;
	}

	protected String getTicLabelPosition()
	{
		return ticLabelPosition;
	}

	/**
	 * Creates a vertical axis for the specified plotter.
	 * @param plotter the graph plotter
	 */
	public VerticalAxis(GraphPlotter plotter)
	{
		super(plotter);
	}

	/**
	 * Draws the vertical axis.
	 * @param graphics the graphics context
	 */
	public void draw(final Graphics graphics)
	{
		final GraphPlotter plotter = getPlotter();
		final Graphics2D g2d = (Graphics2D) graphics;
		final HorizontalAxis xAxis = plotter.getXAxis();
		final double xLoc = defaultXLocation ? xAxis.getMidpoint() : xLocation;

		// One pixel column shared by the arrows and every tic, so all of them line up on the same
		// x.
		final int drawLocationFromValue = xAxis.getDrawLocationFromValue(xLoc);
		g2d.setColor(Color.BLACK);
		// The minimum value maps to the larger pixel row, so the arrow line runs from the bottom
		// of the axis span to its top.
		new AxisArrows(plotter).drawVerticalAxis(g2d, drawLocationFromValue,
				getDrawLocationFromValue(getMinimum()), drawLocationFromValue, getDrawLocationFromValue(getMaximum()));
		if (this.getShowGridLines())
		{
			g2d.setColor(new Color(128, 128, 128, 128));
			// vertical axis grid lines
			iterateMajorTics(new Axis.TicIterator()
			{
				public void run(double value)
				{
					// No grid line is drawn where the horizontal axis crosses or at either end of
					// the range, so those rows show only the axis or border lines.
					if (value == xAxis.getYLocation() || value == getMinimum() || value == getMaximum())
					{
						return;
					}
					int y = getDrawLocationFromValue(value);
					g2d.drawLine(xAxis.getDrawLocationFromValue(xAxis.getMinimum()), y,
								 xAxis.getDrawLocationFromValue(xAxis.getMaximum()), y);
				}
			});
		}

		g2d.setColor(Color.BLACK);
		
		Font font = null;
		
		// Labels shorter than two characters, including the empty label, get the small bold italic
		// font and are drawn upright. Longer labels are drawn rotated. Integer.parseInt throws
		// NumberFormatException if a size resource is not a whole number.
		if (getLabel().length() < 2)
		{
			font = (FontRegistry.getRegistry()).getFont(
					GraphicsResources.getString("axisLabelFontName"),
	                java.awt.Font.BOLD | java.awt.Font.ITALIC, Integer.parseInt(GraphicsResources.getString("axisSmallLabelFontSize")));
		}
		else
		{
			font = (FontRegistry.getRegistry()).getFont(
					GraphicsResources.getString("axisLabelFontName"),
					GraphicsFont.StringToStyle(
							GraphicsResources.getString("axisLabelFontStyle")),
					Integer.parseInt(GraphicsResources.getString("axisLabelFontSize")));
		}

		g2d.setFont(font);

		// Border lines at the horizontal axis's minimum and maximum columns span the full y range.
		g2d.drawLine(
				xAxis.getDrawLocationFromValue(xAxis.getMinimum()),
				getDrawLocationFromValue(getMinimum()),
				xAxis.getDrawLocationFromValue(xAxis.getMinimum()),
				getDrawLocationFromValue(getMaximum()));
		g2d.drawLine(
				xAxis.getDrawLocationFromValue(xAxis.getMaximum()),
				getDrawLocationFromValue(getMinimum()),
				xAxis.getDrawLocationFromValue(xAxis.getMaximum()),
				getDrawLocationFromValue(getMaximum()));

		if (!getLabel().equals(""))
			this.drawAxisLabel(g2d);

		// Quadrant mode uses the tic-label font from resources; otherwise the font is bold 12
		// point.
		if (plotter.getIsQuadrant())
		{

			font = (FontRegistry.getRegistry()).getFont(
					GraphicsResources.getString("labelFontName"),
					GraphicsFont.StringToStyle(
							GraphicsResources.getString("labelFontStyle")),
					Integer.parseInt(GraphicsResources.getString("labelFontSize")));
		}
		else
		{
			font = (FontRegistry.getRegistry()).getFont(
					GraphicsResources.getString("labelFontName"),
					Font.BOLD, 12.0F);
		}

		g2d.setFont(font);
		// draw major tics
		iterateMajorTics(new Axis.TicIterator() {
			public void run(double value)
			{
				drawTic(
                    g2d,
                    xLoc,
                    value,
					10, true);
			}
		});

		// draw minor tics
		iterateMinorTics(new Axis.TicIterator()
		{
			public void run(double value)
			{
				drawTic(
						g2d,
						xLoc,
						value,
						4, false);
			}
		});
	}

	/**
	 * Example: with min draw location 20, axis length 200 and a range from 0 to 10, value 2.5
	 * gives 20 + 200 - (int)(0.25 * 200) = 170. The minimum maps to 220 and the maximum to 20. The
	 * cast truncates toward zero.
	 */
	protected int getDrawLocationFromValue(double value)
	{
		int minDrawLocation = getMinDrawLocation();
		int axisLengthInPixels = getAxisLengthInPixels();
		return minDrawLocation + axisLengthInPixels -
		    (int) (((value - getMinimum()) / getRange()) * axisLengthInPixels);
	}

	/**
	 * Inverse of getDrawLocationFromValue: the pixel distance up from the bottom of the span is
	 * turned into units and then offset by the minimum. Example: with the values above, row 170 is
	 * 50 pixels up.
	 */
	protected double getValueFromDrawLocation(int drawLocation)
	{
		return getLengthInUnitsFromPixels(getAxisLengthInPixels() - (drawLocation - getMinDrawLocation())) + getMinimum();
	}

	/**
	 * Starts at the plotter height and subtracts the space needed below the plot.
	 * getMaxDrawLocation runs once for every tic label, so any side effect below repeats each
	 * time.
	 */
	protected int getMaxDrawLocation()
	{
		GraphPlotter plotter = getPlotter();
		int maxLocation = 0;
		HorizontalAxis xAxis = plotter.getXAxis();
		int plotterHeight = plotter.getHeight();

		maxLocation = plotterHeight;
		// The x-axis label is checked first; the y-axis label reserves bottom space only when the
		// x-axis label is not at the bottom.
		if (plotter.getXAxis().getXAxisLabelPosition().equalsIgnoreCase(
				AXIS_LABEL_POS_BOTTOM))
		{
			if (!xAxis.getLabel().equals(""))
				maxLocation -= (int) plotter.getFontMetrics(plotter.getFont())
						.getStringBounds(xAxis.getLabel(), plotter.getGraphics())
						.getHeight();
		}
		else if (getYAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_BOTTOM))
		{
			if (!getLabel().equals(""))
				maxLocation -= (int) plotter.getFontMetrics(plotter.getFont())
						.getStringBounds(getLabel(), plotter.getGraphics()).getHeight();
		}

		// Reserves room for x-axis tic labels that hang below an axis placed at the y minimum.
		// Example: a font height of 15 reserves 15 + 6 + 10 = 31 pixels.
		if (xAxis.getYLocation() == this.getMinimum() && !xAxis.getTicLabelsOnTop())
		{
			maxLocation -= plotter.getFontMetrics(plotter.getFont()).getHeight() + 6 + 10;
		}

		// In quadrant mode, setting the horizontal axis's tic-label position here is what
		// drawAxisLabel later reads when it places a bottom label.
		if(!xAxis.getTicLabelsOnTop())
		{
			if(this.getPlotter().getIsQuadrant()) {
						this.getPlotter().getXAxis().setTicLabelPosition(TIC_LABEL_BOTTOM);
			}
		}
		maxLocation -= 6;  // a few vertical pixels around the x-axis labels

		return maxLocation;
	}

	/**
	 * Adds up the top space: the title height, then an axis label, then x-axis tic labels, then a
	 * 20-pixel margin.
	 */
	protected int getMinDrawLocation()
	{
		int minLocation = 0;
		GraphPlotter plotter = getPlotter();
		if (!plotter.getGraphTitle().equals(""))
			minLocation = (int) plotter.getFontMetrics(GraphPlotter.GRAPH_TITLE_FONT)
					.getStringBounds(plotter.getGraphTitle(), plotter.getGraphics()).getHeight();;
		if (plotter.getXAxis().getXAxisLabelPosition().equalsIgnoreCase(
				AXIS_LABEL_POS_TOP))
		{
			// The label height is scaled by width over height. Example: a height of 16 on a
			// 600x400 plotter gives ceil(16 / 400 * 600) + 3 = 27.
			if (!plotter.getXAxis().getLabel().equals(""))
				minLocation += (int) Math
						.ceil(((plotter.getFontMetrics(plotter.getFont()).getStringBounds(
								plotter.getXAxis().getLabel(), plotter.getGraphics())
								.getHeight() / plotter.getHeight()) * plotter.getWidth())) + 3; // 3 extra vertical pixels in the graph
		}
		else if (getYAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_TOP))
		{
			if (!getLabel().equals(""))
				minLocation += (int) Math.ceil(((plotter.getFontMetrics(plotter.getFont()).
						getStringBounds(getLabel(), plotter.getGraphics()).getHeight() /
								plotter.getHeight()) * plotter.getWidth())) + 3;
		}

		// adjust minLocation if x axis is at the min y location and the tic labels
		// are on top
		if (plotter.getXAxis().getYLocation() == this.getMinimum() &&
				plotter.getXAxis().getTicLabelsOnTop())
		{
			// need to determine the max x axis tic label width
			// so that this axis doesn't draw on top of it
			double x = plotter.getXAxis().getMinimum();
			// Measures each major-tic value written by Double.toString from the x minimum to the
			// maximum and keeps the widest. The loop ends only if getMajorTic() is positive.
			int maxWidth = 0;
			int currentWidth = 0;
			while (x <= plotter.getXAxis().getMaximum())
			{
				if ((currentWidth = (int) Math
						.ceil(plotter.getFontMetrics(plotter.getFont())
								.getStringBounds(Double.toString(x),
								plotter.getGraphics()).getWidth())) > maxWidth)
				{
					maxWidth = currentWidth;
				}
				x += plotter.getXAxis().getMajorTic();
			}
			minLocation += maxWidth + 6;
		}
		// Quadrant-mode counterpart of the bottom setting in getMaxDrawLocation.
		if (plotter.getXAxis().getTicLabelsOnTop()){
			if(this.getPlotter().getIsQuadrant()) {
					this.getPlotter().getXAxis().setTicLabelPosition(TIC_LABEL_TOP);
			}
		}

		minLocation += 20; // top margin
		return minLocation;
	}

	/**
	 * Chooses placement from yAxisLabelPosition. Left and right labels of two or more characters
	 * are drawn in a frame rotated about half of each axis's max draw location.
	 */
	private void drawAxisLabel(Graphics2D g2d)
	{
		Rectangle2D r = g2d.getFontMetrics().getStringBounds(getLabel(), g2d);

		if (this.getYAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_LEFT))
		{
			if (this.getLabel().length() < 2)
			{
				// keep the label clear of the tic labels when they are on the left
				int x = getPlotter().getXAxis().getMinDrawLocation() - 3 - (int) r.getWidth();
				int y = getDrawLocationFromValue(this.getMidpoint());
				if (this.getTicLabelPosition().equalsIgnoreCase(TIC_LABEL_LEFT))
				{
					x = getPlotter().getXAxis().getMinDrawLocation() - 12 - (int) r.getWidth() - 3;
				}
				g2d.drawString(this.getLabel(), x, y);
			}
			else
			{
				AffineTransform orig = new AffineTransform();
				// Rotates -90 degrees so the text reads bottom to top. The matching +90 rotation
				// about the same point afterwards brings the transform back, so the fonts and
				// lines drawn later are not rotated.
				orig.setToRotation(Math.PI / -2, getPlotter().getXAxis().getMaxDrawLocation() / 2, getMaxDrawLocation() / 2);
				g2d.transform(orig);
				int w = (int) Math
						.ceil(g2d.getFontMetrics().getStringBounds(getLabel(), g2d).getWidth());
				int x = getPlotter().getXAxis().getMinDrawLocation() - 6;
				int y;
				// Need special formatting to accommodate graph labels 
				if(this.getPlotter().getIsQuadrant()) {
						x = this.getPlotter().getXAxis().getMinDrawLocation();
				}
				// Centres the text along the axis: half the axis length minus half the text width.
				y = getAxisLengthInPixels() / 2 - (w / 2);
				
				if (!this.getPlotter().getXAxis().getXAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_TOP))
				{
					 y = getAxisLengthInPixels() / 2 - (w / 2) + 12;

					if(!this.getPlotter().getIsQuadrant())
							x = getPlotter().getXAxis().getMinDrawLocation() - 12;
					if (this.getTicLabelPosition().equalsIgnoreCase(TIC_LABEL_LEFT))
					{
						x = getPlotter().getXAxis().getMinDrawLocation() + 3 -
								(int) r.getHeight() - 20;
					}
				}
				else if (this.getTicLabelPosition().equalsIgnoreCase(TIC_LABEL_LEFT))
				{
					x = getPlotter().getXAxis().getMinDrawLocation() - 12 - (int) r.getHeight();
				}
				// The arguments are swapped on purpose. In the rotated frame, the first coordinate
				// runs along the axis, so the along-axis value y goes first and the offset x goes
				// second.
				g2d.drawString(this.getLabel(), y, x);
				orig.setToRotation(Math.PI / 2, getPlotter().getXAxis().getMaxDrawLocation() / 2, getMaxDrawLocation() / 2);
				g2d.transform(orig);
			}
		}
		else if (this.getYAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_TOP))
		{
			int h = (int) Math
					.ceil(g2d.getFontMetrics().getStringBounds(getLabel(), g2d).getHeight());
			int w = (int) Math
					.ceil(g2d.getFontMetrics().getStringBounds(getLabel(), g2d).getWidth());
			// The text is centred on half of the horizontal axis's max draw location, and placed
			// half a line above the top of the span, or a full line plus 6 pixels higher when
			// x-axis tic labels are on top.
			int x = (getPlotter().getXAxis().getMaxDrawLocation()) / 2 + 3 - (w / 2);
			int y = (getMinDrawLocation()) - h / 2;
			if (this.getPlotter().getXAxis().getTicLabelPosition().equalsIgnoreCase(TIC_LABEL_TOP))
			{
				y = getMinDrawLocation() - 6 - (int) r.getHeight();
			}
			g2d.drawString(this.getLabel(), x, y);
		}
		else if (this.getYAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_RIGHT))
		{
			int h = (int) Math
					.ceil(g2d.getFontMetrics().getStringBounds(getLabel(), g2d).getHeight());
			if (this.getLabel().length() < 2)
			{
				int x, y;
				// Short right-side labels stay upright, 6 pixels past the right end of the
				// horizontal axis, and 12 pixels plus the label width further out when tic labels
				// are on the right.
				y = (getMaxDrawLocation()) / 2 + 40 - h / 2;
				x = getPlotter().getXAxis().getMaxDrawLocation() + 6;
				if (!this.getPlotter().getXAxis().getXAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_TOP))
				{
					y = (getMaxDrawLocation()) / 2 + 40 - h;
				}
				if (this.getTicLabelPosition().equalsIgnoreCase(TIC_LABEL_RIGHT))
					x = getPlotter().getXAxis().getMaxDrawLocation() + 12 + (int) r.getWidth();
				g2d.drawString(this.getLabel(), x, y);
			}
			else
			{
				double x = getPlotter().getXAxis().getMaxDrawLocation() / 2;
				double y = getMaxDrawLocation() / 2;
				AffineTransform orig = new AffineTransform();
				// Rotates +90 degrees so the text reads top to bottom; the -90 rotation after
				// drawString undoes it.
				orig.setToRotation(Math.PI / 2, x, y);
				g2d.transform(orig);
				int w = (int) Math
						.ceil(g2d.getFontMetrics().getStringBounds(getLabel(), g2d).getWidth());
				int labelX = getDrawLocationFromValue(this.getMidpoint()) - w / 2 - 12;
				int labelY = getPlotter().getXAxis().getMinDrawLocation() - 20;
				// Need special formatting to accommodate graph labels 
				if(this.getPlotter().getIsQuadrant())
						labelY = getPlotter().getXAxis().getMinDrawLocation() - 20 - (2 * (int) r.getHeight());
				if (!this.getPlotter().getXAxis().getXAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_TOP))
				{
					labelX = getDrawLocationFromValue(this.getMidpoint()) - (w / 2);
					labelY = getPlotter().getXAxis().getMinDrawLocation() - 12 - 20 -
							(int) r.getHeight();
					if (this.getTicLabelPosition().equalsIgnoreCase(TIC_LABEL_RIGHT))
						labelY = getPlotter().getXAxis().getMinDrawLocation() - 6 - 20;
				}
				else if (this.getTicLabelPosition().equalsIgnoreCase(TIC_LABEL_RIGHT))
				{
					labelY = getPlotter().getXAxis().getMinDrawLocation() - 6 - 20;
				}
				g2d.drawString(this.getLabel(), labelX, labelY);
				orig.setToRotation(Math.PI / -2, x, y);
				g2d.transform(orig);
			}
		}
		else if (this.getYAxisLabelPosition().equalsIgnoreCase(AXIS_LABEL_POS_BOTTOM))
		{
			int w = (int) Math
					.ceil(g2d.getFontMetrics().getStringBounds(getLabel(), g2d).getWidth());
			int x = (getPlotter().getXAxis().getMaxDrawLocation()) / 2 + 12 - w / 2;
			// Adding the descent keeps letters with descenders inside the reserved bottom space.
			// When x-axis tic labels are at the bottom, the label drops below them instead.
			int y = getMaxDrawLocation() + 12 + g2d.getFontMetrics().getDescent();
			if (this.getPlotter().getXAxis().getTicLabelPosition().equalsIgnoreCase(TIC_LABEL_BOTTOM))
			{
				y = getMaxDrawLocation() + 12 + (int) r.getHeight() + 5;
			}
			g2d.drawString(this.getLabel(), x, y);
		}
	}

	private void drawTic(Graphics graphics, double xValue, double value,
			int ticLength, boolean drawLabel)
	{
		int drawLocation = getDrawLocationFromValue(value);
		int xDrawLocation = getPlotter().getXAxis()
				.getDrawLocationFromValue(xValue);

		if (GraphicsResources.getString("showTicLines")
				.equalsIgnoreCase("true"))
		{
			// When the axis sits at the x minimum, the tic extends only to the right, from the
			// left border line.
			if (xValue == getPlotter().getXAxis().getMinimum())
			{
				graphics.drawLine(xDrawLocation, drawLocation, xDrawLocation +
						(int) (ticLength / 2), drawLocation);
			}
			else
			{
				graphics.drawLine(xDrawLocation - (int) (ticLength / 2),
						drawLocation, xDrawLocation + (int) (ticLength / 2),
						drawLocation);
			}
		}
		else
		{
			// A zero length means the label offsets below leave no gap for a tic that was not
			// drawn.
			ticLength = 0;
		}
		if (drawLabel)
		{
			String valueAsString = null;
			String yLocation = null;
			if (GraphicsResources.getString("ticLabelsInteger")
					.equalsIgnoreCase("true"))
			{
				// Both the value and the x-axis y location are truncated the same way, so the
				// string comparisons below match on whole numbers. Example: 0.7 and 0.2 both
				// become "0".
				valueAsString = Integer.toString((int) value);
				yLocation = Integer.toString((int) getPlotter().getXAxis()
						.getYLocation());
			}
			else
			{
				valueAsString = Double.toString(value);
				yLocation = Double.toString(getPlotter().getXAxis()
						.getYLocation());
			}
			Rectangle2D r = graphics.getFontMetrics().getStringBounds(valueAsString, graphics);
			int x = 0;
			if (this.ticLabelsToRight)
			{
				x = xDrawLocation + (int) (ticLength / 2) + 3;
			}
			else
			{
				x = xDrawLocation;
				if (xValue != getPlotter().getXAxis().getMinimum())
				{
					x -= (int) ((ticLength / 2));
				}
				x -= 3;
				x -= (int) r.getWidth();
			}
			// Places the baseline half a label height below the tic row, then clamps it so the
			// label's ascent and descent stay inside the axis span.
			int y = drawLocation + (int) r.getHeight() / 2;
			int minY = this.getMinDrawLocation() + graphics.getFontMetrics().getAscent();
			int maxY = this.getMaxDrawLocation() - graphics.getFontMetrics().getDescent();
			if (y < minY)
				y = minY;
			if (y > maxY)
				y = maxY;
			// With showTicLabelZero false, hidden tic labels still show the value where the x-axis
			// crosses. Quadrant mode shows every label. Otherwise every label except the crossing
			// one is shown.
			if (GraphicsResources.getString("showTicLabelZero")
					.equalsIgnoreCase("false"))
			{
				if (!getShowTicLabels())
				{
					if (valueAsString.equals(yLocation))
					{
						graphics.drawString(valueAsString, x, y);
					}
				}
				else if(this.getPlotter().getIsQuadrant())
						graphics.drawString(valueAsString, x, y);
				else
				{
					if (!valueAsString.equals(yLocation))
					{
						graphics.drawString(valueAsString, x, y);
					}
				}
			}
			else
			{
				graphics.drawString(valueAsString, x, y);
			}
		}
	}
}
