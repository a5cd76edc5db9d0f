package net.dalviza.client.tools.calculator;

/**
 * Holds the allowed calculator modes as a bit set of the flags below, plus one default mode. For
 * example, 0x3 allows basic and scientific. The default is a single flag value, or -1 when there
 * is none.
 */
public class CalculatorModes {

	public static final int CALCULATOR_DISABLED = 0x0;			//	0
	public static final int BASIC_MODE          = 0x1;			//	1
	public static final int SCIENTIFIC_MODE     = 0x2;			//	2
	public static final int GRAPHING_MODE       = 0x4;			//	4

	
	//	Current state
	private int mode;
	
	//	Default state
	private int defaultMode = -1;

	public CalculatorModes(int mode, int defaultMode){
		// Zero is stored as -1 so both mean "no default". Other values are not checked, so a
		// combined value such as 3 matches none of the isXxxModeDefault tests.
		if(defaultMode==0){
			defaultMode = -1;
		}
		
		// Any combination of the three flags lies in 0..7. Zero means disabled.
		if(mode < 0 || mode > 0x7){
			throw new IllegalArgumentException();
		}
		this.mode        = mode;
		this.defaultMode = defaultMode;
	}
	
	public CalculatorModes(int mode){
		this(mode, -1); //	No default
	}
	
	
	/**
	 * Check if a default mode is defined.
	 * @return true if a default mode is defined
	 */
	public boolean hasDefaultMode(){
		return defaultMode > 0;
	}
	
	/**
	 * Check if the calculator is disabled.
	 * @return true if the calculator is disabled
	 */
	public boolean isDisabled(){
		return mode == CALCULATOR_DISABLED;
	}
	
	/**
	 * Determine if basic mode is available. 
	 *   @return true if basic mode is available
	 */
	public boolean isBasicModeAvailable(){
		return (mode & BASIC_MODE)!=0;
	}
	
	public boolean isBasicModeDefault(){
		return defaultMode==BASIC_MODE;
	}
	
	/**
	 * Determine if scientific mode is available.
	 *   @return true if scientific mode is available
	 */
	public boolean isScientificModeAvailable(){
		return (mode & SCIENTIFIC_MODE )!=0;
	}
	
	public boolean isScientificModeDefault(){
		return defaultMode==SCIENTIFIC_MODE;
	}
	
	/**
	 * Determine if graphing mode is available.
	 *   @return true if graphing mode is available
	 */
	public boolean isGraphingModeAvailable(){
		return (mode & GRAPHING_MODE )!=0;
	}
	
	public boolean isGraphingModeDefault(){
		return defaultMode==GRAPHING_MODE;
	}
	
	@Override
	public boolean equals(Object other) {
		if(other==null){
			return false;
		}
		
		if(!getClass().equals(other.getClass())){
			return false;
		}
		// Only mode takes part in equality and the hash, so instances that differ only in their
		// default compare equal.
		return mode==((CalculatorModes)other).mode;
	}

	@Override
	public int hashCode() {
		return mode;
	}
	
}
