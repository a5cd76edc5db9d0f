package net.dalviza.client.tools.calculator.view;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.tools.calculator.CalculatorController;

/**
 * A factory for creating calculator views, depending on how a test administrator 
 * has configured the calculator mode.
 * 
 */
public class CalculatorViewFactory {


    /**
     * Returns the graphing view for the specified controller.
     * 
     * @param controller The controller for providing and analyzing expressions.
     * 
     * @return The graphing view for the calculator.
     */
    public static CalculatorView createGraphingView(CalculatorController controller) {

        // Each factory call builds a new view; nothing is cached or shared.
        return new GraphingView(controller);
    }


    /**
     * Returns the scientific view for the specified controller.
     * 
     * @param controller The controller for editing expressions.
     * 
     * @return The scientific view for the calculator.
     */
    public static CalculatorView createScientificView(CalculatorController controller) {

        return new ScientificView(controller);
    }


    /**
     * Returns the basic view for the specified controller.
     * 
     * @param controller The controller for editing expressions.
     * 
     * @return The basic view for the calculator.
     */
    public static CalculatorView createBasicView(CalculatorController controller) {
        
        // Only a basicCalculatorType of "v1", in any letter case, selects BasicView_V1; every
        // other value gives BasicView.
        if (TestResources.getString("basicCalculatorType").equalsIgnoreCase("v1")) 
            return new BasicView_V1(controller);
        else 
            return new BasicView(controller);
    }


}
