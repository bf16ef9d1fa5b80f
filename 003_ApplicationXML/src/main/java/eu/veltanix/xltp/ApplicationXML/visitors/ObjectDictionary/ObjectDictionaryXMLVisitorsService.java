/*
 * OSGi Declarative Services component that hands out object dictionary visitors; its activate and
 * deactivate hooks do nothing.
 */
package eu.veltanix.xltp.ApplicationXML.visitors.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionaryVisitors.IObjectDictionaryModelVisitor;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionaryVisitors.IObjectDictionaryXMLVisitorsService;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component
public class ObjectDictionaryXMLVisitorsService implements IObjectDictionaryXMLVisitorsService{

	@Activate
	public synchronized void activate() {

	}

	@Deactivate
	public synchronized void deactivate() {

	}

	/**
	 * A new visitor per call keeps each caller's collected node list separate from every other
	 * caller's.
	 */
	@Override
	public IObjectDictionaryModelVisitor getObjectDictionaryMappableVisitor() {
		return new ObjectDictionaryMappableVisitor();
	}

}
