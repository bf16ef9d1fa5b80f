/*
 * Enumerates four access modes; declaration order fixes each constant's ordinal.
 */
package eu.veltanix.xltp.ApplicationXML;

public enum EAccessMode {
	ReadOnly,
	ReadWrite,
	Param,
	RWStruct
}
