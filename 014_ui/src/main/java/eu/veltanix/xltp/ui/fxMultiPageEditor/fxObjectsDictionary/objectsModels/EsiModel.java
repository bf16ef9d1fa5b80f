/*
 * Wraps an object dictionary node's HexValue bean property and reads its bytes back as UTF-8 text
 * to serve as a file name. The property is built once in the constructor and read again on each
 * getFileName call, so later changes to the node's bytes show up in the result.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.adapter.JavaBeanObjectProperty;
import javafx.beans.property.adapter.JavaBeanObjectPropertyBuilder;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class EsiModel {
	
	private JavaBeanObjectProperty<byte[]> hexValue;
	
	public EsiModel(IObjectDictionaryObjectXMLNode node) throws NoSuchMethodException {
		// Throws NoSuchMethodException when the node lacks HexValue accessors.
		hexValue = JavaBeanObjectPropertyBuilder.<byte[]>create().bean(node).name("HexValue").build();
	}
	
	public String getFileName() {
		String result = null;
		try {
			result = new String (hexValue.get(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}

}
