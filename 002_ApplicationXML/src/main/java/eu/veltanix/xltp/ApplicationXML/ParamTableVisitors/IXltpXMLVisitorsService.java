/*
 * Builds parameter table visitors; getVisitor takes a mode and a String key, while the dedicated
 * methods fix the mode and take an int, a String or no key.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableVisitors;

public interface IXltpXMLVisitorsService {
	/**
	 * The generic form takes only a String key, so searches keyed by an int use
	 * getRemoteIndexVisitor.
	 */
	public IXltpXmlVisitor getVisitor(EXltpXmlVisitorModes visitorMode, String searchKey);
	public IXltpXmlEventVisitor getEventVisitor(String searchKey);
	public IXltpXmlVisitor getRemoteVariablesVisitor();
	public IXltpXmlVisitor getRemoteIndexVisitor(int remoteIndex);
	public IXltpXmlVisitor getFullyQualifiedNameVisitor(String searchName);
	public IXltpXmlFileVisitor getFileLocationVisitor();
	public IXltpXmlVisitor getCANMappableVisitor();
}
