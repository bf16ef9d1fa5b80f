/*
 * Holds the property name constants for the object dictionary controller. Each is written as
 * spaced words, covering the selected project, element, database and file data, dirty state and
 * operation results.
 */
package eu.veltanix.xltp.RemoteDevice.ObjectDictionary;

public interface IRemoteObjectDictionaryProperties {
	/**
	 * The value is "Selected Project", not the SELECTED_PROJECT string used by the alarm history
	 * controller.
	 */
	public final String SELECTED_PROJECT_PROPERTY = "Selected Project";
	// Property constants
	public final String MAPPABLE_ELEMENTS = "Mappable Elements";
	public final String DATABASE = "Database";
	public final String FILES_LIST = "Files List";
	public final String DIRTY_VALUE_PROPERTY = "Dirty value";
	public final String OPERATION_RESULT_PROPERTY = "Operation Result";
}
