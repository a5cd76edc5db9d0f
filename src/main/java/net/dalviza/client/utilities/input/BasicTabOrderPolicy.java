/*
 * Supplies a Swing focus order built from numbered groups of components: groups are visited by
 * index, and within each group components are visited in the order they were added. The add, clear
 * and default-component methods fill the shared group lists, and setRootComponent installs the
 * policy and Tab key bindings on a container. The four traversal overrides then scan those lists,
 * skipping any component that is not both visible and enabled. Forward and backward traversal wrap
 * around to the first or last usable component, so the groups must be filled before traversal is
 * useful.
 */
package net.dalviza.client.utilities.input;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * BasicTabOrderPolicy class. This focus traversal policy moves through the
 * explicitly added components group by group, in the order the components
 * were added to each group, skipping hidden or disabled components.
 */
public class BasicTabOrderPolicy extends FocusTraversalPolicy 
{   
    /**
     * One list per group, all created by the constructor; a group index passed to the add or clear
     * methods must be below the count given there, or ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    ArrayList<ArrayList<Component>> componentGroups;
    /**
     * Returned as-is by getDefaultComponent and stays null until one of the two setters runs; its
     * visibility is not rechecked later.
     */
    Component defaultComponent;
    
    public BasicTabOrderPolicy(int groupCount)
    {
        // The capacity argument only sizes the outer list; the loop below creates the groupCount
        // empty groups, so 3 gives groups 0, 1 and 2.
        componentGroups = new ArrayList<ArrayList<Component>>(groupCount);
        for(int i = 0; i < groupCount; i++)
            componentGroups.add(new ArrayList<Component>());
    }
    
    public BasicTabOrderPolicy ()
    {
        // A single group 0, which is the group the add and clear overloads without an index use.
        this(1);
    }
    
    
    public void setRootComponent(JComponent rootComponent)
    {
        // With this policy as provider on a focus cycle root, the KeyboardFocusManager consults
        // the traversal methods below for components inside the root.
        rootComponent.setFocusTraversalPolicy(this);
        rootComponent.setFocusTraversalPolicyProvider(true);
        rootComponent.setFocusCycleRoot(true);
        
        // Bindings go in the map used while focus is anywhere inside the root, so Tab is caught
        // even when a child component has focus.
        InputMap imap = rootComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap ampa = rootComponent.getActionMap();
        
        //Setup forwards 
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "Forward Tab");
        // Ctrl+Tab is bound to the same action key, so both strokes move focus forward.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK), "Forward Tab");  
        ampa.put("Forward Tab", new AbstractAction() {
            private static final long serialVersionUID = 1L; public void actionPerformed(ActionEvent e) 
            { KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager(); 
              // Moving focus through the manager leads it to ask this policy's getComponentAfter
              // for components in this cycle.
              manager.focusNextComponent(); }});
        
        //Setup backwards
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "Reverse Tab");
        // Shift+Tab and Ctrl+Shift+Tab both map to the backward action.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK), "Reverse Tab");
        ampa.put("Reverse Tab", new AbstractAction() {
            private static final long serialVersionUID = 1L; public void actionPerformed(ActionEvent e) 
            { KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager(); 
              manager.focusPreviousComponent(); }}); 
    }
    
    public void addComponent(Component component)
    {
        addComponent(0, component);
    }
    
    public void addComponent(int group, Component component)
    {
        // Nothing prevents adding the same component twice; forward traversal then starts from its
        // first occurrence and backward traversal from its last.
        componentGroups.get(group).add(component);
    }
    
    public void addComponents(List<Component> components)
    {
        addComponents(0, components);
    }
    
    public void addComponents(int group, List<Component> components)
    {
        componentGroups.get(group).addAll(components);
    }
    
    public void clearComponents()
    {
        clearComponents(0);
    }
    
    public void clearComponents(int group)
    {
        componentGroups.get(group).clear();
    }
    
    public void setDefaultComponent(Component defaultComponent)
    {
        this.defaultComponent = defaultComponent;
    }
    
    public void setFirstComponentAsDefault()
    {
        // Evaluated once, now: later changes in visibility or enablement do not move the default,
        // and it is null if nothing is usable at this moment.
        defaultComponent = this.getFirstComponent(null);
    }
    
    // Returns default component.
    @Override
    public Component getDefaultComponent(Container aContainer) 
    {
        return defaultComponent;
    }
    
    
    /* Returns the component following the passed in component in the tab order */
    @Override
    public Component getComponentAfter(Container container, Component comp) 
    {
        // Becomes true once comp is found; from then on the first visible, enabled component after
        // it, possibly in a later group, is returned.
        boolean returnNext = false;
        for (int i = 0; i < componentGroups.size(); i++)
        {
            ArrayList<Component> list = componentGroups.get(i);
            for (int j = 0; j < list.size(); j++)
            {
                if (returnNext == true)
                {
                    Component c = list.get(j);
                    if (c.isVisible() && c.isEnabled())
                            return c;
                }
                else if (list.get(j) == comp)
                    returnNext = true;
            }
        }
        // If comp was found but nothing usable follows it, traversal wraps to the first usable
        // component; if comp is in no group the result is null. Example: groups [[a, b], [c]] with
        // c current gives a.
        return (returnNext == true) ? getFirstComponent(null) : null;
    }
    
    /* Returns the component before the passed in component in the tab order */
    @Override
    public Component getComponentBefore(Container container, Component comp) 
    {
        boolean returnNext = false;
        // Mirrors getComponentAfter: groups and their members are walked from the end, with the i
        // - 1 and j - 1 indexes keeping the counters above zero.
        for(int i = componentGroups.size(); i > 0; i--)
        {
            ArrayList<Component> list = componentGroups.get(i - 1);
            for(int j = list.size(); j > 0; j--)
            {
                if (returnNext == true)
                {
                    Component c = list.get(j - 1);
                    if (c.isVisible() && c.isEnabled())
                        return c;
                }
                else if (list.get(j - 1) == comp)
                    returnNext = true;
            }
        }
            
        // Wraps to the last usable component when comp was found with nothing usable before it;
        // null when comp is in no group.
        return (returnNext == true) ? getLastComponent(null) : null;
    }
    
    /* Returns the first component in the tab order */
    @Override
    public Component getFirstComponent(Container container) 
    {
        // The container argument is ignored; the answer depends only on the groups and is null
        // when no listed component is visible and enabled.
        for (int i = 0; i < componentGroups.size(); i++)
        {
            ArrayList<Component> list = componentGroups.get(i);
            for (int j = 0; j < list.size(); j++)
            {
                Component c = list.get(j);
                if (c.isVisible() && c.isEnabled())
                    return c;
            }
        }
        return null;
    }
    
  /* Returns the last component in the tab order */
    @Override
    public Component getLastComponent(Container container) 
    {
        // Walking groups and members backwards means the last usable entry of the highest-index
        // non-empty group wins.
        for(int i = componentGroups.size(); i > 0; i--)
        {
            ArrayList<Component> list = componentGroups.get(i - 1);
            for(int j = list.size(); j > 0; j--)
            {
                Component c = list.get(j - 1);
                if (c.isVisible() && c.isEnabled())
                    return c;
            }
        }
        return null;
    }
}
