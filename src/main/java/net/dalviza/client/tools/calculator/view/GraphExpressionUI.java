package net.dalviza.client.tools.calculator.view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.dalviza.client.tools.calculator.CalculatorController;
import net.dalviza.client.tools.calculator.CalculatorExpression;

/**
 * A class that controls the user interface for a graphing expression.  This 
 * shows the expression and a label for the trace value.
 * 
 */
class GraphExpressionUI {

    
    /**
     * The field containing the expression.
     */
    private JTextField expressionField;
    
    /**
     * The panel containing the expression field.
     */
    private JPanel expressionPanel;
    
    /**
     * The label displaying the trace value for the calculator.
     */
    private JLabel traceLabel;
    
    
    /**
     * Creates the expression.
     * 
     * @param expression The enclosed expression.
     */
    public GraphExpressionUI(CalculatorExpression expression) {
        
        // The trace label is built but not added to expressionPanel; whoever shows the expression
        // places it using getTraceLabel.
        initFunctionPanel(expression);
        
        initTraceLabel();
    }


    /**
     * Sets up the view for the expression string.
     * 
     * @param expression The enclosed expression.
     */
    private void initFunctionPanel(CalculatorExpression expression) {
        
        expressionPanel = new JPanel();
        expressionPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints constraints = new GridBagConstraints();
        // Against the field's weightx of 1, the label gets only a small share of extra width.
        constraints.weightx = 0.0675;
        constraints.weighty = 1;
        constraints.anchor = GridBagConstraints.LINE_END;
        
        JLabel label = new JLabel(" Y = ");
        label.setFont(label.getFont().deriveFont(16f));
        expressionPanel.add(label, constraints);
        
        // Leaves 20 pixels to the right of the field.
        constraints.insets = new Insets(0, 0, 0, 20);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.weightx = 1;
        constraints.gridx = 1;
        
        expressionField = new JTextField();
        expressionField.setEditable(false);
        // The text is copied once here; this class never updates it if the expression changes.
        expressionField.setText(expression.toString());
        // Removes the field's focused key bindings so keys do not act on it.
        expressionField.setInputMap(JTextField.WHEN_FOCUSED, null);
        expressionField.setFont(expressionField.getFont().deriveFont(16f));
        expressionPanel.add(expressionField, constraints);
    }


    /**
     * Sets up the trace label.
     */
    private void initTraceLabel() {
        
        // Shown until setTraceValue is first called.
        traceLabel = new JLabel(" = ?");
        traceLabel.setFont(traceLabel.getFont().deriveFont(16f));
    }


    /**
     * @return The field containing the expression.
     */
    public JTextField getExpressionField() {
        
        return expressionField;
    }


    /**
     * @return The panel containing the expression field.
     */
    public JPanel getExpressionPanel() {
        
        return expressionPanel;
    }

    
    /**
     * @return The label with the trace value.
     */
    public JLabel getTraceLabel() {
        
        return traceLabel;
    }

    
    /**
     * Sets the trace value for the expression.
     * 
     * @param traceValue The trace value for the calculated expression.
     */
    public void setTraceValue(Double traceValue) {
        
        // Shows "ERR" when the controller flags the value as an evaluation error, otherwise the
        // controller's formatting of the number.
        traceLabel.setText(" = " + (CalculatorController.isEvaluationError(traceValue) ? "ERR" : CalculatorController.formatValue(traceValue.doubleValue())));
    }
}
