/*
 * Delivers mouse, motion and wheel events to listeners on behalf of one component by watching
 * every mouse event the AWT toolkit dispatches, rather than relying on listeners attached to the
 * component itself. Each event is mapped into the component's coordinates and tested against its
 * bounds. When no drag is under way, it is also tested against what is actually on top at that
 * point in the root component, so listeners hear only about an unobscured pointer. Enter and exit
 * events are built from changes in that test, and a press inside starts a drag that keeps events
 * flowing until release. The setters recompute the toolkit event mask and re-register the global
 * listener, while enable and disable add or remove it.
 */
package net.dalviza.client.utilities.input;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The ComponentMouseDispatcher class is used when a component's mouse listener 
 * Or mouse motoin listener may receive events when the component's display 
 * area has been obscured by another component. The ComponentMouseDispatcher only 
 * delivers events while the mouse is over the component
 */
public class ComponentMouseDispatcher 
{
    private Component component;
    /**
     * Used to find the deepest component under the pointer; the constructor rejects null.
     */
    private Component rootComponent;

    private MouseListener componentMouseListener;
    private MouseMotionListener componentMouseMotionListener;
    private MouseWheelListener componentMouseWheelListener;

    /**
     * Last known hover state, compared with each new event to decide when to fire enter and exit.
     */
    private boolean inComponent = false;
    /**
     * True from a press delivered inside the component until the next release; while set, events
     * are forwarded even outside the bounds and the obscuring check is skipped.
     */
    private boolean dragging = false;
    /**
     * Set by a press that lands outside the component; suppresses the drag events and the release
     * of that gesture.
     */
    private boolean draggingOutside = false;

    private Toolkit toolkit = null;
    private Listener listener = null;
    /**
     * Toolkit mask of the event kinds that currently have a listener; zero while nothing is
     * registered.
     */
    private long currentEventMask = 0;

    /**
     * Creates a new ComponentMouseDispatcher with a component to dispatch mouse events 
     * and a root component to use for get deepest component and detecting click outs.
     * 
     * @param component The component receive the mouse events.
     * @param rootComponent The root component used to determine detect mouse clicks outside.
     */
    public ComponentMouseDispatcher(Component component, Component rootComponent) 
    {
        if (rootComponent == null)
            throw new IllegalArgumentException();

        this.component = component;
        this.rootComponent = rootComponent;
    }

    public ComponentMouseDispatcher(JComponent component) 
    {
        // Uses the component's root pane, which Swing gives as null when the component is not
        // inside one, so the other constructor then throws IllegalArgumentException.
        this(component, component.getRootPane());
    }

    /**
     * Enables the mouse event dispatcher.
     */
    public void enable() 
    {
        // Does nothing when already registered or when no listener has been set, since there would
        // be no events to ask for.
        if (isEnabled() || (componentMouseListener == null && componentMouseMotionListener == null && componentMouseWheelListener == null) )
            return;

        currentEventMask = getEventMask();
        if (currentEventMask != 0) {
            toolkit = Toolkit.getDefaultToolkit();
            listener = new Listener();
            // The toolkit listener sees the matching events of every component in the application,
            // filtered only by this mask.
            toolkit.addAWTEventListener(listener, currentEventMask);
        }
    }
    
    public boolean isEnabled()
    {
        return listener != null;
    }

    /**
     * Disables the mouse event dispatcher.
     */
    public void disable() 
    {
        if (isDisabled())
            return;

        // Hover and drag state are reset as well, so a later enable starts from an outside,
        // not-dragging state.
        toolkit.removeAWTEventListener(listener);
        toolkit = null;
        listener = null;
        inComponent = false;
        dragging = false;
        currentEventMask = 0;
    }
    
    public boolean isDisabled()
    {
        return listener == null;
    }

    /**
     * Returns the current mouse listener.
     * 
     * @return The current mouse listener.
     */
    public MouseListener getMouseListener() 
    {
        return componentMouseListener;
    }

    /**
     * Sets the mouse dispatcher's mouse listener which receives the mouse events.
     * 
     * @param componentMouseListener The mouse listener.
     */
    public void setMouseListener(MouseListener componentMouseListener) 
    {
        this.componentMouseListener = componentMouseListener;
        // Setting or clearing a listener immediately changes which event kinds the toolkit
        // listener is registered for.
        udpateEventMask();
    }

    /**
     * Returns the current mouse motion listener.
     * 
     * @return The current mouse motion listener.
     */
    public MouseMotionListener getMouseMotionListener() 
    {
        return componentMouseMotionListener;
    }
    
