/*
 * Builds a Swing graphing-calculator panel with two card stacks: the output area switches between
 * a list of expression rows and the graph view, and the button area switches between primary,
 * secondary and graph-control keypads. Every button sends an action command to actionPerformed,
 * which handles entry navigation and mode switches itself and forwards every other command to the
 * CalculatorController. Each controller expression gets one GraphExpressionUI, kept in uiMap.
 * Entry rows, trace rows and borders take their colours from GraphController.GRAPH_COLORS by
 * position. The GraphController calls back into performTrace, which evaluates every expression at
 * the traced x and fills the per-expression trace labels.
 */
package net.dalviza.client.tools.calculator.view;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.dalviza.client.tools.calculator.CalculatorController;
import net.dalviza.client.tools.calculator.CalculatorExpression;
import net.dalviza.client.tools.calculator.graph.GraphController;
import net.dalviza.client.tools.calculator.graph.TraceListener;

/**
 * A specialization of {@link CalculatorView} display and operation of a 
 * graphing calculator.
 * 
 */
class GraphingView extends CalculatorView implements TraceListener {

	private static final long serialVersionUID = -2647570209026814396L;
	/**
	 * Background for every expression field except the active one; enableActiveExpression paints
	 * all fields this colour, then repaints the active field white.
	 */
	private static final Color INACTIVE_COLOR = Color.decode("#eeeeee");	
	private static final int SPINNER_WIDTH = 100;
	private static final int FUNCTION_PANEL_BORDER_WIDTH = 3;
	/**
	 * nextGraphEntry adds no new entry once the controller holds exactly this many expressions.
	 */
	private static final int MAX_FUNCTION_COUNT = 6;
	/**
	 * Card names that setButtonMode shows. initComponents registers the button cards under the
	 * ACTION_GET_PRIMARY_BUTTONS, ACTION_GET_SECONDARY_BUTTONS and ACTION_GRAPH constants, so each
	 * pair must keep the same string or CardLayout will not find the card.
	 */
	private static final String CARD_BUTTONS_PRIMARY = "1st";
	private static final String CARD_BUTTONS_SECONDARY = "2nd";
	private static final String CARD_BUTTONS_GRAPH = "Graph";
	private static final String CARD_OUTPUT_ENTER_FUNCTIONS = "EnterFunctions";
	private static final String CARD_OUTPUT_GRAPH_DISPLAY = "GraphDisplay";
	/**
	 * Commands from PREV, NEXT, 1st, 2nd, GRAPH and FUNC are handled inside this view. Any other
	 * command string set on a button goes to the controller unchanged.
	 */
	private static final String ACTION_PREVIOUS_FUNCTION = "PREV";
	private static final String ACTION_NEXT_FUNCTION = "NEXT";
	private static final String ACTION_GET_PRIMARY_BUTTONS = "1st";
	private static final String ACTION_GET_SECONDARY_BUTTONS = "2nd";
	private static final String ACTION_GRAPH = "Graph";
	private static final String ACTION_FUNC = "Func";
	/**
	 * The output mode picks the output card. Entering functions also forces the primary keypad,
	 * and graph display forces the graph keypad.
	 */
	private static enum OutputMode { ENTER_FUNCTIONS, GRAPH_DISPLAY }
	private static enum ButtonMode { PRIMARY, SECONDARY, GRAPH }
	
	/**
	 * Field initializers run after super(controller) returns, so getController() is already usable
	 * here. The view passes itself as the TraceListener whose performTrace the graph calls.
	 */
	private GraphController graphController = new GraphController(getController(), this);
	private JPanel outputCardPanel; 
	private JPanel buttonCardPanel;
	private JPanel functionDisplay;
	private JPanel tracePanel;
	private JLabel traceXValueLbl;
	/**
	 * Stays null until the first mode switch. Until then CardLayout shows the first card added,
	 * which is the primary keypad.
	 */
	private ButtonMode buttonMode;
	private OutputMode outputMode;
	/**
	 * Keys are the controller's expression objects. Rows are added in addExpressionUI, removed one
	 * at a time in removeActiveGraphEntry and all dropped in allExpressionsCleared. Code that
	 * walks getExpressions() expects a UI for each expression.
	 */
	private HashMap<CalculatorExpression, GraphExpressionUI> uiMap;
	
	/**
	 * Constructor. Creates a new view, while initializing the UI and
	 * adding a single, blank graph expression.
	 * 
	 * @param controller The {@link CalculatorController} that controls calculations for
	 * 					this view.
	 */
	public GraphingView(CalculatorController controller) {
		super(controller);
		getController().setLeftHandSideEnsured(false);
		// Must exist before initComponents, because building the first expression row stores it in
		// this map.
		uiMap = new HashMap<CalculatorExpression, GraphExpressionUI>();
		initComponents();
	}
	
