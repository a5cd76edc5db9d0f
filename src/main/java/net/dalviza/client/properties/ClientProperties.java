/*
 * Reports facts about the client machine and JVM (screen size, Java runtime version, host name and
 * address, operating system) and checks them against fixed support rules. Values come from system
 * properties, the AWT toolkit and a local host lookup, with "." used when a property or lookup is
 * unavailable. The minimum screen size is read through TestResources. The platform class is worked
 * out once from the platform string and then kept in a static field.
 */
package net.dalviza.client.properties;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class ClientProperties {
	/**
	 * Cached result of getPlatformClass; null until its first call.
	 */
	private static String platformClass = null;
	
	public static final String PLATFORM_CLASS_WINDOWS = "windows";
	public static final String PLATFORM_CLASS_MAC = "mac";
	public static final String PLATFORM_CLASS_LINUX = "linux";

	private ClientProperties() {
	}

	/**
	 * True only when both width and height reach their minimums; if TestResources yields null or
	 * non-numeric text for either key, Integer.parseInt throws NumberFormatException.
	 */
	public static boolean SupportedResolution() {
		int screenWidth = GetScreenResolution().width;
		int screenHeight = GetScreenResolution().height;
		
		int minimumScreenWidth = Integer.parseInt(TestResources.getString("minimumScreenWidth"));
		int minimumScreenHeight = Integer.parseInt(TestResources.getString("minimumScreenHeight"));
		
		if((screenWidth >= minimumScreenWidth) && (screenHeight >= minimumScreenHeight)) {
			return true;
		}
		return false;
	}

	private static Dimension GetScreenResolution() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		return toolkit.getScreenSize();
	}

	public static String getScreenResolutionInString() {
		Dimension screenResolution = GetScreenResolution();
		// Dimension.getWidth and getHeight return doubles, so a 1920 by 1080 screen gives
		// "[1920.0x1080.0]".
		return "[" + screenResolution.getWidth() + "x" + screenResolution.getHeight() + "]";
	}

	public static String getJavaVersion() {
		return System.getProperty("java.runtime.version", ".");
	}

	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return ".";
		}
	}

	public static String getHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return ".";
		}
	}

	public static boolean isSupportedJavaRuntimeVersion() {
		// A missing property yields ".", which does not match the pattern and so counts as
		// supported; "1.4.2_19" is refused because the "." after "1.4" is a non-digit.
		String version = getJavaVersion();

		// Java 1.5 and above: only the old "1.0" to "1.4" versions are refused ("17.0.1" and
		// "1.6.0_20" pass).
		return !version.matches("1\\.[0-4](\\D.*)?");
	}

	public static String getPlatform() {
		// Four properties joined by single spaces, each missing one shown as "."; the Windows and
		// Mac checks search this whole string.
		return System.getProperty("os.name", ".") + " " + System.getProperty("os.version", ".") + " " + System.getProperty("sun.os.patch.level", ".") + " " + System.getProperty("os.arch", ".");
	}

	public static boolean isSupportedMacArchitecture() {
		String osArchitecture = System.getProperty("os.arch", ".");

		return ((osArchitecture.equals("i386")) || (osArchitecture.equals("ppc")) || (osArchitecture.equals("x86_64")));
	}

	public static boolean isSuppotedMacOSXVersion() {
		String version = System.getProperty("os.version", ".");
		// Prefix test: "10.6.8" passes, while "10.7" and "11.0" fail.
		return ((version.indexOf("10.4") == 0) || (version.indexOf("10.5") == 0) || (version.indexOf("10.6") == 0));
	}

	public static boolean isWindowsPlatform() {
		return getPlatform().toLowerCase().indexOf("windows") > -1;
	}

	public static boolean isMacPlatform() {
		return getPlatform().toLowerCase().indexOf("mac") > -1;
	}
	
	public static boolean isLinuxPlatform() {
		// Any platform not recognised as Windows or Mac counts as Linux.
		return !(isWindowsPlatform() || isMacPlatform());
	}
	
	public static String getPlatformClass() {
		// Windows is tested before Mac, so a string containing both maps to windows; the first
		// answer is reused on later calls.
		if(platformClass == null) {
			if(isWindowsPlatform()) {
				platformClass = PLATFORM_CLASS_WINDOWS;
			} else if (isMacPlatform()) {
				platformClass = PLATFORM_CLASS_MAC;
			} else {
				platformClass = PLATFORM_CLASS_LINUX;
			}
		}
		return platformClass;
	}
}
