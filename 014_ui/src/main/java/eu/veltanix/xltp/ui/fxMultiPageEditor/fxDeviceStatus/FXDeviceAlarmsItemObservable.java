/*
 * Binding whose value is the FXDeviceAlarmsItem built from the event. Binding to the item's active
 * property invalidates it whenever that flag changes, and computeValue returns the same item.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxDeviceStatus;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;

import javafx.beans.Observable;
import javafx.beans.binding.ObjectBinding;

public class FXDeviceAlarmsItemObservable extends ObjectBinding<FXDeviceAlarmsItem> {
	private FXDeviceAlarmsItem value;
	
	
	public FXDeviceAlarmsItemObservable(IXmlAnnotationsEvent bean) throws NoSuchMethodException{
        value = new FXDeviceAlarmsItem(bean);
        bind(new Observable[]{value.activeProperty()});
	}
	
	@Override
	protected FXDeviceAlarmsItem computeValue() {
		return value;
	}
	
	public void detachFromDataModel() {
		value.detachFromDataModel();
	}
}