	/**
	 * Initializes UI components and arranges them.
	 */
	private void initComponents() {
		
		outputCardPanel = new JPanel();
		outputCardPanel.setLayout(new CardLayout());
		outputCardPanel.setPreferredSize(new Dimension(500,200));
		
		functionDisplay = new JPanel();
		functionDisplay.setLayout(new BoxLayout(functionDisplay, BoxLayout.Y_AXIS));
		// Being the first output card added, the function list is what CardLayout shows when the
		// view opens.
		outputCardPanel.add(functionDisplay,CARD_OUTPUT_ENTER_FUNCTIONS);
		// Starts the list with one row for whatever expression the controller holds as active.
		addExpressionUI(getController().getActiveExpression());
		
		outputCardPanel.add(graphController.getView(), CARD_OUTPUT_GRAPH_DISPLAY);
		
		buttonCardPanel = new JPanel();
		buttonCardPanel.setLayout(new CardLayout());
		buttonCardPanel.add(createPrimaryButtonPanel(), ACTION_GET_PRIMARY_BUTTONS);
		buttonCardPanel.add(createSecondaryButtonPanel(), ACTION_GET_SECONDARY_BUTTONS);
		buttonCardPanel.add(createGraphButtonPanel(), ACTION_GRAPH);
		
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		
		// Row 0 takes all extra height through weighty 1, so the output area grows with the
		// window. The keypad in row 1 is reset to weighty 0 and keeps its preferred height.
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		add(outputCardPanel,c);
		c.weighty = 0.0; c.gridy = 1;
		add(buttonCardPanel,c);
		
	}
	
	/**
	 * Creates and returns the primary {@link JPanel} that hosts the "1st" button
	 * layout for the graphing view.
	 * 
	 * @return Primary button layout {@link JPanel}
	 */
	private JPanel createPrimaryButtonPanel() {
		// Five-column keypad laid out row by row. Each button reuses the same constraints object
		// with only gridx and gridy changed, so cells left unset in a row stay empty.
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.5; c.weighty = 0.5;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1;
		c.insets = new Insets(3,3,3,3);	
		
		// Row 1
		c.gridy = 0;
		// Sends ACTION_GET_SECONDARY_BUTTONS. actionPerformed keeps the secondary keypad up for
		// exactly one following key press.
		c.gridx = 0;JButton beginButton = new JButton("2nd");
			beginButton.setActionCommand(ACTION_GET_SECONDARY_BUTTONS);
			beginButton.addActionListener(this);
			panel.add(beginButton,c);
		// Moves to the expression before the active one; if the active expression is empty, its
		// row is removed instead.
		c.gridx = 3;JButton addFunctionButton = new JButton("PREV");
			addFunctionButton.setActionCommand(ACTION_PREVIOUS_FUNCTION);
			addFunctionButton.addActionListener(this);
			panel.add(addFunctionButton,c);			
		// Moves to the next expression, or appends a fresh one after the last, subject to the
		// limit in nextGraphEntry.
		c.gridx = 4;JButton graphButton = new JButton("NEXT");
		graphButton.setActionCommand(ACTION_NEXT_FUNCTION);
		graphButton.addActionListener(this);
		panel.add(graphButton,c);
		// Row 2
		c.gridy = 1;
		// The only key on this pad that enters the graphing variable into the expression; it goes
		// to the controller like the other keys.
		c.gridx = 1;JButton vxButton = new JButton("X");
			vxButton.setActionCommand("VariableX");
			vxButton.addActionListener(this);
			panel.add(vxButton,c);
		c.gridx = 3;JButton delButton = new JButton("DEL");
			delButton.setActionCommand("Delete");
			delButton.addActionListener(this);
			panel.add(delButton,c);			
		c.gridx = 4;JButton clearButton = new JButton("CLEAR");
			clearButton.setActionCommand("ClearActiveExpression");
			clearButton.addActionListener(this);
			panel.add(clearButton,c);
		// Row 3
		c.gridy = 2;
		c.gridx = 0;JButton invButton = new JButton("x"+String.valueOf(Character.toChars(8315))+"\u00B9");
			invButton.setActionCommand("Inverse");
			invButton.addActionListener(this);
			panel.add(invButton,c);
		c.gridx = 1;JButton sineButton = new JButton("SIN");
			sineButton.setActionCommand("Sine");
			sineButton.addActionListener(this);
			panel.add(sineButton,c);
		c.gridx = 2;JButton cosButton = new JButton("COS");
			cosButton.setActionCommand("Cosine");
			cosButton.addActionListener(this);
			panel.add(cosButton,c);		
		c.gridx = 3;JButton tanButton = new JButton("TAN");
			tanButton.setActionCommand("Tangent");
			tanButton.addActionListener(this);
			panel.add(tanButton,c);
		c.gridx = 4;JButton expButton = new JButton("^");
			expButton.setActionCommand("Exponent");
			expButton.addActionListener(this);
			panel.add(expButton,c);
		// Row 4
		c.gridy = 3;
		c.gridx = 0;JButton sqrButton = new JButton("x\u00B2");
			sqrButton.setActionCommand("Square");
			sqrButton.addActionListener(this);
			panel.add(sqrButton,c);
		c.gridx = 2;JButton openParenButton = new JButton("(");
			openParenButton.setActionCommand("OpenParenthesis");
			openParenButton.addActionListener(this);
			panel.add(openParenButton,c);		
		c.gridx = 3;JButton closeParenButton = new JButton(")");
			closeParenButton.setActionCommand("CloseParenthesis");
			closeParenButton.addActionListener(this);
			panel.add(closeParenButton,c);
		c.gridx = 4;JButton divideButton = new JButton("\u00F7");
			divideButton.setActionCommand("Divide");		
			divideButton.addActionListener(this);
			panel.add(divideButton,c);
		// Row 5
		c.gridy = 4;
		c.gridx = 0;JButton logButton = new JButton("LOG");
			logButton.setActionCommand("Logarithm");
			logButton.addActionListener(this);
			panel.add(logButton,c);
		c.gridx = 1;JButton npSeven = new JButton("7");
			npSeven.setActionCommand("NumpadSeven");
			npSeven.addActionListener(this);
			panel.add(npSeven,c);
		c.gridx = 2;JButton npEight = new JButton("8");
			npEight.setActionCommand("NumpadEight");
			npEight.addActionListener(this);
			panel.add(npEight,c);		
		c.gridx = 3;JButton npNine = new JButton("9");
			npNine.setActionCommand("NumpadNine");
			npNine.addActionListener(this);
			panel.add(npNine,c);
		c.gridx = 4;JButton multButton = new JButton("\u00D7");
			multButton.setActionCommand("Multiply");
			multButton.addActionListener(this);
			panel.add(multButton,c);
		// Row 6
		c.gridy = 5;
		c.gridx = 0;JButton lnButton = new JButton("LN");
			lnButton.setActionCommand("LogarithmNatural");
			lnButton.addActionListener(this);
			panel.add(lnButton,c);
		c.gridx = 1;JButton npFour = new JButton("4");
			npFour.setActionCommand("NumpadFour");
			npFour.addActionListener(this);
			panel.add(npFour,c);
		c.gridx = 2;JButton npFive = new JButton("5");
			npFive.setActionCommand("NumpadFive");
			npFive.addActionListener(this);
			panel.add(npFive,c);		
		c.gridx = 3;JButton npSix = new JButton("6");
			npSix.setActionCommand("NumpadSix");
			npSix.addActionListener(this);
			panel.add(npSix,c);
		c.gridx = 4;JButton minButton = new JButton("\u2013");
			minButton.setActionCommand("Subtract");
			minButton.addActionListener(this);
			panel.add(minButton,c);
		// Row 7
		c.gridy = 6;				
		c.gridx = 1;JButton npOne = new JButton("1");
			npOne.setActionCommand("NumpadOne");
			npOne.addActionListener(this);
			panel.add(npOne,c);
		c.gridx = 2;JButton npTwo = new JButton("2");
			npTwo.setActionCommand("NumpadTwo");
			npTwo.addActionListener(this);
			panel.add(npTwo,c);		
		c.gridx = 3;JButton npThree = new JButton("3");
			npThree.setActionCommand("NumpadThree");
			npThree.addActionListener(this);
			panel.add(npThree,c);
		c.gridx = 4;JButton plusButton = new JButton("+");
			plusButton.setActionCommand("Add");
			plusButton.addActionListener(this);
			panel.add(plusButton,c);
		// Row 8
		c.gridy = 7;
		c.gridx = 0;
		c.gridx = 1;JButton npZero = new JButton("0");
			npZero.setActionCommand("NumpadZero");
			npZero.addActionListener(this);
			panel.add(npZero,c);
		c.gridx = 2;JButton period = new JButton(".");
			period.setActionCommand("DecimalPoint");
			period.addActionListener(this);
			panel.add(period,c);		
		c.gridx = 3;JButton negButton = new JButton("(\u2014)");
			negButton.setActionCommand("Negate");
			negButton.addActionListener(this);
			panel.add(negButton,c);
		// Unlike the other keys, this one is handled in the view. It prepares the graph controller
		// and flips both card stacks to graph display.
		c.gridx = 4;JButton enterButton = new JButton("GRAPH");
			enterButton.setActionCommand(ACTION_GRAPH);
			enterButton.addActionListener(this);
			panel.add(enterButton,c);
			
			return panel;
	}
	