    /**
     * Sets the mouse dispatcher's mouse motion listener to receive mouse events.
     * @param componentMouseMotionListener The mouse motion listener.
     */
    public void setMouseMotionListener(MouseMotionListener componentMouseMotionListener) 
    {
        this.componentMouseMotionListener = componentMouseMotionListener;
        udpateEventMask();
    }

    /**
     * Returns the current mouse wheel listener.
     * 
     * @return The current mouse wheel listener.
     */
    public MouseWheelListener getMouseWheelListener() 
    {
        return componentMouseWheelListener;
    }
    
    /**
     * Sets the mouse dispatcher's mouse wheel listener to receive mouse events.
     * @param componentMouseWheelListener The mouse wheel listener.
     */
    public void setMouseWheelListener(MouseWheelListener componentMouseWheelListener) 
    {
        this.componentMouseWheelListener = componentMouseWheelListener;
        udpateEventMask();
    }


    private void udpateEventMask() 
    {
        // Example: with only a mouse listener the mask is MOUSE_EVENT_MASK; adding a motion
        // listener ORs in MOUSE_MOTION_EVENT_MASK, the mask differs, and the listener is removed
        // and re-added with the wider mask.
        long oldMask = currentEventMask;
        currentEventMask = getEventMask();

        // Any non-zero mask change installs a listener, so setting a listener also turns the
        // dispatcher on even if enable was never called.
        if (currentEventMask != 0 && currentEventMask != oldMask) {
            if (isEnabled())
                toolkit.removeAWTEventListener(listener);
            else {
                toolkit = Toolkit.getDefaultToolkit();
                listener = new Listener();
            }
            toolkit.addAWTEventListener(listener, currentEventMask);
        } else if (currentEventMask == 0 && isEnabled()) {
            toolkit.removeAWTEventListener(listener);
            toolkit = null;
            listener = null;
        }
    }

    private long getEventMask() 
    {
        // Each non-null listener contributes its event-kind bit; with all three null the mask is
        // 0.
        return (componentMouseListener != null ? AWTEvent.MOUSE_EVENT_MASK : 0) | (componentMouseMotionListener != null ? AWTEvent.MOUSE_MOTION_EVENT_MASK : 0)
                | (componentMouseWheelListener != null ? AWTEvent.MOUSE_WHEEL_EVENT_MASK : 0);
    }

