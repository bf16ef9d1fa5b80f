package eu.veltanix.xltp.ui.wizards.newproject;

/** SysMan project creation method options.
 *  <p>
 *  Options are <i>none</i>, no selected option; <i>cachedParamTable</i>, the project is created from a param table
 *  in the local cache; <i>devicePackage</i>, the project is created from a remote device;
 *  <i>exportedTable</i>, the project is created from an exported param table file.
 *  </p>
 * 
 */
public enum ESysManProjectCreationMethod {
	none,
	cachedParamTable,
	devicePackage,
	exportedTable
}
