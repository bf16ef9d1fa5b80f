/*
 * Base for parameter-table XML items: it holds the shared name, type, array position, remote index
 * and annotation fields, and builds a comparator that orders variable definitions by remote index.
 * A definition whose own remote index is negative is ranked by the first non-negative index found
 * depth-first among its defined variables.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsCANOpen;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Abstract XML base class (used for xml marshaller/unmarshaller)
 */
@XmlTransient
public abstract class XmlAbstractItem extends XmlParamTablePropertyChange implements IXmlCommonInterface {

	/**
	 * Exactly -1 marks a non-array item; getFullName adds an array suffix for any other value.
	 */
	protected int arraySize = -1;
	protected int arrayIndex = 0;
	protected int remoteIndex = -1;
	
	protected String sourceFile;
	protected String nodeFullyQualifiedName;
	protected String xltpUID;
	protected String name;
	protected String type;
	protected String xltpQualifier;

	protected IXmlAnnotationsBase xltpNote;
	protected IXmlAnnotationsCANOpen xltpCANOpenNote;
	
	protected Comparator<IXmlVariableDefinition> compa;

	protected XmlAbstractItem() {
		// The comparator is built here, so compa is never null once an instance exists.
		initializeComparator();
	}

	/**
	 * Find a variable definition child index
	 *
	 * @param item item to find
	 * @return found remote index
	 */
	private int findChildIndex(IXmlVariableDefinition item) {
		// Stays -1 when there are no children or no descendant has a non-negative remote index.
		int result = -1;
		for (IXmlVariableDefinition child : item.getDefinedVariables()) {
			result = child.getRemoteIndex();
			if (result < 0) {
				// Depth-first: a child without its own index is resolved from its descendants
				// before the next sibling is tried.
				result = findChildIndex(child);
			}
			if (result >= 0) {
				break;
			}
		}
		return result;
	}

	/**
	 * Initialization of the comparator used to sort variable definitions
	 */
	private void initializeComparator() {
		compa = new Comparator<IXmlVariableDefinition>() {

			@Override
			public int compare(IXmlVariableDefinition o1, IXmlVariableDefinition o2) {
				int result = 0;
				int o1Index = o1.getRemoteIndex();
				int o2Index = o2.getRemoteIndex();
				if (o1Index < 0 && o2Index < 0) {
					// Two definitions that resolve to no index give -1 - -1 = 0, so they compare
					// as equal.
					result = findChildIndex(o1) - findChildIndex(o2);
				} else if (o1Index < 0 && o2Index >= 0) {
					result = findChildIndex(o1) - o2Index;
				} else if (o1Index >= 0 && o2Index < 0) {
					result = o1Index - findChildIndex(o2);
				} else if (o1Index >= 0 && o2Index >= 0) {
					result = o1Index - o2Index;
				}
				return result;
			}
		};
	}


	@Override
	public abstract String getNodeNameIdentifier();
	
	@Override
	public final String getFullName() {
		String nodeName = getName();
		if (getArraySize() != -1) {
			// For example, name "speed" with arrayIndex 2 gives "speed[2]".
			nodeName += "[" + getArrayIndex() + "]";
		}
		return nodeName;
	}

	public String getType() {
		return type;
	}


  @Override
	public String getName () {
		return name;
	}

	@Override
	public int getRemoteIndex() {
		return remoteIndex;
	}

	@Override
	public int getArrayIndex() {
		return arrayIndex;
	}

	@Override
	public final XmlAbstractItem getNode() {
		return this;
	}

	@Override
	public String getNodeFullyQualifiedName() {
		return nodeFullyQualifiedName;
	}
}
