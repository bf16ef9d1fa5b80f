/*
 * Supplies the cell text of a three-column table whose rows are XmlInvalidDataException objects:
 * columns 0, 1 and 2 show the exception's name, value and reason, and no cell has an image.
 */
package eu.veltanix.xltp.ui.common;

import eu.veltanix.xltp.ApplicationXML.XmlInvalidDataException;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the merge result list, one row per local parameter that failed
 * to merge: Name, Value, Reason.
 */
public class ParamTableMergeResultTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Any element that is not an XmlInvalidDataException, and any column index outside 0 to 2,
		// leaves the result null, so that cell shows no text.
		String result = null;
		if (element instanceof XmlInvalidDataException) {
			XmlInvalidDataException invalidData = (XmlInvalidDataException) element;
			switch (columnIndex) {
			case 0:
				result = invalidData.getName();
				break;
			case 1:
				result = invalidData.getValue();
				break;
			case 2:
				result = invalidData.getReason();
				break;
			default:
				break;
			}
		}
		return result;
	}

}
