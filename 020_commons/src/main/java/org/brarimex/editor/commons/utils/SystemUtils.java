/*
 * Reports host details from JVM system properties, environment variables and the platform MBean
 * server, and reads or writes the editor's port, debugging-port and exit-code properties. OS and
 * architecture checks lowercase the raw property and then test substrings in a fixed order, so the
 * first match wins. The numeric readers share one pattern: a missing or empty value, or one that
 * fails to parse (which is logged), is replaced by a default.
 */
package org.brarimex.editor.commons.utils;

import java.lang.management.ManagementFactory;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemUtils {

	public static final String DEBUG_PORT_PROPERTY = "org.brarimex.jxbrowser.remote.debugging.port";

	public static final int DEFAUL_PORT = 51741;

	public static final int DEFAULT_DEBUG_PORT = 51742;

	public static final String ECLIPSE_EXITCODE = "eclipse.exitcode";

	public static final String PORT_PROPERTY = "org.brarimex.editor.jetty.port";

	public static final String PORT_RANGE_PROPERTY = "org.brarimex.editor.jetty.port.range";

	private static final String JAVA_VERSION_PROPERTY = "java.version";

	private static final Logger LOG = LoggerFactory.getLogger(SystemUtils.class);

	private static final String NA = "N/A";

	private static final String NUMBER_OF_PROCESSORS_ENV_PROPERTY = "NUMBER_OF_PROCESSORS";

	private static final String OBJECT_NAME_OPERATING_SYSTEM = "java.lang:type=OperatingSystem";

	private static final String OS_ARCH_X64 = "64";

	private static final String OS_ARCH_X86 = "x86";

	private static final String OS_ARCH_X86_X64 = "x86_64";

	private static final String OS_MAC = "mac";

	private static final String OS_NAME_PROPERTY = "os.name";

	private static final String OS_NIX = "nix";

	private static final String OS_NUX = "nux";

	private static final String OS_VERSION_PROPERTY = "os.version";

	private static final String OS_WIN = "win";

	private static final String PROCESS_CPU_LOAD_ATTRIBUTE = "ProcessCpuLoad";

	private static final String PROCESSOR_IDENTIFIER_ENV_PROPERTY = "PROCESSOR_IDENTIFIER";

	private static final String PROPERTY_OS_ARCH = "os.arch";

	private static final String USER_HOME_DIR_PROPERTY = "user.name";

	/**
	 * Always throws; every member is static, so no instance is needed.
	 */
	private SystemUtils() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Reads the OperatingSystem bean's ProcessCpuLoad fraction and turns it into a percentage
	 * truncated to one decimal: 0.12345 becomes 123.45, then 123, then 12.3. Any exception while
	 * reading or converting it is logged and 0 is returned.
	 */
	public static double getCPUUsage() {
		double cpuUsage = 0;
		MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
		ObjectName name;
		try {
			name = ObjectName.getInstance(OBJECT_NAME_OPERATING_SYSTEM);
			Double cpuUsageValue = (Double) mbeanServer.getAttribute(name,
					PROCESS_CPU_LOAD_ATTRIBUTE);

			cpuUsage = (int) (cpuUsageValue * 1000) / 10.0;

		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}

		return cpuUsage;
	}

	public static String getJavaVersion() {
		return System.getProperty(JAVA_VERSION_PROPERTY);
	}

	public static String getNumberOfProcessors() {
		return System.getenv(NUMBER_OF_PROCESSORS_ENV_PROPERTY);
	}

	/**
	 * Windows is tested before macOS and then "nix" or "nux" (which covers "linux"), so a name
	 * matching several checks gets the first type; anything else stays UNKNOWN.
	 */
	public static OS_TYPE getOS() {
		String os = getPropertyOs();
		OS_TYPE osType = OS_TYPE.UNKNOWN;
		if (isWin(os)) {
			osType = OS_TYPE.WIN;
		} else if (isMac(os)) {
			osType = OS_TYPE.MAC;
		} else if (isNix(os)) {
			osType = OS_TYPE.LINUX;
		}
		return osType;
	}

	/**
	 * Only the exact value "x86" counts as 32-bit; any value containing "64", such as "amd64" or
	 * "aarch64", is 64-bit; others such as "i386" give UNKNOWN.
	 */
	public static OS_ARCH_TYPE getOSArch() {
		String osArch = getPropertyOsArch();

		if (is32Bits(osArch)) {
			return OS_ARCH_TYPE.BITS32;
		} else if (is64Bits(osArch)) {
			return OS_ARCH_TYPE.BITS64;
		}

		return OS_ARCH_TYPE.UNKNOWN;
	}

	public static String getOsVersion() {
		return System.getProperty(OS_VERSION_PROPERTY);
	}

	public static String getProcessorIdentifier() {
		return System.getenv(PROCESSOR_IDENTIFIER_ENV_PROPERTY);
	}

	/**
	 * Lowercased so isWin, isMac and isNix can match lowercase fragments.
	 */
	public static String getPropertyOs() {
		return System.getProperty(OS_NAME_PROPERTY).toLowerCase();
	}

	public static String getPropertyOsArch() {
		return System.getProperty(PROPERTY_OS_ARCH).toLowerCase();
	}

	/**
	 * A missing, empty, unparseable or negative value yields DEFAULT_DEBUG_PORT, so "abc" is
	 * logged and gives 51742, while "0" is kept as 0.
	 */
	public static int getSystemPropertyRemoteDebuggingPort() {

		String stringPort = System.getProperty(DEBUG_PORT_PROPERTY);

		int port = -1;
		if (StringUtils.isNotEmpty(stringPort)) {
			try {
				port = Integer.parseInt(stringPort);
			} catch (NumberFormatException e) {
				LOG.error(e.getMessage(), e);
			}
		}

		if (port < 0) {
			port = DEFAULT_DEBUG_PORT;
		}

		return port;
	}

	/**
	 * Same parsing as the debugging port, falling back to DEFAUL_PORT;
	 * setSystemProperyWebserverPort writes the property read here.
	 */
	public static int getSystemPropertyWebserverPort() {

		String stringPort = System.getProperty(PORT_PROPERTY);

		int port = -1;
		if (StringUtils.isNotEmpty(stringPort)) {
			try {
				port = Integer.parseInt(stringPort);
			} catch (NumberFormatException e) {
				LOG.error(e.getMessage(), e);
			}
		}

		if (port < 0) {
			port = DEFAUL_PORT;
		}

		return port;
	}

	/**
	 * Expects two numbers split by a comma with optional spaces, so "45000 , 46000" gives 45000 to
	 * 46000. Any other part count leaves both defaults, 40000 and 60000, and each bound that fails
	 * to parse or is negative falls back on its own, so "abc,46000" gives 40000 to 46000.
	 */
	public static Map.Entry<Integer, Integer> getSystemPropertyWebserverPortRange() {

		String stringPortRange = System.getProperty(PORT_RANGE_PROPERTY);

		int minPort = -1;
		int maxPort = -1;

		if (StringUtils.isNotEmpty(stringPortRange)) {

			String[] numbersString = stringPortRange.split("\\s*,\\s*");
			if (numbersString.length == 2) {
				try {
					minPort = Integer.parseInt(numbersString[0]);
				} catch (NumberFormatException e) {
					LOG.error(e.getMessage(), e);
				}

				try {
					maxPort = Integer.parseInt(numbersString[1]);
				} catch (NumberFormatException e) {
					LOG.error(e.getMessage(), e);
				}
			}
		}

		if (minPort < 0) {
			minPort = 40000;
		}

		if (maxPort < 0) {
			maxPort = 60000;
		}

		return new AbstractMap.SimpleEntry<Integer, Integer>(minPort, maxPort);
	}

	/**
	 * Reads the property named by USER_HOME_DIR_PROPERTY and substitutes "N/A" when it is empty.
	 */
	public static String getSystemUser() {
		String userName = System.getProperty(USER_HOME_DIR_PROPERTY);
		userName = StringUtils.isEmpty(userName) ? NA : userName;
		return userName;
	}

	public static String getTmpDir() {
		return System.getProperty("java.io.tmpdir");
	}

	public static String getUserHome() {
		return org.apache.commons.lang.SystemUtils.getUserHome().getAbsolutePath();
	}

	public static boolean isMac() {
		return isMac(getPropertyOs());
	}

	public static boolean isNix() {
		return isNix(getPropertyOs());
	}

	public static boolean isWin() {
		return isWin(getPropertyOs());
	}

	/**
	 * Only a missing property skips parsing; an empty or non-numeric value is logged and also
	 * leaves defaultValue, while negative numbers are returned as given.
	 */
	public static long provideLongSystemProperty(String propertyName, long defaultValue) {
		String stringValue = System.getProperty(propertyName);
		long value = defaultValue;
		if (stringValue != null) {
			try {
				value = Long.parseLong(stringValue);
			} catch (NumberFormatException nfe) {
				LOG.error(nfe.getMessage(), nfe);
			}
		}

		return value;
	}

	/**
	 * An empty prefix copies every property; otherwise only keys starting with the prefix,
	 * case-sensitively, are kept in the new map.
	 */
	public static Map<String, Object> provideSystemProperties(String prefix) {
		Map<String, Object> map = new HashMap<>();

		Properties properties = System.getProperties();
		boolean prefixNotSpecified = StringUtils.isEmpty(prefix);

		for (Object propertyKey : properties.keySet()) {
			String key = (String) propertyKey;

			if (prefixNotSpecified || key.startsWith(prefix)) {
				map.put(key, properties.getProperty(key));
			}
		}

		return map;
	}

	/**
	 * True stores 23 under ECLIPSE_EXITCODE; false removes the property rather than writing
	 * another value.
	 */
	public static void requestApplicationRestart(boolean restart) {
		if (restart) {
			System.setProperty(ECLIPSE_EXITCODE, Integer.toString(23));
		} else {
			System.clearProperty(ECLIPSE_EXITCODE);
		}
	}

	public static void setSystemProperyWebserverPort(int port) {
		System.setProperty(PORT_PROPERTY, Integer.toString(port));
	}

	private static boolean is32Bits(String osArch) {
		return OS_ARCH_X86.equals(osArch);
	}

	private static boolean is64Bits(String osArch) {
		boolean arch64 = false;
		if (osArch != null) {
			arch64 = OS_ARCH_X86_X64.equals(osArch) || osArch.contains(OS_ARCH_X64);
		}
		return arch64;
	}

	private static boolean isMac(String os) {
		return (os.indexOf(OS_MAC) >= 0);
	}

	private static boolean isNix(String os) {
		return (os.indexOf(OS_NIX) >= 0 || os.indexOf(OS_NUX) >= 0);
	}

	private static boolean isWin(String os) {
		return (os.indexOf(OS_WIN) >= 0);
	}
}
