/*
 * Stand-in for the Java side of the manipulatives JavaFX script (no registry serves it).
 */
package manip.interfaces;

/**
 * Runs an interactive by name.
 */
public interface IManip
{
	void run(String argument);
}
