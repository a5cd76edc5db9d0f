/*
 * Turns the plotter's shapes, first shade and standalone points into one "|"-separated text
 * response, and parses such a response back onto the plotter. The constructor receives the points
 * stack, lines list, shades and undo stack. processResponse adds to those same points and undo
 * stacks, then asks the plotter to build lines, set shading and repaint. getResponse builds its
 * text from getGraphLines, getLineShadePosition and getStandAlonePts, and the standalone points it
 * writes are those in the plotter's point clone that are still found in the points stack.
 */
package net.dalviza.graphics;

import java.util.ArrayList;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.java.JavaUtil;

public class GraphResult {

	
    private static Logger logger = Logger.getLogger(GraphResult.class.getName());
	private GraphPlotter plotter;
	private Stack<GraphPoint> points;
	/**
	 * Holds shape objects; only LineSegmentCurve, PointPairLine and InterpolatedCurve entries are
	 * written, and any other object is skipped.
	 */
	private ArrayList<Object> lines;
	private Stack<LineShade> shades;
	/**
	 * Mixed undo history of points, shade objects and the "Shade" marker string that
	 * processResponse inserts; positions in it are written next to points and the shade so they
	 * can be put back in order.
	 */
	private Stack<Object> undoHandler;
	/**
	 * Coordinates written for the shade; read whenever shades is not empty.
	 */
	private GraphPoint actualShadePoint;
	
	public GraphResult(GraphPlotter plotter, Stack<GraphPoint> points, ArrayList<Object> lines, Stack<LineShade> shades, Stack<Object> undoHandler, GraphPoint actualShadePoint) {
		this.plotter = plotter;
		this.points = points;
		this.lines = lines;
		this.shades = shades;
		this.undoHandler = undoHandler;
		this.actualShadePoint = actualShadePoint;
	}

	/**************************************************************
	 * 
	 * Convert the points into the string format used by the
	 * response: [x,y]_[x,y]_...
	 * 
	 ************************************************************/
	
	private String getGraphPoints(ArrayList<GraphPoint> connectingPoints) {

		StringBuffer sb = new StringBuffer();
		sb.append("");
		
		// Each point becomes "[x,y]", with "_" between points and none after the last, so
		// (1.0,2.0),(3.0,4.0) gives "[1.0,2.0]_[3.0,4.0]"; an empty list gives "".
		for (int jj=0; jj<connectingPoints.size(); jj++){
			GraphPoint point = connectingPoints.get(jj);
			sb.append("[" + java.lang.Double.toString(point.X) + "," + java.lang.Double.toString(point.Y) + "]");
			
			if (jj!=(connectingPoints.size() - 1)){
				sb.append("_");
			}
		}
		return sb.toString();
	}
	
	
	public Stack<String> getGraphLines() {
		
		// Each entry is "Type|Style^(points)", for example
		// "StraightLine|Dotted^([0.0,0.0]_[2.0,1.0])"; getResponse later swaps the first "|" for
		// "^".
		Stack<String> graphLines = new Stack<String>();
		
		String type = "";
		String style = "Solid";

		JavaUtil.logInfo(logger, "Trying to get the graph lines for sending the response.");

		// Graph lines and points, first.
		
		for (int ii=0; ii< lines.size(); ii++){
		
			// The type of graph shape to draw
		
			Object obj = lines.get(ii);
			String graphLineStr = "";
			
			if (obj instanceof LineSegmentCurve){
			
				LineSegmentCurve shape = (LineSegmentCurve)obj;
				type = "LineSegment";

				// Style is set in every branch, so a dotted shape's style is not carried over to
				// the next shape.
				if (shape.getIsDottedLineSelected()){
					style = "Dotted";
				} else {
					style = "Solid";
				}

				
				String points = this.getGraphPoints(shape.getConnectingPoints());
				graphLineStr = type + "|" + style + "^" + "(" + points + ")"; 
				
				graphLines.add(graphLineStr);
			
			} else if (obj instanceof PointPairLine){
				
				PointPairLine shape = (PointPairLine)obj;
				type = "StraightLine";
				
				if (shape.getIsDottedLineSelected()){
					style = "Dotted";
				} else {
					style = "Solid";
				}

				
				String points = this.getGraphPoints(shape.getConnectingPoints());
				graphLineStr = type + "|" + style + "^" + "(" + points + ")"; 
				
				graphLines.add(graphLineStr);
						
			} else if (obj instanceof InterpolatedCurve){
	
				InterpolatedCurve shape = (InterpolatedCurve)obj;
				type = "Interpolated";
				
				if (shape.getIsDottedLineSelected()){
					style = "Dotted";
				} else {
					style = "Solid";
				}
				
				String points = this.getGraphPoints(shape.getConnectingPoints());
				graphLineStr = type + "|" + style + "^" + "(" + points + ")"; 
				
				graphLines.add(graphLineStr);
				
			}
			
		}
		
		return graphLines;
	}
	
	
	public String getStandAlonePts() {
		
		Stack<GraphPoint> clone = this.plotter.getPointsClone();
		
		StringBuffer sb = new StringBuffer();
		sb.append("");
		
		for (int ii = 0; ii<clone.size(); ii++) {
			
			GraphPoint point = clone.get(ii);

			// Stack.search matches by equals, so a point counts while any point with the same
			// coordinates remains in the stack; it returns -1 when none does, and such points are
			// left out.
			if (points.search(point) > -1) {

				// search gives a 1-based position from the top, so size minus it is the 0-based
				// index from the bottom: with 5 points and a match at index 1, search returns 4
				// and 5 - 4 = 1.
				int indexValue 		= points.size()-points.search(point);
				int undoHandlerIndex = undoHandler.size()-undoHandler.search(point);
				// Every entry ends with "_", including the last; processResponse strips it
				// together with the closing ")".
				sb.append("[" + java.lang.Double.toString(point.X) + "," + java.lang.Double.toString(point.Y) 
						  + "]" + "^" + indexValue + "^" + undoHandlerIndex + "_");
			}
			
		}
		
		return sb.toString();
	}
	
