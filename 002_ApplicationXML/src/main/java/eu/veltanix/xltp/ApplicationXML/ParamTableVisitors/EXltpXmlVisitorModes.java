/*
 * Search modes that a parameter table visitor can be built for.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableVisitors;

public enum EXltpXmlVisitorModes {
	mode_XltpUID,
	mode_FindRemoteVars,
	mode_FindByName,
	mode_FindByRemoteIndex,
	mode_FindEvent,
	mode_CANMappable;
}
