/*
 * Stand-in for the bundle org.eclipse.cdt.core.native, which no registry serves: only the members that
 * CDT core 8.4.0 calls on the way of the XLTP projects (the environment of the CDT settings model).
 */
package org.eclipse.cdt.utils.spawner;

import java.util.Map;
import java.util.Properties;

/**
 * The environment variables of this process.
 */
public class EnvironmentReader {

	private EnvironmentReader() {
	}

	/**
	 * @return a copy of the environment variables
	 */
	public static Properties getEnvVars() {
		Properties result = new Properties();
		for (Map.Entry<String, String> variable : System.getenv().entrySet()) {
			result.setProperty(variable.getKey(), variable.getValue());
		}
		return result;
	}

	/**
	 * @return the value of the environment variable, null if it is not set
	 */
	public static String getEnvVar(String name) {
		return System.getenv(name);
	}
}