	/**
	 * Creates and returns the secondary {@link JPanel} that hosts the "2nd"
	 * button layout for the graphing view.
	 * 
	 * @return Secondary button layout {@link JPanel}
	 */
	private JPanel createSecondaryButtonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.5; c.weighty = 0.5;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1;
		c.insets = new Insets(3,3,3,3);	
		
		// Row 1
		c.gridy = 0;
		// Returns to the primary keypad explicitly. Any other key pressed here also returns to
		// primary afterwards, through the check at the end of actionPerformed.
		c.gridx = 0;JButton firstButton = new JButton("1st");
			firstButton.setActionCommand(ACTION_GET_PRIMARY_BUTTONS);
			firstButton.addActionListener(this);
			panel.add(firstButton,c);
		// Row 2
		c.gridy = 1;
		c.gridx = 3;JButton delButton = new JButton("DEL");
			delButton.setActionCommand("Delete");
			delButton.addActionListener(this);
			panel.add(delButton,c);
		c.gridx = 4;JButton clearButton = new JButton("CLEAR");
			clearButton.setActionCommand("ClearActiveExpression");
			clearButton.addActionListener(this);
			panel.add(clearButton,c);
		// Row 3
		c.gridy = 2;
		c.gridx = 1;JButton asinButton = new JButton("SIN"+String.valueOf(Character.toChars(8315))+"\u00B9");
			asinButton.setActionCommand("Arcsine");
			asinButton.addActionListener(this);
			panel.add(asinButton,c);
		c.gridx = 2;JButton acosButton = new JButton("COS"+String.valueOf(Character.toChars(8315))+"\u00B9");
			acosButton.setActionCommand("Arccosine");
			acosButton.addActionListener(this);
			panel.add(acosButton,c);		
		c.gridx = 3;JButton atanButton = new JButton("TAN"+String.valueOf(Character.toChars(8315))+"\u00B9");
			atanButton.setActionCommand("Arctangent");
			atanButton.addActionListener(this);
			panel.add(atanButton,c);
		c.gridx = 4;JButton piButton = new JButton(String.valueOf(Character.toChars(960)));
			piButton.setActionCommand("ConstantPi");
			piButton.addActionListener(this);
			panel.add(piButton,c);
		// Row 4
		c.gridy = 3;
		c.gridx = 0;JButton sqrtButton = new JButton(String.valueOf(Character.toChars(8730)));
			sqrtButton.setActionCommand("SquareRoot");
			sqrtButton.addActionListener(this);
			panel.add(sqrtButton,c);
		c.gridx = 1;JButton factButton = new JButton("x!");
			factButton.setActionCommand("Factorial");
			factButton.addActionListener(this);
			panel.add(factButton,c);
		c.gridx = 4;JButton divideButton = new JButton("\u00F7");
			divideButton.setActionCommand("Divide");		
			divideButton.addActionListener(this);
			panel.add(divideButton,c);
		// Row 5
		c.gridy = 4;
		c.gridx = 0;JButton tenXButton = new JButton("10^x");
			// The command string equals the label here. The controller receives "10^x" and "e^x"
			// as they stand.
			tenXButton.setActionCommand("10^x");
			tenXButton.addActionListener(this);
			panel.add(tenXButton,c);
		c.gridx = 1;JButton npSeven = new JButton("7");
			npSeven.setActionCommand("NumpadSeven");
			npSeven.addActionListener(this);
			panel.add(npSeven,c);
		c.gridx = 2;JButton npEight = new JButton("8");
			npEight.setActionCommand("NumpadEight");
			npEight.addActionListener(this);
			panel.add(npEight,c);		
		c.gridx = 3;JButton npNine = new JButton("9");
			npNine.setActionCommand("NumpadNine");
			npNine.addActionListener(this);
			panel.add(npNine,c);
		c.gridx = 4;JButton multButton = new JButton("\u00D7");
			multButton.setActionCommand("Multiply");
			multButton.addActionListener(this);
			panel.add(multButton,c);
		// Row 6
		c.gridy = 5;
		c.gridx = 0;JButton epowXButton = new JButton("e^x");
			epowXButton.setActionCommand("e^x");
			epowXButton.addActionListener(this);
			panel.add(epowXButton,c);
		c.gridx = 1;JButton npFour = new JButton("4");
			npFour.setActionCommand("NumpadFour");
			npFour.addActionListener(this);
			panel.add(npFour,c);
		c.gridx = 2;JButton npFive = new JButton("5");
			npFive.setActionCommand("NumpadFive");
			npFive.addActionListener(this);
			panel.add(npFive,c);		
		c.gridx = 3;JButton npSix = new JButton("6");
			npSix.setActionCommand("NumpadSix");
			npSix.addActionListener(this);
			panel.add(npSix,c);
		c.gridx = 4;JButton minButton = new JButton("\u2013");
			minButton.setActionCommand("Subtract");
			minButton.addActionListener(this);
			panel.add(minButton,c);
		// Row 7
		c.gridy = 6;				
		c.gridx = 1;JButton npOne = new JButton("1");
			npOne.setActionCommand("NumpadOne");
			npOne.addActionListener(this);
			panel.add(npOne,c);
		c.gridx = 2;JButton npTwo = new JButton("2");
			npTwo.setActionCommand("NumpadTwo");
			npTwo.addActionListener(this);
			panel.add(npTwo,c);		
		c.gridx = 3;JButton npThree = new JButton("3");
			npThree.setActionCommand("NumpadThree");
			npThree.addActionListener(this);
			panel.add(npThree,c);
		c.gridx = 4;JButton plusButton = new JButton("+");
			plusButton.setActionCommand("Add");
			plusButton.addActionListener(this);
			panel.add(plusButton,c);
		// Row 8
		c.gridy = 7;
		c.gridx = 0;
		c.gridx = 1;JButton npZero = new JButton("0");
			npZero.setActionCommand("NumpadZero");
			npZero.addActionListener(this);
			panel.add(npZero,c);
		c.gridx = 2;JButton period = new JButton(".");
			period.setActionCommand("DecimalPoint");
			period.addActionListener(this);
			panel.add(period,c);		
		c.gridx = 3;JButton negButton = new JButton("(\u2014)");
			negButton.setActionCommand("Negate");
			negButton.addActionListener(this);
			panel.add(negButton,c);
		c.gridx = 4;JButton enterButton = new JButton("GRAPH");
			enterButton.setActionCommand(ACTION_GRAPH);
			enterButton.addActionListener(this);
			panel.add(enterButton,c);
			