	public String getLineShadePosition() {
		
		if (this.shades.size() > 0){
			// Only the first shade is written; its undo position uses the same size-minus-search
			// index as the points.
			LineShade lineShade = shades.get(0);
			int lineShadeUndoHandlerIndex = undoHandler.size() - undoHandler.search(lineShade);
			return "[" + java.lang.Double.toString(this.actualShadePoint.X) + "," + java.lang.Double.toString(this.actualShadePoint.Y)
				   + "]" + "^" + lineShadeUndoHandlerIndex;
		} else {
			return "";
		}
		
	}

	
	
	/*********************************************************
	 * Process data, in standardized data format, entries
	 * separated by |
	 * 
	 * A^S^(B_C)
	 * 
	 * A : Line Type [ LineSegment, StraightLine, Interpolated ]
	 * S : Line Style [ Solid, Dotted ]
	 * B : 1st Point
	 * C : 2nd Point
	 ***********************************************************/
	
	public void processResponse(String responseData){

		String data = responseData;
		
		// Entries keep their trailing "|" here; step 2 strips it.
		ArrayList<String> lineTypes = new ArrayList<String>();
		String seperator = "|";
		Stack<GraphPoint> cloneStack = new Stack<GraphPoint>();
		// Reused for every standalone point: coordinate text, points index and undo index.
		String[] parameters = new String[3];
		
		
		// Step 1: 
		// Create a list of the line data 
		//
		
		 while (data.length() > 0){
			 
			 	String s1 = "";
				
		 		 if (data.contains(seperator)){
	 		 		
					 // Cuts through the first "|": "A^S^(..)|Shade^[1.0,2.0]^3" yields "A^S^(..)|"
					 // and then "Shade^[1.0,2.0]^3". A response starting with "|" yields a lone
					 // "|" entry, which becomes empty in step 2 and matches no branch.
					 s1 = data.substring(0, data.indexOf(seperator) + 1);	
				 } else {
					 s1 = data;
				 }
				
				// Only the leading entry is removed, so a later entry identical to this one
				// is kept.
				data = data.substring(s1.length());
				lineTypes.add(s1);

		 }
		
			
		 // Step 2: 
		 // iterate through each line data and set the 
		 // two points 
		 //
		
		 
		 for (int trans=0; trans<lineTypes.size(); trans++){
				
				String subString = lineTypes.get(trans);
				
				// Each branch removes the text it parsed, so the loop ends once the entry is
				// empty.
				while (subString.length() > 0){
					
					if (subString.contains(seperator)){
						subString = subString.replace(seperator, "");
					}
					
					// An entry with "^" that names neither a shade nor points is read as a line.
					if (subString.contains("^") && !subString.contains(LINE_SHADE_TYPE) && !subString.contains(STANDALONE_PT_TYPE)){
						
						// Line geometry shape

						String lineType = subString.substring(0, subString.indexOf("^") + 1);
						subString = subString.replace(lineType, "");


						// The dotted or solid 

						String styleType = subString.substring(0, subString.indexOf("^") + 1);
						subString = subString.replace(styleType, "");

						// Remove the markers from line type and spec.

						lineType = lineType.replace("^", "");
						styleType = styleType.replace("^", "");

						// Generate strings which correspond to point values 
						// 1. ([x,y]_[x,y])
						//
						
						int numEndParenth = subString.indexOf("_");

						// For "StraightLine^Solid^([1.0,2.0]_[3.0,4.0])", lineType is
						// "StraightLine", styleType "Solid", str1 "[1.0,2.0]" and str2
						// "[3.0,4.0]". With more than two points str2 also holds the rest, its
						// first point becomes point2, and the next line still removes the whole
						// bracketed text.
						String str1 = subString.substring(subString.indexOf("(") + 1, numEndParenth);
						String str2 = subString.substring(numEndParenth + 1, subString.indexOf(")"));
						subString = subString.replace("(" + str1 + "_" + str2 + ")", "");

						// substring(1, ...) skips the "[" before x; y runs from after the comma up
						// to "]".
						double x1 = java.lang.Double.valueOf(str1.substring(1, str1.indexOf(","))).doubleValue();
						double y1 = java.lang.Double.valueOf(str1.substring(str1.indexOf(",") + 1, str1.indexOf("]"))).doubleValue();
						GraphPoint point1 = new GraphPoint(x1, y1);

						double x2 = java.lang.Double.valueOf(str2.substring(1, str2.indexOf(","))).doubleValue();
						double y2 = java.lang.Double.valueOf(str2.substring(str2.indexOf(",") + 1, str2.indexOf("]"))).doubleValue();
						GraphPoint point2 = new GraphPoint(x2, y2);

						// point2 is added before point1, each only when no equal point is stored
						// yet, so a shared endpoint is kept once; numPointsChanged is called
						// either way.
						if (!points.contains(point2)){
							points.add(point2);
							undoHandler.add(point2);
						}
						plotter.numPointsChanged();
						

						if (!points.contains(point1)){
							points.add(point1);
							undoHandler.add(point1);
						}
						plotter.numPointsChanged();

						// Only the exact text "Dotted" selects a dotted line, and the flag is set
						// before constructLine receives the pair.
						plotter.setIsDottedLineSelected(styleType.equals(DOTTED_LINE_TYPE));

						plotter.constructLine(point1, point2, lineType);
						plotter.numLinesChanged();
						
					} else if (subString.contains(LINE_SHADE_TYPE) && !subString.contains(STANDALONE_PT_TYPE)) {
						
						// For "Shade^[2.0,3.0]^4" the data is "[2.0,3.0]" (after "Shade^", before
						// the last "^") and the undo index text is "4".
						String shadeTypeData = subString.substring(subString.indexOf(SHADE_TYPE) + SHADE_TYPE.length(), subString.lastIndexOf("^"));
						String undoHandlerIndexStr = subString.substring(subString.lastIndexOf("^") + 1);
						
						subString = subString.replace(SHADE_TYPE + shadeTypeData + "^" + undoHandlerIndexStr, "");
						
						double x1 = java.lang.Double.valueOf(shadeTypeData.substring(1, shadeTypeData.indexOf(","))).doubleValue();
						double y1 = java.lang.Double.valueOf(shadeTypeData.substring(shadeTypeData.indexOf(",") + 1, shadeTypeData.indexOf("]"))).doubleValue();
						GraphPoint shadePoint = new GraphPoint(x1, y1);
						
						plotter.shadePoint = shadePoint;
						plotter.setShadingMode(true);
						// The "Shade" string, not a LineShade object, goes back into the undo
						// history: at index 4 when it holds more than 4 entries, otherwise at the
						// end.
						if (undoHandler.size()>Integer.valueOf(undoHandlerIndexStr).intValue()){
							undoHandler.add(Integer.valueOf(undoHandlerIndexStr).intValue(), LINE_SHADE_TYPE);
						} else {
							undoHandler.add(LINE_SHADE_TYPE);
						}
						
					} else if (subString.contains(STANDALONE_PT_TYPE)) {
						
						// indexOf finds "Pts^" but only the length of "Pts" is skipped, so
						// typeData starts with "^(", which the following replace calls strip along
						// with the trailing "_)".
						String typeData = subString.substring(subString.indexOf(STANDALONE_PT_TYPE + "^") + STANDALONE_PT_TYPE.length());
						subString = subString.replace(STANDALONE_PT_TYPE + typeData, "");
						
						typeData = typeData.replace("^(", "");
						typeData = typeData.replace("_)", "");
						
												
						/*****************
						 * Analyze contents of typeData further to extract
						 * the standalone points.
						 *****************/
						
						ArrayList<String> standAlonePts = new ArrayList<String>();
						String delimiter = "_";
						// Entries are split on "_"; each "[x,y]^i^j" is then split on "^" into
						// parameters.
						StringTokenizer st = new StringTokenizer(typeData, delimiter);
						while (st.hasMoreTokens()) {
							standAlonePts.add(st.nextToken());
						}
						
						for (int rr=0; rr<standAlonePts.size(); rr++) {
						
							String standAlonePt = standAlonePts.get(rr);
							StringTokenizer st2 = new StringTokenizer(standAlonePt, "^");
							
							int tt = 0;
							while (st2.hasMoreTokens()) {
								parameters[tt] = st2.nextToken();
								tt++;
							}
							
							
							double x1 = java.lang.Double.valueOf(parameters[0].substring(1, parameters[0].indexOf(","))).doubleValue();
							// parameters[0] is the start of standAlonePt, so the "]" position
							// found in standAlonePt is the same position in parameters[0].
							double y1 = java.lang.Double.valueOf(parameters[0].substring(parameters[0].indexOf(",") + 1, standAlonePt.indexOf("]"))).doubleValue();
							GraphPoint standAlonePoint = new GraphPoint(x1, y1);
								
							// Every parsed point goes into cloneStack, whether or not it is newly
							// added below.
							cloneStack.add(standAlonePoint);
							
							/*********
							 * Draw it on the screen.
							 *********/
							
							try {
								
								// Stack.add(int, E) throws when the index is beyond the current
								// size, and the catch then appends instead. If the points insert
								// worked and only the undo insert failed, the point is already
								// present, so only the undo history gets it appended.
								if (!points.contains(standAlonePoint)){
									points.add(Integer.valueOf(parameters[1]).intValue(), standAlonePoint);
									undoHandler.add(Integer.valueOf(parameters[2]).intValue(), standAlonePoint);
									plotter.numPointsChanged();
									
								} 
								
							} catch (Exception e) {
								TestWizard.logError(e);
								if (!points.contains(standAlonePoint)){
									points.add(standAlonePoint);
								}
								undoHandler.add(standAlonePoint);
								plotter.numPointsChanged();
							}
						
						}
						
						// The plotter's clone becomes the parsed list, which getStandAlonePts
						// reads on the next getResponse.
						plotter.setPointsClone((Stack<GraphPoint>) cloneStack.clone());
						
					}
				}

				// Paint all the line stuff
				plotter.repaint();
			}
			
		 
	}
	
	
	
