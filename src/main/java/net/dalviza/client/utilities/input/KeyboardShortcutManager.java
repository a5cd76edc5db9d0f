package net.dalviza.client.utilities.input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/** The KeyboardShortcutManager class is used to manage the keystrokes and their
 * assigned keyboard shortcuts. The KeyboardShortcutManager just determines if 
 * the key stroke is intended for the component. Each component must be 
 * registered first with a string used to identify the component. One by one 
 * register the actions along with a KeyStroke. A KeyboardShortcutManager can 
 * also suspend and activate shortcuts completely through class method on the 
 * shortcut manager. */

public class KeyboardShortcutManager 
{
    /**
     * INACTIVE components never win a shared keystroke, and BACKGROUND is the level of a newly
     * registered component.
     */
    public static int INACTIVE = -1;
    public static int BACKGROUND = 0;
    public static int ACTIVE = 1;
    
    private boolean shortcutsEnabled = true;
    
    private ArrayList<JComponent> rootComponents;    
    private HashMap<Object,ComponentData> componentMap;
    private HashMap<KeyStroke,ArrayList<Object>> keystrokeMap;
    private ArrayList<ComponentData> activeList;

    
    /** Constructor for a keyboard shortcut manager. After the manager is 
     * created components can be added using the registerComponent method. */
    public KeyboardShortcutManager(List<JComponent> rootComponents)
    {
        // The list of roots is copied, so later changes to the caller's list have no effect.
        this.rootComponents = new ArrayList<JComponent>(rootComponents);
        componentMap = new HashMap<Object, ComponentData>();
        keystrokeMap = new HashMap<KeyStroke, ArrayList<Object>>();
        activeList = new ArrayList<ComponentData>();
    }
    
    /** Removes all shortcut bindings from the root components. */
    public void dispose()
    {
        // Only the bindings are removed; the maps keep their entries.
        for(KeyStroke keyStroke:keystrokeMap.keySet())
        {
            for(JComponent rootComponent:rootComponents)
            {
                InputMap inputMap = rootComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                ActionMap actionMap = rootComponent.getActionMap();
                Object key = inputMap.get(keyStroke);
                inputMap.remove(keyStroke);
                actionMap.remove(key);
            }
        }
    }
    
    /** Registers a component with the manager. */
    public void registerComponent(Object component, String componentName)
    {
        if (componentMap.containsKey(component))
            unregisterComponent(component);
        // Re-registering drops the component's shortcuts and resets its level to BACKGROUND.
        componentMap.put(component, new ComponentData(componentName));
    }
    
    /** Sets the active level for a component. */
    public void setActiveLevel(Object component, int level)
    {
        // This throws NullPointerException for a component that was never registered.
        componentMap.get(component).activeLevel = level;
    }
    
    /** Gets the active level for a component. */
    public int getActiveLeve(Object component)
    {
        return componentMap.get(component).activeLevel;
    }
    
    /** Checks if a shortcut is already registered for a component. */
    public boolean isShortcutRegistered(Object component, KeyStroke keyStroke)
    {
        ComponentData cd = componentMap.get(component);
        if (cd == null)
            throw new RuntimeException("Component has not been registered with the keyboard manager.");

        return cd.keystrokes.keySet().contains(keyStroke);
    }
    
    /** Registers a keyStroke to be handled by the component. */
    public void registerShortcut(Object component, KeyStroke keyStroke, ActionListener listener)
    {
        ComponentData cd = componentMap.get(component);
        if (cd == null)
            throw new RuntimeException("Component has not been registered with the keyboard manager.");
        
        ArrayList<Object> components = keystrokeMap.get(keyStroke);
        if (components == null)
        {
            components = new ArrayList<Object>();
            keystrokeMap.put(keyStroke, components);
        }
        if (cd.keystrokes.keySet().contains(keyStroke))
            throw new RuntimeException("Keystroke is already registered for the component.");

        cd.keystrokes.put(keyStroke, listener);
        components.add(component);
        
        // Only the first component for a keystroke installs the bindings; later ones just join the
        // list. The single KeyStrokeManager serves as both the action key and the action.
        if (components.size() > 1)
            return;

        KeyStrokeManager ksm = new KeyStrokeManager(keyStroke);
        for(JComponent rootComponent:rootComponents)
        {
            InputMap inputMap = rootComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            ActionMap actionMap = rootComponent.getActionMap();
            // Every root gets the binding, so the shortcut works while focus is anywhere inside
            // any of them.
            inputMap.put(keyStroke, ksm);
            actionMap.put(ksm, ksm);
        }
    }
    
