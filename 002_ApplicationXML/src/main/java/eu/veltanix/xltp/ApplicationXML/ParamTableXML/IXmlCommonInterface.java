/*
 * Gives every node of the parameter table tree one contract for its name, type, array position,
 * identity and annotations, plus an accept method through which a visitor walks the tree. Because
 * it extends IXmlParamTablePropertyChange, every node also takes property change listeners.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlBaseVisitor;

public interface IXmlCommonInterface extends IXmlParamTablePropertyChange
{
    /**
     * Allows traversal of the entire AST by using a visitor pattern.
     *
     * @param xltpXmlBaseVisitor the visitor which is going to visit the node
     */
    void accept(IXltpXmlBaseVisitor xltpXmlBaseVisitor);

    // Misc properties
    String getName();

    void setName(String varName);

    String getType();

    void setType(String varType);

    int getArraySize();

    void setArraySize(int varArraySize);

    /**
     * Remote index and array index are plain ints, and the interface sets no range for them.
     */
    int getRemoteIndex();

    void setRemoteIndex(int newRemoteIndex);

    int getArrayIndex();

    void setArrayIndex(int varArrayIndex);

    String getXltpUID();

    void setXltpUID(String varXltpUID);

    String getXltpQualifier();

    void setXltpQualifier(String varXltpQualifier);

    String getSourceFile();

    void setSourceFile(String sourceFile);

    String getNodeFullyQualifiedName();

    void setNodeFullyQualifiedName(String fullyQualifiedNodeName);

    /**
     * Annotations are held through IXmlAnnotationsBase and IXmlAnnotationsCANOpen, not through the
     * AST subtypes that add keyword handling.
     */
    IXmlAnnotationsBase getXltpNote();

    void setXltpNote(IXmlAnnotationsBase xltpNote);

    IXmlAnnotationsCANOpen getXltpCANOpenNote();

    void setXltpCANOpenNote(IXmlAnnotationsCANOpen xltpCANOpenNote);

    IXmlCommonInterface getNode();

    String getNodeNameIdentifier();

    String getFullName();
}
