package net.dalviza.client;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.utilities.NetworkLauncher;
import net.dalviza.client.utilities.Updater;

/**
 * Acts as a wrapper for the various ways dalviZa Wizard can launch. This class
 * provides entry points to launch dalviZa Wizard with or without an update
 * check, to launch it over the network, or to run only the update check.
 *
 */
public class EntryPoint {
	/**
	 * determine whether or not update checks are enabled
	 *
	 * @return whether to check for updates or not
	 */
	private static boolean updateCheckEnabled() {
		// Only the resource value "true", in any letter case, enables the update check; any other
		// value disables it.
		final boolean updateCheckEnabled = TestResources.getString("autoUpdate")
			.equalsIgnoreCase("true");
		return updateCheckEnabled;
	}

	/**
	 * launch ONLY the update-check mode of Wizard
	 *
	 */
	public static class Update {
		/**
		 * application updater
		 *
		 * @param argv args passed to main()
		 */
		public static void main(String[] argv) {
			// Runs only the update check; this entry point never launches the Wizard itself.
			Updater.checkForUpdate();
		}
	}

	/**
	 * main() for a network launch without an update check
	 *
	 */
	public static class NetworkLaunchWithoutUpdateCheck {
		/**
		 * constructor
		 */
		public NetworkLaunchWithoutUpdateCheck() {
		}

		/**
		 * launch Wizard through the network launcher
		 *
		 * @param args String[]
		 */
		public static void main(String[] args) {
			NetworkLauncher.launch(args);
		}
	}

	/**
	 * class to launch Wizard without doing an update check.
	 *
	 */
	public static class LaunchWithoutUpdateCheck {
		/**
		 * constructor
		 */
		public LaunchWithoutUpdateCheck() {
		}

		/**
		 * main, launches Wizard with the update check turned off
		 *
		 * @param args String[]
		 */
		public static void main(String[] args) {
			// Passing false skips the update check whatever the "autoUpdate" resource says.
			TestWizard.launch(args, false);
		}
	} // LaunchWithoutUpdateCheck

	/**
	 * class to launch Wizard with an update check if auto updating is enabled.
	 *
	 */
	public static class LaunchWithUpdateCheck {
		/**
		 * constructor
		 */
		public LaunchWithUpdateCheck() {
		}

		/**
		 * main, launches Wizard with the update check set from the
		 * "autoUpdate" resource
		 *
		 * @param args String[]
		 */
		public static void main(String[] args) {
			// The update check runs only when updateCheckEnabled() finds the "autoUpdate" resource
			// set to true.
			TestWizard.launch(args, EntryPoint.updateCheckEnabled());
		}
	} // LaunchWithUpdateCheck

} // EntryPoint{}
