package net.dalviza.client.tools.calculator.view;

/**
 * An exception thrown when the divisor used to calculate a value is 0.
 * 
 */
class DivideByZeroException extends Exception {


    private static final long serialVersionUID = 1L;


    /**
     * @see Exception#Exception()
     */
    public DivideByZeroException() {

        // Checked, so callers of processLastOperator must handle it: processEquals shows an error,
        // processOperator only logs.
        super();
    }


    /**
     * @see Exception#Exception(String)
     */
    public DivideByZeroException(String message) {

        super(message);
    }


}