    private class Listener implements AWTEventListener 
    {
        @Override
        public void eventDispatched(AWTEvent event) 
        {
            int id = event.getID();
            // Only event ids that a currently set listener can handle go further, since a mask
            // group also admits ids of kinds with no listener.
            if (componentMouseListener != null && (id == MouseEvent.MOUSE_CLICKED || id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_ENTERED || id == MouseEvent.MOUSE_EXITED) 
                    || componentMouseMotionListener != null && (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED) 
                    || componentMouseWheelListener != null && id == MouseWheelEvent.MOUSE_WHEEL) 
            {
                // Filter multiple drag events reported outside the source
                // component.
                if (id == MouseEvent.MOUSE_DRAGGED && draggingOutside)
                    return;
                // The release that ends an outside press clears the flag and is swallowed, so the
                // next gesture is judged afresh.
                if (id == MouseEvent.MOUSE_RELEASED && draggingOutside) 
                {
                    draggingOutside = false;
                    return;
                }

                MouseEvent mouseEvent = (MouseEvent) event;
                Point point = mouseEvent.getPoint();

                MouseEvent converted = null;

                boolean wasInComponent = inComponent;
                // The event source may be any component in the application, so the point is mapped
                // into this component's coordinates before the bounds test.
                Point localPoint = SwingUtilities.convertPoint((Component) mouseEvent.getSource(), point, component);
                // Example: a 100x40 component accepts local x from 0 to 99 and y from 0 to 39; the
                // point (100, 10) is outside.
                boolean nowInComponent = localPoint.x >= 0 && localPoint.y >= 0 && localPoint.x < component.getWidth() && localPoint.y < component.getHeight();

                Point componentPoint;
                if (rootComponent != null) 
                {
                    Point rootPoint = SwingUtilities.convertPoint((Component) mouseEvent.getSource(), point, rootComponent);
                    // componentPoint is reached through the root, so listeners get coordinates
                    // from the same mapping used for the obscuring test.
                    componentPoint = SwingUtilities.convertPoint(rootComponent, rootPoint, component);

                    // Inside the bounds but covered by another component means the deepest
                    // component at that root point is neither this one nor a descendant, so the
                    // pointer counts as outside; during a drag the check is skipped so the drag
                    // stays with the component.
                    if (nowInComponent && !dragging) 
                    {
                        Component deepest = SwingUtilities.getDeepestComponentAt(rootComponent, rootPoint.x, rootPoint.y);
                        nowInComponent = SwingUtilities.isDescendingFrom(deepest, component);
                    }
                } 
                else
                    componentPoint = SwingUtilities.convertPoint((Component) mouseEvent.getSource(), point, component);

                // Fire mouse entered when the pointer moves into the component
                if (nowInComponent && !wasInComponent && componentMouseListener != null) 
                {
                    // The built enter event is fired before the event that caused it, so listeners
                    // see enter and then the move or press.
                    converted = new MouseEvent(component, MouseEvent.MOUSE_ENTERED, mouseEvent.getWhen(), mouseEvent.getModifiers(), componentPoint.x, componentPoint.y, mouseEvent.getClickCount(),
                            mouseEvent.isPopupTrigger(), mouseEvent.getButton());
                    componentMouseListener.mouseEntered(converted);
                }

                // A drag keeps the component counted as hovered even after the pointer leaves it.
                inComponent = nowInComponent || dragging;

                // Check if we're pressing outside the source component
                if (id == MouseEvent.MOUSE_PRESSED && !nowInComponent)
                    draggingOutside = true;

                // Enter and exit events from the toolkit are never forwarded, since they describe
                // the source component; only the ones built here reach the listener.
                if (id != MouseWheelEvent.MOUSE_WHEEL && id != MouseEvent.MOUSE_ENTERED && id != MouseEvent.MOUSE_EXITED && (nowInComponent || dragging)) 
                {
                    converted = new MouseEvent(component, id, mouseEvent.getWhen(), mouseEvent.getModifiers(), componentPoint.x, componentPoint.y, mouseEvent.getClickCount(),
                            mouseEvent.isPopupTrigger(), mouseEvent.getButton());
                    switch (id) {
                    case MouseEvent.MOUSE_PRESSED:
                        // Only a press that reached this point, inside the component, starts a
                        // drag.
                        dragging = true;
                        if (componentMouseListener != null)
                            componentMouseListener.mousePressed(converted);
                        break;
                    case MouseEvent.MOUSE_RELEASED:
                        dragging = false;
                        // On release the hover state falls back to the real position, so a drag
                        // ending outside produces an exit just below.
                        inComponent = nowInComponent;
                        if (componentMouseListener != null)
                            componentMouseListener.mouseReleased(converted);
                        break;
                    case MouseEvent.MOUSE_CLICKED:
                        if (componentMouseListener != null)
                            componentMouseListener.mouseClicked(converted);
                        break;
                    case MouseEvent.MOUSE_MOVED:
                        if (componentMouseMotionListener != null)
                            componentMouseMotionListener.mouseMoved(converted);
                        break;
                    case MouseEvent.MOUSE_DRAGGED:
                        if (componentMouseMotionListener != null)
                            componentMouseMotionListener.mouseDragged(converted);
                        break;
                    default:
                        break;
                    }
                } 
                else if (id == MouseWheelEvent.MOUSE_WHEEL && (nowInComponent || dragging)) 
                {
                    if (componentMouseWheelListener != null) 
                    {
                        MouseWheelEvent originalEvent = (MouseWheelEvent) mouseEvent;
                        // Scroll type, amount and rotation are copied from the original, so only
                        // the source and position change.
                        converted = new MouseWheelEvent(component, MouseWheelEvent.MOUSE_WHEEL, mouseEvent.getWhen(), mouseEvent.getModifiers(), componentPoint.x, componentPoint.y,
                                mouseEvent.getClickCount(), mouseEvent.isPopupTrigger(), originalEvent.getScrollType(), originalEvent.getScrollAmount(), originalEvent.getWheelRotation());
                        componentMouseWheelListener.mouseWheelMoved((MouseWheelEvent) converted);
                    }
                }

                // Exit is fired last, after the event itself, covering both leaving the bounds and
                // a drag released outside.
                if (wasInComponent && !inComponent && componentMouseListener != null) 
                {
                    converted = new MouseEvent(component, MouseEvent.MOUSE_EXITED, mouseEvent.getWhen(), mouseEvent.getModifiers(), componentPoint.x, componentPoint.y, mouseEvent.getClickCount(),
                            mouseEvent.isPopupTrigger(), mouseEvent.getButton());
                    componentMouseListener.mouseExited(converted);
                }
            }
        }
    }
}
