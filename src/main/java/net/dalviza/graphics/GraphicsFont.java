/*
 * Maps style text to a flag case-insensitively: "plain" anywhere gives 0, otherwise "bold" adds 1
 * and "italic" adds 2.
 */
package net.dalviza.graphics;

public class GraphicsFont {

	protected static int StringToStyle(String styleString) {
		
		int increment = 1;
		int styleValue = 0;
		
		if (styleString.toLowerCase().indexOf("plain")!=-1){
			return styleValue;
		}
		
		styleValue = styleValue + (styleString.toLowerCase().indexOf("bold")!=-1 ? increment : 0);
		styleValue = styleValue + (styleString.toLowerCase().indexOf("italic")!=-1 ? increment*2 : 0);
		
		return styleValue;
		
	}

}
