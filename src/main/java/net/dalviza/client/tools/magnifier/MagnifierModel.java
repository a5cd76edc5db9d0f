/*
 * Keeps the lens geometry. Setting a capture diameter derives the capture radius and recomputes
 * the scale as render diameter divided by capture diameter, so the scale is always the ratio
 * actually in use rather than the requested value.
 */
package net.dalviza.client.tools.magnifier;

import java.awt.Point;

/**
 * The underlying model of distances and scale required to render a magnified 
 * image. 
 */
class MagnifierModel {

	private MagnifierController controller;

	private int captureDiameter;
	private int captureRadius;
	private int renderDiameter;
	private int renderRadius;
	
	private double scale;
	
	private Point magnificationPoint;
	
	
	MagnifierModel(MagnifierController controller) {
		this.controller = controller;
	}


	void setCaptureDiameter(int captureDiameter) {
		this.captureDiameter = captureDiameter;
		// Radii use integer division, so an odd diameter such as 75 gives 37.
		this.captureRadius = captureDiameter / 2;
		// The scale is only refreshed here. Changing the render diameter alone leaves it stale.
		this.scale = (double) renderDiameter / this.captureDiameter;
	}


	int getCaptureDiameter() {
		return captureDiameter;
	}
	
	
	int getCaptureRadius() {
		return captureRadius;
	}


	void setRenderDiameter(int renderDiameter) {
		this.renderDiameter = renderDiameter;
		this.renderRadius = renderDiameter / 2;
	}
	
	
	int getRenderDiameter() {
		return renderDiameter;
	}
	
	
	int getRenderRadius() {
		return renderRadius;
	}
	
	
	double getScale() {
		return scale;
	}
	

	void setScale(double scale) throws IllegalArgumentException {
		if (scale < 1.0) {
			throw new IllegalArgumentException("Scale must be 1.0 or greater.");
		}
		// For example, a render diameter of 150 at scale 3.0 gives a capture diameter of 50.
		setCaptureDiameter((int) Math.round(getRenderDiameter() / scale));
	}


	void setMagnificationPoint(Point magnificationPoint) {
		this.magnificationPoint = magnificationPoint;
	}


	Point getMagnificationPoint() {
		return magnificationPoint;
	}

}
