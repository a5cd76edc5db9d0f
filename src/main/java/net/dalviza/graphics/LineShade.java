package net.dalviza.graphics;

public class LineShade {

    int [] xPoints;
    int [] yPoints;
    int nPoints;
    short position;
    
    public LineShade(int[] xPoints, int[] yPoints, int nPoints, short position) {
        this.xPoints = xPoints;
        this.yPoints = yPoints;
        this.nPoints = nPoints;
        this.position = position;
    }
    
    /**
     * Only the first nPoints coordinates of this shade are compared; position plays no part,
     * and shades with different nPoints are not equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof LineShade)) {
        	return false;
        }
        LineShade shade = (LineShade)obj;
        if (nPoints != shade.nPoints) {
        	return false;
        }
        for (int i=0; i < nPoints; i++) {
        	if (xPoints[i]!=shade.xPoints[i]) {
        		return false; 
        	}
        	if (yPoints[i]!=shade.yPoints[i]) {
        		return false;
        	}
        }
       return true;
        
    }
}
