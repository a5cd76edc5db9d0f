package net.dalviza.eselections;

/**
 * This exception is thrown when an expected option label does not exist in a given group
 */
public class eSelectionDoesNotExistException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	
	private String givenLabel;
	
	/**
	 * Constructor if label is unknown
	 */
	public eSelectionDoesNotExistException() {
		// The default text keeps toString readable when no label was supplied.
		this.givenLabel = "unspecified";
	}
	
	/**
	 * Constructor to recall the label provided
	 * @param givenLabel The label that the user provided
	 */
	public eSelectionDoesNotExistException(String givenLabel) {
		// Callers pass whole sentences here, and toString embeds them as the label. getMessage()
		// returns the same text, passed on to RuntimeException.
		super(givenLabel);
		this.givenLabel = givenLabel;
	}
	
	@Override
	public String toString () {
		return "The label " + this.givenLabel + " does not exist in these selections";
	}
}
