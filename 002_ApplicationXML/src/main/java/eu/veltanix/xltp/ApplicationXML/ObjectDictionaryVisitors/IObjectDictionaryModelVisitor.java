package eu.veltanix.xltp.ApplicationXML.ObjectDictionaryVisitors;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IAbstractObjectDictionaryXMLNode;

import java.util.List;

public interface IObjectDictionaryModelVisitor
{

    /**
     * Methods which visits a component of the object dictionary and checks for its suitability in the model
     *
     * @param component to be ckecked
     * @param <T>       generic component of the object dictionary model
     * @return value denoting the success of the test upon the node
     */
    public <T extends IAbstractObjectDictionaryXMLNode> boolean visit(T component);

    /**
     * Method to get the list of the selected nodes of the object dictionary file
     *
     * @return list of the nodes selected according to the particular visitor's implementation criteria
     */
    public List<IAbstractObjectDictionaryXMLNode> getSelectedNodes();
}
