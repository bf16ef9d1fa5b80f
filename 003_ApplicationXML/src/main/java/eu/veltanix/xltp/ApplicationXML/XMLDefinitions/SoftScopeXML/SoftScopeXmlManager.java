/*
 * OSGi component that reads a scope XML file into the bound configuration tree. It uses the
 * unmarshalling helper inherited from AbstractXMLManager, with SoftScopeConfiguration as the root
 * class.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SoftScopeXML;

import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeConfiguration;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.IXmlDataManagerSoftScope;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AbstractXMLManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBElement;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Component;

@Component
public class SoftScopeXmlManager  extends AbstractXMLManager implements IXmlDataManagerSoftScope {
	
	public SoftScopeXmlManager() {
	}
	
	/**
	 * Returns the configuration held in the root element. It returns null when the helper yields
	 * no element or when an IOException occurs, which includes a file that cannot be opened.
	 */
	public ISoftScopeConfiguration unmarshallRootFromFile(String fileName){
		ISoftScopeConfiguration result=null;

		FileInputStream xmlDataStream;
		try {
			xmlDataStream = new FileInputStream(fileName);
			JAXBElement<SoftScopeConfiguration>  rootNode = unmarshallJAXBFromFile(xmlDataStream,SoftScopeConfiguration.class,null,null);
			result=((rootNode!=null)?rootNode.getValue():null);
		} catch (IOException e) {
			// The failure is written both to the Eclipse plugin log and to the global Java logger,
			// and it is not rethrown.
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(),e.getMessage(),e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}

}
