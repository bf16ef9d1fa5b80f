package eu.veltanix.xltp.ApplicationXML.ObjectDictionaryVisitors;

public interface IObjectDictionaryXMLVisitorsService
{

    /**
     * Method to retrieve the object dictionary mappable visitor
     * @return {@link IObjectDictionaryModelVisitor} object dictionary mappable visitor
     */
    public IObjectDictionaryModelVisitor getObjectDictionaryMappableVisitor();
}