    /** Unregisters a keyStroke from being handled by the component */
    public void unregisterShortcut(Object component, KeyStroke keyStroke)
    {
        ComponentData cd = componentMap.get(component);
        if (cd == null)
            throw new RuntimeException("Component has not been registered with the keyboard manager.");
        
        ArrayList<Object> components = keystrokeMap.get(keyStroke);
        if (components == null)
            return;

        components.remove(component);
        cd.keystrokes.remove(keyStroke);
        // The bindings are removed only when no component is left for the keystroke.
        if (components.isEmpty())
            removeKeystroke(keyStroke);
    }
    
    /** Unregisters a component from getting shortcuts */
    public void unregisterComponent(Object component)
    {
        ComponentData cd = componentMap.get(component);
        if (cd == null)
            return;

        for(KeyStroke keyStroke:cd.keystrokes.keySet())
        {
            ArrayList<Object> components = keystrokeMap.get(keyStroke);
            components.remove(component);
            if (components.isEmpty())
                removeKeystroke(keyStroke);
        }
        
        componentMap.remove(component);
    }
    
    private void removeKeystroke(KeyStroke keyStroke)
    {
        keystrokeMap.remove(keyStroke);
        
        for(JComponent rootComponent:rootComponents)
        {
            InputMap inputMap = rootComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            ActionMap actionMap = rootComponent.getActionMap();
            // The action key is read before the input map entry is removed, so the matching action
            // map entry can be removed too.
            Object key = inputMap.get(keyStroke);
            inputMap.remove(keyStroke);
            actionMap.remove(key);
        }
    }
    
    /** Dispatches a keystroke to the single highest-level component registered
     * for it; nothing happens if several components share that level. */
    private void handleKeyStroke(KeyStroke keyStroke, ActionEvent event)
    {
        ComponentData receiver;
        
        ArrayList<Object> components = keystrokeMap.get(keyStroke);
        // A keystroke with only one registered component goes to it whatever its level, even
        // INACTIVE.
        if (components.size() > 1)
        {
            int levelSeen = INACTIVE;
            // activeList is a reused field, so its contents mean something only during this call.
            activeList.clear();
            for(int i = components.size(); i > 0; i--)
            {
                Object o = components.get(i - 1);
                ComponentData cd = componentMap.get(o);
                // For example, with A and C at ACTIVE and B at BACKGROUND, both A and C end up in
                // activeList and nobody receives the key. With C at BACKGROUND instead, only A
                // does.
                if (cd.activeLevel > INACTIVE)
                {
                    if (cd.activeLevel == levelSeen)
                        activeList.add(cd);
                    else if (cd.activeLevel > levelSeen)
                    {
                        activeList.clear();
                        activeList.add(cd);
                        levelSeen = cd.activeLevel;
                    }
                }
            }
            if (activeList.size() > 1)
                return;
            else if (activeList.size() == 0)
                return;
            else
                receiver = activeList.get(0);
        }
        else
            receiver = componentMap.get(components.get(0));
        
        receiver.keystrokes.get(keyStroke).actionPerformed(event);
    }

    public void setEnabled(boolean enabled) 
    {
        this.shortcutsEnabled = enabled;
    }

    private class KeyStrokeManager extends AbstractAction 
    {
        private static final long serialVersionUID = 1L; 
        KeyStroke keystroke;
        
        public KeyStrokeManager(KeyStroke keyStroke)
        {
            this.keystroke = keyStroke;
        }

        @Override
        public void actionPerformed(ActionEvent e) 
        {
            // The bindings stay installed while disabled; the action just skips dispatch.
            if (shortcutsEnabled)
                handleKeyStroke(keystroke, e);
        }
    }
    
    private static class ComponentData
    {
        public String name;
        public HashMap<KeyStroke,ActionListener> keystrokes;
        public int activeLevel;
        
        public ComponentData(String name)
        {
            activeLevel = BACKGROUND;
            this.name = name;
            keystrokes = new HashMap<KeyStroke, ActionListener>();
        }
    }

}
