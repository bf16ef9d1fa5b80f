package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.parser.IBuiltinBindingsProvider;
import org.eclipse.cdt.core.dom.parser.c.GCCParserExtensionConfiguration;
import org.eclipse.cdt.core.parser.ParserLanguage;
import org.eclipse.cdt.internal.core.dom.parser.GCCBuiltinSymbolProvider;

/**
 * Parser extension configuration for the XLTP annotated C Language.
 * We currently have no XLTP related builtin declarations, so we just modify the GCC behavior.
 * 
 */

public class XltpCParserExtensionConfiguration extends GCCParserExtensionConfiguration {

	private static XltpCParserExtensionConfiguration sInstance = new XltpCParserExtensionConfiguration();

	public static XltpCParserExtensionConfiguration getInstance() {
		return sInstance;
	}
	
	public XltpCParserExtensionConfiguration() {
		sInstance = this;
	}

    @Override
    public IBuiltinBindingsProvider getBuiltinBindingsProvider() {
		return new GCCBuiltinSymbolProvider(ParserLanguage.C, true);
	}

}
