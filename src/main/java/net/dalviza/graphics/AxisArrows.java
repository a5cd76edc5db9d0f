/*
 * Draws an axis line with arrowheads at its ends. Four triangles are built once, each with a
 * corner at the origin, and each draw call temporarily translates the Graphics2D so that a
 * triangle's tip lands one pixel inside a line end. In the plotter's quadrant mode, some
 * arrowheads are left out according to getQuadrantType.
 */
package net.dalviza.graphics;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

/**
 * This class represents arrows that will be placed at the end of the
 * axes!
 */
public class AxisArrows {
    /**
     * Endpoints from the latest draw call of either kind, overwritten on every call.
     */
    protected int x0;
    protected int y0;
    protected int x1;
    protected int y1;

    private GraphPlotter plotter;
    private GeneralPath eastArrow;
    private GeneralPath westArrow;
    private GeneralPath northArrow;
    private GeneralPath southArrow;

    /**
     * Initialize the Arrows
     *
     * @param plotter the GraphPlotter that owns this AxisArrows
     */
    public AxisArrows(GraphPlotter plotter) {
        this.plotter = plotter;
        eastArrow = createEastArrow();
        westArrow = createWestArrow();
        northArrow = createNorthArrow();
        southArrow = createSouthArrow();
    }

    protected void drawVerticalAxis(Graphics2D graphics, int x0, int y0, int x1, int y1) {

    this.x0 = x0;
    this.y0 = y0;
    this.x1 = x1;
    this.y1 = y1;

        // The line is drawn before anti-aliasing is switched on, so only the arrowheads are
        // smoothed, and the hint stays set on the caller's graphics afterwards.
        graphics.drawLine(x0, y0, x1, y1);
        // Enable anti-aliasing
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        if(!plotter.getIsQuadrant() || (plotter.getQuadrantType() != 3 && plotter.getQuadrantType() != 4) ) {
            // The north tip sits at (3,-10) in its path, so translating by (x1-3, y1+11) puts it
            // at (x1, y1+1) with the base at y1+11; the opposite translate restores the transform
            // for later drawing.
            graphics.translate(x1 - 3, y1 + 11);
            graphics.draw(northArrow);
            graphics.fill(northArrow);
            graphics.translate(-x1 + 3, -y1 - 11);
        }

        // In quadrant mode the south arrow at x0,y0 is drawn only for types other than 1 and 2,
        // and the north arrow only for types other than 3 and 4.
        if(!plotter.getIsQuadrant() || (plotter.getQuadrantType() != 2 && plotter.getQuadrantType() != 1) ) {
            graphics.translate(x0 - 3, y0 - 11);
            graphics.draw(southArrow);
            graphics.fill(southArrow);
            graphics.translate(-x0 + 3, -y0 + 11);
        }
    }

    protected void drawHorizontalAxis(Graphics2D graphics, int x0, int y0, int x1, int y1) {

        this.x0 = x0;
	this.y0 = y0;
	this.x1 = x1;
	this.y1 = y1;

        graphics.drawLine(x0, y0, x1, y1);
        // Enable anti-aliasing
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        if(!plotter.getIsQuadrant() || (plotter.getQuadrantType() != 3 && plotter.getQuadrantType() != 2) ) {
            // The east tip at (10,3), moved by (x1-11, y1-3), lands at (x1-1, y1).
            graphics.translate(x1 - 11, y1 - 3);
            graphics.draw(eastArrow);
            graphics.fill(eastArrow);
            graphics.translate(-x1 + 11, -y1 + 3);
        }

        // In quadrant mode, east is skipped for types 2 and 3 and west for types 1 and 4; the west
        // tip at (-10,3) lands at (x0+1, y0).
        if(!plotter.getIsQuadrant() || (plotter.getQuadrantType() != 1 && plotter.getQuadrantType() != 4) ) {
            graphics.translate(x0 + 11, y0 - 3);
            graphics.draw(westArrow);
            graphics.fill(westArrow);
            graphics.translate(-x0 - 11, -y0 + 3);
        }
    }

    private GeneralPath createEastArrow() {
        GeneralPath arrow = new GeneralPath();
        arrow.moveTo(0, 0);
        arrow.lineTo(10, 3);
        arrow.lineTo(0, 6);
        arrow.lineTo(0, 0);
        return arrow;
    }

    private GeneralPath createWestArrow() {
        GeneralPath arrow = new GeneralPath();
        arrow.moveTo(0, 0);
        arrow.lineTo(-10, 3);
        arrow.lineTo(0, 6);
        arrow.lineTo(0, 0);
        return arrow;
    }

    private GeneralPath createNorthArrow() {
        GeneralPath arrow = new GeneralPath();
        arrow.moveTo(0, 0);
        arrow.lineTo(3, -10);
        arrow.lineTo(6, 0);
        arrow.lineTo(0, 0);
        return arrow;
    }

    private GeneralPath createSouthArrow() {
        GeneralPath arrow = new GeneralPath();
        arrow.moveTo(0, 0);
        arrow.lineTo(3, 10);
        arrow.lineTo(6, 0);
        arrow.lineTo(0, 0);
        return arrow;
    }
}
