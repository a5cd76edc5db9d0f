/*
 * Binds keyboard keys to calculator action commands. The constructor registers the controller with
 * the shared shortcut manager and then adds one listener per key. Each listener sends its command
 * string to the controller's current view as an action event. dispose removes every binding
 * through the same controller key.
 */
package net.dalviza.client.tools.calculator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import net.dalviza.client.utilities.input.KeyboardShortcutManager;

public class CalculatorKeyboardShortcutManager {

	private CalculatorController controller;
	private KeyboardShortcutManager shortcutManager;
	
	public CalculatorKeyboardShortcutManager(CalculatorController controller, KeyboardShortcutManager shortcutManager) {
		this.controller = controller;
		this.shortcutManager = shortcutManager;
		// The controller is the key under which every shortcut below is stored, and dispose uses
		// that same key to unregister them.
		shortcutManager.registerComponent(controller, "Calculator");
		// Basics
    	register('0', CalculatorController.ACTION_NUMPAD_ZERO);
    	register('1', CalculatorController.ACTION_NUMPAD_ONE);
    	register('2', CalculatorController.ACTION_NUMPAD_TWO);
    	register('3', CalculatorController.ACTION_NUMPAD_THREE);
    	register('4', CalculatorController.ACTION_NUMPAD_FOUR);
    	register('5', CalculatorController.ACTION_NUMPAD_FIVE);
    	register('6', CalculatorController.ACTION_NUMPAD_SIX);
    	register('7', CalculatorController.ACTION_NUMPAD_SEVEN);
    	register('8', CalculatorController.ACTION_NUMPAD_EIGHT);
    	register('9', CalculatorController.ACTION_NUMPAD_NINE);
    	register('.', CalculatorController.ACTION_DECIMAL_POINT);
    	// Enter has no typed character, so it is bound by key code with modifiers 0, meaning no
    	// Shift, Ctrl or Alt.
    	register(KeyEvent.VK_ENTER, 0, CalculatorController.ACTION_ENTER);
    	register('+', CalculatorController.ACTION_ADD);
    	register('-', CalculatorController.ACTION_SUBTRACT);
    	register('*', CalculatorController.ACTION_MULTIPLY);
    	register('/', CalculatorController.ACTION_DIVIDE);
    	register('(', CalculatorController.ACTION_OPEN_PARENTHESIS);
    	register(')', CalculatorController.ACTION_CLOSE_PARENTHESIS);
    	register('s', CalculatorController.ACTION_SINE); // Sine
    	register('o', CalculatorController.ACTION_COSINE); // Cosine
    	register('t', CalculatorController.ACTION_TANGENT); // Tangent
    	register('x', CalculatorController.ACTION_VARIABLE_X); // x
    	// '^' inserts e^x, while the general power operator is on 'y'.
    	register('^', CalculatorController.ACTION_BASE_E_EXPONENT); // e^x
    	register('p', CalculatorController.ACTION_CONSTANT_PI); // Pi
    	register('y', CalculatorController.ACTION_EXPONENT); // y^x
    	register('!', CalculatorController.ACTION_FACTORIAL); // x!
    	register('r', CalculatorController.ACTION_INVERSE); // 1/x
    	register('n', CalculatorController.ACTION_LOGARITHM_NATURAL); // ln(x)
    	register('l', CalculatorController.ACTION_LOGARITHM); // log(x)
    	register(KeyEvent.VK_F9, 0, CalculatorController.ACTION_NEGATE); // (-1)*x
    	register('@', CalculatorController.ACTION_SQUARE); // x^2
    	// F2, F3 and F4 all flip between radians and degrees, so pressing any two of them returns
    	// to the starting mode.
    	register(KeyEvent.VK_F2, 0, CalculatorController.ACTION_TOGGLE_ANGLE_MODE);
    	register(KeyEvent.VK_F3, 0, CalculatorController.ACTION_TOGGLE_ANGLE_MODE);
    	register(KeyEvent.VK_F4, 0, CalculatorController.ACTION_TOGGLE_ANGLE_MODE);
    	// Special, non-character keyboard events
    	register(KeyEvent.VK_BACK_SPACE, 0, CalculatorController.ACTION_BACKSPACE);
    	// Delete, like Backspace, undoes the last whole entry rather than deleting forward.
    	register(KeyEvent.VK_DELETE, 0, CalculatorController.ACTION_BACKSPACE);
	}
	
	public void dispose() {
		shortcutManager.unregisterComponent(controller);
	}
	
	private void fire(String command) {
		// The view is looked up on every key press, so after setDisplayMode replaces the view,
		// keys reach the new one without re-registering.
		controller.getView().actionPerformed(new ActionEvent(this, 0, command));
	}
	
    /**
     * KeyStroke.getKeyStroke(char) gives a key-typed stroke, so a binding matches the produced
     * character: '+' fires whichever physical key combination types it.
     */
    private void register(char keyChar, final String command) {
    	shortcutManager.registerShortcut(controller, KeyStroke.getKeyStroke(keyChar), new ActionListener() {
    		public void actionPerformed(ActionEvent event) {
    			fire(command);
    		}
    	});
    }
    
    /**
     * This form gives a key-pressed stroke, used for keys such as F9 or Delete that produce no
     * typed character.
     */
    private void register(int keyCode, int modifiers, final String command) {
    	shortcutManager.registerShortcut(controller, KeyStroke.getKeyStroke(keyCode, modifiers), new ActionListener(){
    		public void actionPerformed(ActionEvent event) {
    			fire(command);
    		}
    	});
    }
    
}