			return panel;
	}
	
	/**
	 * Creates and returns the graph {@link JPanel} that hosts the graph
	 * control button layout.
	 * 
	 * @return Graph button layout {@link JPanel}
	 */
	private JPanel createGraphButtonPanel() {
		// Graph-mode controls. Row 0 holds CLEAR, which the controller handles, and FUNC, which
		// returns to entry mode. The row below holds the trace panel and the boundary spinners
		// side by side.
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.0; c.weighty = 1.0;
		c.gridy = 0;
		c.insets = new Insets(3,3,3,3);	
		c.gridx = 0;JButton clearButton = new JButton("CLEAR");
			clearButton.setActionCommand("ClearExpressions");
			clearButton.addActionListener(this);
			panel.add(clearButton,c);		
		c.gridx = 1;JButton funcButton = new JButton("FUNC");
			funcButton.setActionCommand(ACTION_FUNC);
			funcButton.addActionListener(this);
			panel.add(funcButton,c);	
		// GridBagLayout gives no space to the empty row 1, so using gridy 2 places this row
		// directly under the buttons.
		c.gridy = 2;
		c.insets = new Insets(0,0,0,0);
		c.gridx = 0;
			c.weightx = 1.0; c.fill = GridBagConstraints.BOTH;
			// Created empty here. createTracePanel refills it each time the graph display is
			// shown, so it reflects the expressions present at that moment.
			tracePanel = new JPanel();
				tracePanel.setBorder(BorderFactory.createTitledBorder("Trace"));
			panel.add(tracePanel,c);
			// Resets weightx so that only the trace panel takes extra width and the boundary panel
			// keeps its preferred width.
			c.weightx = 0.0; c.fill = GridBagConstraints.BOTH;
		c.gridx = 1;
			panel.add(createSettingPanel(),c);
			
		return panel;
		
	}
	
	/**
	 * (Re)Creates and initializes a {@link JPanel} to display trace details 
	 * when the graph is enabled.
	 */
	private void createTracePanel() {
		// Removes the previous rows before rebuilding, so repeated graph displays do not stack
		// duplicate labels.
		tracePanel.removeAll();
		tracePanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3,3,3,3);
		c.weighty = 0.0;
		
		int y = 0;
		
			JLabel xLabel = new JLabel("x");
				xLabel.setFont(xLabel.getFont().deriveFont(16f));
				xLabel.setHorizontalAlignment(JLabel.TRAILING);
			// A new label replaces the old one on every rebuild. performTrace writes to the field,
			// so it always updates the label currently on screen.
			traceXValueLbl = new JLabel(" = ?");
				traceXValueLbl.setFont(traceXValueLbl.getFont().deriveFont(16f));
			c.gridy = y++; c.gridx = 0; c.anchor = GridBagConstraints.LINE_END;
				c.weightx = 0.0; c.fill = GridBagConstraints.NONE;
			tracePanel.add(xLabel,c);
		c.gridx = 1; c.anchor = GridBagConstraints.LINE_START;
				c.weightx = 1.0; c.fill = GridBagConstraints.HORIZONTAL;
			tracePanel.add(traceXValueLbl,c);
			
		// Counts only the expressions actually shown. Colours therefore follow order among
		// non-empty expressions; with a palette of n colours, the (n+1)th shown expression reuses
		// colour 0.
		int i = 0;
		for(CalculatorExpression expr : getController().getExpressions()) {
			// Empty expressions get no trace row. Their value labels still receive values in
			// performTrace but are never placed on screen.
			if(!expr.toString().equals("")) {
				JLabel exLabel = new JLabel(expr.toString());
					exLabel.setForeground(GraphController.GRAPH_COLORS[i]);
					exLabel.setFont(exLabel.getFont().deriveFont(16f));
					exLabel.setHorizontalAlignment(JLabel.TRAILING);
				// Reuses the label owned by the expression's GraphExpressionUI instead of creating
				// one, so setTraceValue on that UI updates this row. Its text is reset to " = ?"
				// until the first trace.
				JLabel valueLabel = uiMap.get(expr).getTraceLabel();
					valueLabel.setText(" = ?");
					valueLabel.setForeground(GraphController.GRAPH_COLORS[i]);
				c.gridy = y++; c.gridx = 0; c.anchor = GridBagConstraints.LINE_END;
					c.weightx = 0.0; c.fill = GridBagConstraints.HORIZONTAL;
				tracePanel.add(exLabel,c);
				c.gridx = 1; c.anchor = GridBagConstraints.LINE_START;
					c.weightx = 1.0; c.fill = GridBagConstraints.HORIZONTAL;
				tracePanel.add(valueLabel,c);
				i = (i + 1) % GraphController.GRAPH_COLORS.length;
			}
		}
		
			// An empty label spanning both columns with weighty 1 absorbs leftover height, which
			// keeps the rows packed at the top of the panel.
			c.weighty = 1.0; c.weightx = 1.0; c.gridwidth = 2;
			c.gridx = 0; c.gridy = y++; 
			tracePanel.add(new JLabel(),c);
			
		// Components were swapped on a panel that may already be visible, so the layout must be
		// recomputed for the new rows to appear.
		tracePanel.revalidate();
		
	}
	
	/**
	 * Creates and returns a GUI panel for adjusting the x- and y- 
	 * boundaries of the graph.
	 * 
	 * @return settings panel
	 */
	private JPanel createSettingPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder("Boundaries"));
		panel.setLayout(new GridBagLayout());
		
			JLabel minXLabel = new JLabel("Minimum X = ");
				minXLabel.setHorizontalAlignment(JLabel.TRAILING);
			// Each spinner starts at the graph controller's current bound, has no limits and steps
			// by 0.1. Its listener pushes every change straight to the matching setter, for
			// example 0.1 up from -10.0 sends -9.9 to setMinX.
			JSpinner minXSpinner = new JSpinner(new SpinnerNumberModel(graphController.getMinX(),
					Double.NEGATIVE_INFINITY,Double.POSITIVE_INFINITY,0.1));
				minXSpinner.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent event) {
						graphController.setMinX( ((Double) ((JSpinner) event.getSource()).getValue()).doubleValue() );
					}
				});
				// Only the width counts. The zero height is made up by the VERTICAL fill, which
				// stretches the spinner to its row height, set by the label beside it.
				minXSpinner.setPreferredSize(new Dimension(SPINNER_WIDTH,0));
			JLabel maxXLabel = new JLabel("Maximum X = ");
				maxXLabel.setHorizontalAlignment(JLabel.TRAILING);
			JSpinner maxXSpinner = new JSpinner(new SpinnerNumberModel(graphController.getMaxX(),
					Double.NEGATIVE_INFINITY,Double.POSITIVE_INFINITY,0.1));
				maxXSpinner.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent event) {
						graphController.setMaxX( ((Double) ((JSpinner) event.getSource()).getValue()).doubleValue() );
					}
				});
				maxXSpinner.setPreferredSize(new Dimension(SPINNER_WIDTH,0));
			
			JLabel minYLabel = new JLabel("Minimum Y = ");
				minYLabel.setHorizontalAlignment(JLabel.TRAILING);
			JSpinner minYSpinner = new JSpinner(new SpinnerNumberModel(graphController.getMinY(),
					Double.NEGATIVE_INFINITY,Double.POSITIVE_INFINITY,0.1));
				minYSpinner.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent event) {
						graphController.setMinY( ((Double) ((JSpinner) event.getSource()).getValue()).doubleValue() );
					}
				});
				minYSpinner.setPreferredSize(new Dimension(SPINNER_WIDTH,0));
			JLabel maxYLabel = new JLabel("Maximum Y = ");
				maxYLabel.setHorizontalAlignment(JLabel.TRAILING);
			JSpinner maxYSpinner = new JSpinner(new SpinnerNumberModel(graphController.getMaxY(),
					Double.NEGATIVE_INFINITY,Double.POSITIVE_INFINITY,0.1));
				maxYSpinner.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent event) {
						graphController.setMaxY( ((Double) ((JSpinner) event.getSource()).getValue()).doubleValue() );
					}
				});
				maxYSpinner.setPreferredSize(new Dimension(SPINNER_WIDTH,0));
				
			GridBagConstraints c = new GridBagConstraints();
			c.weightx = 1.0; c.weighty = 1.0;
			c.fill = GridBagConstraints.VERTICAL;
			c.insets = new Insets(3,3,3,3);	
			c.gridy = 0;
			// Labels take all spare width and sit against their right edge, while spinners take
			// none, so each label stays next to its spinner.
			c.gridx = 0;c.anchor = GridBagConstraints.LINE_END;c.weightx = 1.0;
				panel.add(minXLabel,c);
			c.gridx = 1;c.anchor = GridBagConstraints.LINE_START;c.weightx = 0.0;
				panel.add(minXSpinner,c);
			c.gridy = 1;
			c.gridx = 0;c.anchor = GridBagConstraints.LINE_END;c.weightx = 1.0;
				panel.add(maxXLabel,c);
			c.gridx = 1;c.anchor = GridBagConstraints.LINE_START;c.weightx = 0.0;
				panel.add(maxXSpinner,c);
			c.gridy = 2;
			c.gridx = 0;c.anchor = GridBagConstraints.LINE_END;c.weightx = 1.0;
				panel.add(minYLabel,c);
			c.gridx = 1;c.anchor = GridBagConstraints.LINE_START;c.weightx = 0.0;
				panel.add(minYSpinner,c);
			c.gridy = 3;
			c.gridx = 0;c.anchor = GridBagConstraints.LINE_END;c.weightx = 1.0;
				panel.add(maxYLabel,c);
			c.gridx = 1;c.anchor = GridBagConstraints.LINE_START;c.weightx = 0.0;
				panel.add(maxYSpinner,c);
			
		return panel;
		
	}
	
	/**
	 * Creates UI elements for a new {@link CalculatorExpression}
	 * to the view. The new expression is immediately made active.
	 * 
	 * @param expr The new expression to host.
	 * @throws IllegalArgumentException If the passed expression
	 * 		is already tagged to an existing {@link GraphExpressionUI}
	 * 		object.
	 */
	private void addExpressionUI(CalculatorExpression expr) {

		// Guards against a second row for the same expression, which would leave an orphan panel
		// in functionDisplay.
		if(uiMap.get(expr) != null)
			throw new IllegalArgumentException("Expression already has a tag.");
		
		// Making the expression active first lets enableActiveExpression, at the end, highlight
		// the new row.
		getController().setActiveExpression(expr);
		GraphExpressionUI uiElement = new GraphExpressionUI(expr);
		// Rows are appended, so their order on screen follows the order in which expressions were
		// added.
		this.functionDisplay.add(uiElement.getExpressionPanel());
		this.functionDisplay.revalidate();
		// enableActiveExpression looks up a UI for every controller expression, so this entry must
		// be stored before it runs.
		uiMap.put(expr, uiElement);
			
		enableActiveExpression();
		
	}
	
	/**
	 * Colors the border of every expression panel, greys out the
	 * inactive expression fields and highlights the active one.
	 */
	private void enableActiveExpression() {
			
		// Border colour comes from position in the controller's list, wrapping round the palette.
		// The third expression gets GRAPH_COLORS[2], and positions past the palette's end start
		// again at index 0.
		int i = 0;
		for(CalculatorExpression expr : getController().getExpressions()) {
			GraphExpressionUI ui = uiMap.get(expr);
			ui.getExpressionField().setBackground(INACTIVE_COLOR);
			ui.getExpressionPanel().setBorder(BorderFactory.createLineBorder(
					GraphController.GRAPH_COLORS[i],FUNCTION_PANEL_BORDER_WIDTH));
			i = (i + 1) % GraphController.GRAPH_COLORS.length;
		}
		
		// Runs after the loop, so the active field ends up white even though the loop greyed every
		// field.
		getActiveExpressionUI().getExpressionField().setBackground(Color.WHITE);
		
	}
	
	/**
	 * Returns the {@link GraphExpressionUI} corresponding
	 * to the view's currently active expression.
	 * 
	 * @return UI of the active expression
	 */
	private GraphExpressionUI getActiveExpressionUI() {
		return uiMap.get(getController().getActiveExpression());
	}
	
	/**
	 * Adds a UI for the active expression if it has none yet and
	 * shows the expression's text in it.
	 */
	public void activeExpressionChanged() {
		// Called when the controller's active expression changes; the superclass handling runs
		// first.
		super.activeExpressionChanged();
		// An expression the controller made active without this view's knowledge gets a row here.
		// addExpressionUI also re-applies the highlight.
		if(this.getActiveExpressionUI() == null) {
			addExpressionUI(getController().getActiveExpression());
		}
		// Copies the expression's current text into its field, which keeps what the keypad typed
		// visible in the row.
		this.getActiveExpressionUI().getExpressionField().setText(getController().getActiveExpression().toString());
	}
	
	/**
	 * Rebuilds the expression UIs around the remaining active expression
	 * and returns to function entry.
	 */
	public void allExpressionsCleared() {
		super.allExpressionsCleared();
		// Every row and map entry goes, since the previous expressions no longer apply.
		functionDisplay.removeAll();
		uiMap.clear();
		// Rebuilds a single row for whichever expression the controller now has active.
		addExpressionUI(getController().getActiveExpression());
		// Also forces the primary keypad, so a CLEAR from graph mode lands back in function entry.
		setOutputMode(OutputMode.ENTER_FUNCTIONS);
	}
	
	/**
	 * Finds the the {@link GraphExpressionUI} that follows
	 * the currently active expression and makes it the active
	 * expression. An empty active expression is removed. If a single
	 * empty graph expression UI exists, it is replaced. If six
	 * expression UI's exist, a new UI is not added.
	 */
	private void nextGraphEntry() {
		
		// The variable named previous ends up holding the expression after the active one, if
		// there is one.
		CalculatorExpression current = getController().getActiveExpression();
		CalculatorExpression previous = null;
		boolean setNext = false;
			
		ArrayList<CalculatorExpression> exprs = getController().getExpressions();
		
		// Stopping one short of the end means the last expression is never matched. When it is
		// active, setNext stays false and the code falls through to the add-or-drop decision.
		for(int i = 0; i < exprs.size()-1; i++) {
			CalculatorExpression cur = exprs.get(i);
			if(cur.equals(current) && (i + 1) < exprs.size()) {
				previous = exprs.get(i + 1);
				setNext = true;
				break;
			}
		}
		
		// All three flags use the list size before any removal. With six expressions and an empty
		// last one, the empty entry is removed and, because maxFunc was true, no new one is added,
		// leaving five.
		boolean curEmpty = current.toString().equals("");
		// A lone empty expression is only cleared by removeActiveGraphEntry, and drop stops a new
		// blank one from being appended after it.
		boolean replace = exprs.size() == 1 && curEmpty;
		boolean maxFunc = exprs.size() == MAX_FUNCTION_COUNT;
		boolean drop = maxFunc | replace;
		// Removal happens before the next expression is activated. Active B empty in [A, B, C]
		// removes B, then C becomes active.
		if(curEmpty) removeActiveGraphEntry();
		// With [A, B, C] and B active and non-empty, C becomes active. With C active, non-empty
		// and fewer than six expressions, a new blank expression is appended and made active.
		if(setNext) {
			getController().setActiveExpression(previous);
			enableActiveExpression();
		}
		
		else if(!drop)
			addExpressionUI(new CalculatorExpression());
		
		
	}
	
	/**
	 * Finds the the {@link GraphExpressionUI} that precedes
	 * the currently active expression and makes it the active
	 * expression. If the currently active expression is empty,
	 * its UI is removed instead.
	 */
	private void previousGraphEntry() {
		
		// A non-empty entry moves the highlight back one place; an empty one is deleted instead of
		// being left behind.
		if(!getController().getActiveExpression().toString().equals("")) {
			
			CalculatorExpression previous = null;
			CalculatorExpression expr = getController().getActiveExpression();
			
			ArrayList<CalculatorExpression> exprs = getController().getExpressions();
			
			// Tracks the element seen just before each match. With [A, B, C] and C active, B
			// becomes active. When the first expression is active, previous is still null and
			// nothing changes.
			for(int i = 0; i < exprs.size(); i++) {
				CalculatorExpression cur = exprs.get(i);
				if(cur.equals(expr)) {
					if(previous != null) {
						getController().setActiveExpression(previous);
						enableActiveExpression();
						return;
					}
				}
				previous = cur;
			}
			
		} else
			removeActiveGraphEntry();
			
	}
	
	/**
	 * Removes the currently active {@link GraphExpressionUI}
	 * from the view. If only one expression exists, the expression is
	 * cleared instead of removed.
	 */
	private void removeActiveGraphEntry() {
		// The panel and map entry are looked up through the active expression, so both must be
		// removed before the controller changes which expression is active.
		functionDisplay.remove(getActiveExpressionUI().getExpressionPanel());
		functionDisplay.revalidate();
		uiMap.remove(getController().getActiveExpression());
		// With one expression left, the controller clears it instead of removing it, so the list
		// never becomes empty.
		if(getController().getExpressions().size() == 1) {
			getController().clearActiveExpression();
		} else {
			getController().removeActiveExpression();
		}
		// Re-colours the remaining rows, because positions and therefore colours shift after a
		// removal.
		enableActiveExpression();
	}
	
	/**
	 * Sets the {@link OutputMode} for the view.
	 * 
	 * @param mode {@link OutputMode}
	 */
	private void setOutputMode(OutputMode mode) {
		this.outputMode = mode;
		String card = null;
		if(this.outputMode == OutputMode.ENTER_FUNCTIONS) {
			// Returning to function entry always resets the keypad to primary, even if the
			// secondary or graph pad was showing.
			this.setButtonMode(ButtonMode.PRIMARY);
			card = CARD_OUTPUT_ENTER_FUNCTIONS;
		} else if(this.outputMode == OutputMode.GRAPH_DISPLAY) {
			// Rebuilt before the card is shown, so the trace rows match the current expressions
			// and colours.
			createTracePanel();
			this.setButtonMode(ButtonMode.GRAPH);
			card = CARD_OUTPUT_GRAPH_DISPLAY;
		}
		((CardLayout) outputCardPanel.getLayout()).show(outputCardPanel,card);
	}
	
	/**
	 * Sets the {@link ButtonMode} for the view.
	 * 
	 * @param mode {@link ButtonMode}
	 */
	private void setButtonMode(ButtonMode mode) {
		buttonMode = mode;
		String card = null;
		// Maps each mode to its card name. The names must match the strings the cards were
		// registered under in initComponents.
		if(buttonMode == ButtonMode.PRIMARY)
			card = CARD_BUTTONS_PRIMARY;
		else if(buttonMode == ButtonMode.SECONDARY)
			card = CARD_BUTTONS_SECONDARY;
		else if(buttonMode == ButtonMode.GRAPH)
			card = CARD_BUTTONS_GRAPH;
		((CardLayout) buttonCardPanel.getLayout()).show(buttonCardPanel,card);
	}
	
	/**
	 * Handles the graphing specific actions and passes all others
	 * to the controller.
	 */
	public void actionPerformed(ActionEvent e) {
		// Stays true for every command except the 2nd key. The check at the end uses it to tell a
		// fresh switch to the secondary pad from a key pressed on it.
		boolean secondary = true;
		String action = e.getActionCommand();
		if(action.equals(ACTION_NEXT_FUNCTION))
			nextGraphEntry();
		else if(action.equals(ACTION_PREVIOUS_FUNCTION))
			previousGraphEntry();
		else if(action.equals(ACTION_GET_SECONDARY_BUTTONS)) { 
			setButtonMode(ButtonMode.SECONDARY);
			secondary = false;
		} else if(action.equals(ACTION_GET_PRIMARY_BUTTONS))
			setButtonMode(ButtonMode.PRIMARY);
		else if(action.equals(ACTION_GRAPH)) {
			// The graph controller is prepared before the output card switches, and setOutputMode
			// then rebuilds the trace rows and shows the graph keypad.
			graphController.prepare();
			setOutputMode(OutputMode.GRAPH_DISPLAY);
		}
		else if(action.equals(ACTION_FUNC))
			setOutputMode(OutputMode.ENTER_FUNCTIONS);
		else
			getController().actionPerformed(e);
		
		// If, after all actions have been performed,
		// the secondary button mode is still active (and,
		// thus wasn't in place during this action call),
		// i.e., if the user didn't explicitly switch to it,
		// switch back to primary. This logic facilitiates
		// the anticipated fact that in most user applications,
		// secondary buttons will be used very sparingly, a
		// la the SHIFT key of a keyboard.
		
		if(secondary && buttonMode == ButtonMode.SECONDARY) {
			setButtonMode(ButtonMode.PRIMARY);
		}
	}

	/**
	 * Implements {@link TraceListener}.
	 */
	public void performTrace(double x) {
		// The traced x is formatted with the controller's value formatter before being shown in
		// the x row.
		traceXValueLbl.setText(" = "+CalculatorController.formatValue(x));
		for(CalculatorExpression expr : getController().getExpressions()) {
			// Evaluates each expression at the traced x and stores the result in its UI's trace
			// label. Every listed expression therefore needs an entry in uiMap, or the lookup on
			// the next line returns null.
			Double y = getController().evaluateExpression(expr, new Double(x));
			uiMap.get(expr).setTraceValue(y);
		}
		// Hands the x back to the graph controller after all labels are updated.
		graphController.setTraceXValue(x);
	}

}
