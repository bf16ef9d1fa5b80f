/*
 * Token interface that adds a starting number for Xltp token kinds.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.parser.IToken;

public interface IXltpCToken extends IToken {

	static final int xltpFirstTokenNumber = 300;
	
}
