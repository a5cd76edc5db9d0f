package net.dalviza.client.tools.calculator.view;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

import net.dalviza.client.tools.calculator.CalculatorController;

/**
 * The base class for all of the calculator views.
 * 
 */
public abstract class CalculatorView extends JComponent implements ActionListener{

    
    private static final long serialVersionUID = -3151575375893890752L;

    /**
     * The primary controller for the active view.
     */
    private CalculatorController controller;
    
    /**
     * Creates the view.
     * 
     * @param controller The primary controller for the view.
     */
    public CalculatorView(CalculatorController controller) {
        
        // Kept for the view's whole life: there is no setter, so getController always returns this
        // object. The hooks below have empty bodies, so a subclass overrides only the
        // notifications it needs.
        this.controller = controller;
    }

    
    /**
     * @return The primary controller for the view.
     */
    public CalculatorController getController() {
        
        return controller;
    }
    
    
    /**
     * A method that is invoked whenever the active expression changes.
     */
    public void activeExpressionChanged() {}
    
    
    /**
     * A method that is called whenever the user enters an expression for 
     * which a value has been successfully calculated.
     * 
     * @param value The calculated expression value.
     * @param traceValue The calculated expression trace value, if any.
     */
    public void activeExpressionEvaluated(Double value, Double traceValue) {}
    
    
    /**
     * A method that is called when an enclosed expression is cleared.
     */
    public void activeExpressionCleared() {}
    
    
    /**
     * A method that is called when all of the expressions in the controller 
     * are cleared.
     */
    public void allExpressionsCleared() {}
    
    
    /**
     * A method that is called when the angle mode changes.
     */
    public void angleModeChanged() {}
}
