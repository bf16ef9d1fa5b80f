/*
 * OSGi declarative-services component that builds the XML visitors. Each method creates a new
 * visitor on every call, so per-search state such as a stored result is never shared between
 * callers. Each method only passes its argument on to the matching visitor's constructor.
 */
package eu.veltanix.xltp.ApplicationXML.visitors.ParamTable;

import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.EXltpXmlVisitorModes;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXMLVisitorsService;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlEventVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlFileVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlVisitor;

import org.osgi.service.component.annotations.Component;

/**
 * Implementation of the service that manages the xmlVisitors.
 */

@Component
public class XltpXMLVisitorsService implements IXltpXMLVisitorsService {

	@Override
	public IXltpXmlVisitor getVisitor(EXltpXmlVisitorModes mode, String xltpUID) {
		// The mode and xltpUID go to XltpXmlVisitor unchanged, and that class decides how they
		// pick nodes.
		return new XltpXmlVisitor(mode, xltpUID);
	}

	public IXltpXmlEventVisitor getEventVisitor(String eventName) {
		return new XltpXmlEventVisitor(eventName);
	}

	@Override
	public IXltpXmlVisitor getRemoteVariablesVisitor() {
		return new XltpXmlRemoteVariablesVisitor();
	}

	@Override
	public IXltpXmlVisitor getRemoteIndexVisitor(int remoteIndex) {
		return new XltpXmlRemoteIndexVisitor(remoteIndex);
	}

	@Override
	public IXltpXmlVisitor getFullyQualifiedNameVisitor(String searchKey) {
		// Each call gets its own instance because that visitor keeps its last match and never
		// resets it.
		return new FullyQualifiedNameXmlVisitor(searchKey);
	}

	public IXltpXmlFileVisitor getFileLocationVisitor() {
		return new FileLocationXmlVisitor();
	}

	public IXltpXmlVisitor getCANMappableVisitor() {
		return new XltpXmlCANMappableVisitor();
	}
}
