/*
 * Supplies the cell text of a five-column table whose rows are IXmlProjectIdentifier objects,
 * giving each column index one getter of the identifier; no cell has an image.
 */
package eu.veltanix.xltp.ui.common;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the cached param tables list: Name, Version, Timestamp, UUID, HASH.
 */
public class ParamTablesTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Null stays the result for any other element type and for any index outside 0 to 4.
		String result = null;
		if (element instanceof IXmlProjectIdentifier) {
			IXmlProjectIdentifier identifier = (IXmlProjectIdentifier) element;
			switch (columnIndex) {
			case 0:
				// The Name column reads the project description.
				result = identifier.getProjectDescription();
				break;
			case 1:
				result = identifier.getProjectVersion();
				break;
			case 2:
				result = identifier.getProjectTimeStamp();
				break;
			case 3:
				result = identifier.getProjectUUID();
				break;
			case 4:
				// The HASH column reads the param table id.
				result = identifier.getParamTableId();
				break;
			default:
				break;
			}
		}
		return result;
	}

}
