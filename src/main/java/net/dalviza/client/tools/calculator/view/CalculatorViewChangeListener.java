package net.dalviza.client.tools.calculator.view;

import java.util.EventListener;
import java.util.EventObject;

import net.dalviza.client.tools.calculator.CalculatorController;

/**
 * A listener that is called any time the controller changes the active view for 
 * the calculator.
 * 
 */
public interface CalculatorViewChangeListener extends EventListener {


    /**
     * The event that is triggered when the view changes.
     * 
     */
    public class CalculatorViewChangeEvent extends EventObject {


        /** Serial version UID. */
        private static final long serialVersionUID = -8406487040708610084L;


        /**
         * Creates the event.
         * 
         * @param source The controller that triggered the event.
         */
        public CalculatorViewChangeEvent(CalculatorController source) {

            super(source);
        }


        /**
         * Narrows the return type; the cast holds because the only constructor takes a
         * CalculatorController as the source.
         */
        @Override
        public CalculatorController getSource() {

            return (CalculatorController)super.getSource();
        }
    }


    /**
     * A method that is invoked whenever the view changes.
     * 
     * @param event The view change event.
     */
    public void calculatorViewChanged(CalculatorViewChangeEvent event);
}
