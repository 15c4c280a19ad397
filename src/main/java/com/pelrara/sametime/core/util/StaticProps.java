/*
 * Reads system properties once, when the class loads, and turns them into fixed public flags for
 * the JVM vendor, the browser version, the OS family and a few combinations of these. All fields
 * are final, so every flag keeps its value for the life of the process.
 */
package com.pelrara.sametime.core.util;

public final class StaticProps
{
	private static final String browserVersion;
	private static final String javaVendor;
	private static final String osName = System.getProperty("os.name");
	private static final String osVersion;

	public static final boolean m_b3dot11OS;
	public static final boolean m_bExplorer4;
	public static final boolean m_bHPOS;
	public static final boolean m_bMSVendor;
	public static final boolean m_bMacNS3;
	public static final boolean m_bMacNS4;
	public static final boolean m_bMacOS;
	public static final boolean m_bNSVendor;
	public static final boolean m_bNetscape3;
	public static final boolean m_bNetscape4;
	public static final boolean m_bSGIOS;
	public static final boolean m_bSunOS;
	public static final boolean m_bUnixOS;
	public static final boolean m_bUnknownVendor;
	public static final boolean m_bWindowsOS;

	static
	{
		osVersion = System.getProperty("os.version");
		javaVendor = System.getProperty("java.vendor");
		m_bMSVendor = javaVendor.indexOf("Microsoft") != -1;
		m_bNSVendor = javaVendor.indexOf("Netscape") != -1;
		m_bUnknownVendor = !m_bMSVendor && !m_bNSVendor;
		// The browser version is read only for the second vendor, because not-first-vendor and
		// not-unknown leaves only that case. Every other vendor gets "N.x", whose first character
		// matches neither '4' nor '3'.
		browserVersion = !m_bMSVendor && !m_bUnknownVendor ? System.getProperty("browser.version") : "N.x";
		m_bMacOS = osName.equalsIgnoreCase("Mac OS") || osName.equalsIgnoreCase("macos");
		m_bSunOS = osName.equalsIgnoreCase("SunOS");
		m_bHPOS = osName.equalsIgnoreCase("HP-UX");
		m_bSGIOS = osName.equalsIgnoreCase("IRIX");
		// The Unix flag is true only for the three OS names matched just above; any other name
		// leaves it false.
		m_bUnixOS = m_bSunOS || m_bHPOS || m_bSGIOS;
		m_bWindowsOS = osName.indexOf("Windows") != -1;
		// This is an exact match. That OS name also contains "Windows", so the Windows flag is set
		// as well.
		m_b3dot11OS = osName.equals("16-bit Windows");
		m_bNetscape4 = m_bNSVendor && browserVersion.charAt(0) == '4';
		m_bNetscape3 = m_bNSVendor && browserVersion.charAt(0) == '3';
		m_bMacNS4 = m_bMacOS && m_bNetscape4;
		m_bExplorer4 = m_bMSVendor && System.getProperty("java.version").indexOf("1.1") != -1;
		m_bMacNS3 = m_bMacOS && m_bNetscape3;
	}
}