	/*******************************************************************
	 * Returns the data back as entries separated by |
	 * 
	 * where each entry is one of : 
	 * 
	 * A^S^(B_C)
	 * 		 A : Line Type [ LineSegment, StraightLine, Interpolated ]
	 * 		 S : Line Style [ Solid, Dotted ]
	 * 		 B : 1st Point in line segment from point pair
	 * 		 C : 2nd Point in line segment from point pair
	 * 
	 * Shade^[x,y]^i - i is the undo handler index of the shade
	 * 
	 * Pts^([x,y]^i^j_...) - i is the point index, j the undo handler index
	 * 
	 *******************************************************************/
	
 
	public String getResponse(){
		
		StringBuffer sb = new StringBuffer();
		sb.append("");
		
		Stack<String> graphLines = this.getGraphLines();
		String lineShadePosition = this.getLineShadePosition();
		String standAlonePts = this.getStandAlonePts();
		
		if (graphLines.size() > 0){
			
			int indexCount = 0;
			for (int ii=0; ii< graphLines.size(); ii++){
				String nextLine = graphLines.get(ii);
				
				// Splits "Type|Style^(...)" at its first "|" and rejoins with "^", giving the
				// "Type^Style^(...)" form that processResponse reads.
				String shapeType = nextLine.substring(0, nextLine.indexOf("|"));
				String shapeData = nextLine.substring(shapeType.length()+1);
				
				sb.append(shapeType);
				sb.append("^");
				sb.append(shapeData);
				
				// indexCount tracks ii, so "|" goes only between lines.
				if (indexCount!=graphLines.size()-1){
					sb.append("|");
				}
				
				indexCount++;
				
			}
		}

		// The shade and points sections always start with "|", so with no lines the response
		// begins with "|"; processResponse turns that into an empty entry and skips it.
		if (!lineShadePosition.equals("")){
			sb.append("|" + LINE_SHADE_TYPE + "^");
			sb.append(lineShadePosition);
		}

		if (!standAlonePts.equals("")){
			sb.append("|" + STANDALONE_PT_TYPE + "^(");
			sb.append(standAlonePts);
			sb.append(")");
		}
		
		return sb.toString();
		
	}
	

	/**
	 * LINE_SHADE_TYPE both tags the shade entry and is the marker stored in the undo history;
	 * SHADE_TYPE includes the "^" so skipping its length lands on the coordinates.
	 */
	protected static final String LINE_SHADE_TYPE = "Shade";
	protected static final String SHADE_TYPE = "Shade^";
	protected static final String STANDALONE_PT_TYPE = "Pts";
	protected static final String DOTTED_LINE_TYPE = "Dotted";
	
}
