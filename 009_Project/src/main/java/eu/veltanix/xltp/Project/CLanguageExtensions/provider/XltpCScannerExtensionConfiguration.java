/*
 * Supplies GCC scanner configurations that also recognise XLTP keywords, kept as three shared
 * static instances: a default one, one for GCC 4.2 or later and one for GCC 4.7 or later.
 * getInstance(IScannerInfo) chooses among them from the compiler version macros, and
 * addXltpKeyword registers a keyword in all three at once. A separate static map turns keyword ids
 * back into their text.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import java.util.Map;

import org.eclipse.cdt.core.dom.parser.c.GCCScannerExtensionConfiguration;
import org.eclipse.cdt.core.parser.IScannerInfo;

/**
 * 			XltpCScannerExtensionConfiguration
 * 
 * 
 * Extension of the GCCScannerExtentionConfiguration class intended to support the addition of new keywords.
 * 
 *
 */

public class XltpCScannerExtensionConfiguration extends GCCScannerExtensionConfiguration {
	private static final int VERSION_4_2 = version(4, 2);
	private static final int VERSION_4_7 = version(4, 7);

	private static XltpCScannerExtensionConfiguration CONFIG = new XltpCScannerExtensionConfiguration();
	private static XltpCScannerExtensionConfiguration CONFIG_4_2 = new XltpCScannerExtensionConfiguration(VERSION_4_2);
	private static XltpCScannerExtensionConfiguration CONFIG_4_7 = new XltpCScannerExtensionConfiguration(VERSION_4_7);
	
	/**
	 * Builds fresh instances, so keywords added earlier through addXltpKeyword stay only on the
	 * discarded objects and must be added again.
	 */
	public static void reinitializeScannerExtensionConfiguration() {
		CONFIG = new XltpCScannerExtensionConfiguration();
		CONFIG_4_2 = new XltpCScannerExtensionConfiguration(VERSION_4_2);;
		CONFIG_4_7 = new XltpCScannerExtensionConfiguration(VERSION_4_7);;
	}

	/**
	 * Shared by all instances and null until updateKeywordsReverseMap is called; until then every
	 * lookup returns null.
	 */
	private static Map<Integer, String> keywordsReverseMap = null;
	
	public static String getXltpKeywordFromId(int id) {
		String result = null;
		if(keywordsReverseMap != null) {
			if(keywordsReverseMap.containsKey(id)) {
				result = keywordsReverseMap.get(id);
			}
		}
		return result;
	}
	
	public void updateKeywordsReverseMap(Map<Integer, String> newKeywordsReverseMap) {
		keywordsReverseMap = newKeywordsReverseMap;
	}
	
	public XltpCScannerExtensionConfiguration() {
		// Empty constructor
	}
	public XltpCScannerExtensionConfiguration(int version) {
		super(version);
	}

	public static XltpCScannerExtensionConfiguration getInstance() {
		return CONFIG;
	}
		

	public static XltpCScannerExtensionConfiguration getInstance(IScannerInfo info) {
		if (info != null) {
			try {
				Map<String, String> definedSymbols = info.getDefinedSymbols();
				// A missing macro makes valueOf throw, and the catch below falls back to CONFIG.
				// For example, __GNUC__=4 with __GNUC_MINOR__=5 gives a version of at least 4.2
				// but below 4.7, so CONFIG_4_2 is returned.
				int major= Integer.valueOf(definedSymbols.get("__GNUC__")); //$NON-NLS-1$
				int minor= Integer.valueOf(definedSymbols.get("__GNUC_MINOR__")); //$NON-NLS-1$
				int version = version(major, minor);
				if (version >= VERSION_4_7) {
					return CONFIG_4_7;
				}
				else if (version >= VERSION_4_2) {
					return CONFIG_4_2;
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return CONFIG;
	}
	/*
	 * Adds extra keywords not present in the basic C or GCC language
	 * to every version specific configuration.
	 */
	
	public void addXltpKeyword(char[] key, int index) {
		// Updates the three static instances whichever object this method is called on.
		CONFIG.addKeyword(key, index);
		CONFIG_4_7.addKeyword(key, index);
		CONFIG_4_2.addKeyword(key, index);
	}

}
