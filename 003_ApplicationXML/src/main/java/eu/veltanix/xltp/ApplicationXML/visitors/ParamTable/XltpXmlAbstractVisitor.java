package eu.veltanix.xltp.ApplicationXML.visitors.ParamTable;

import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.EXltpXmlVisitorModes;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlBaseVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all visitors implementations
 */
public abstract class XltpXmlAbstractVisitor implements IXltpXmlBaseVisitor {

	/**
	 * Visitor's search mode var
	 */
	protected EXltpXmlVisitorModes searchMode;

	/**
	 * Visitor's additional list of results
	 */
	protected List<IXmlCommonInterface> visitResults = new ArrayList<>();

	/**
	 * Sought key
	 */
	protected Object searchKey;
	

	/**
	 * get visitor search mode
	 */
	public EXltpXmlVisitorModes getSearchMode() {
		return this.searchMode;
	}

	/**
	 * returns the visitor search key 
	 */
	public Object getSearchKey() {
		return this.searchKey;
	}
}
