package eu.veltanix.xltp.ApplicationXML.visitors.ParamTable;

import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.EXltpXmlVisitorModes;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlFileVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

import java.util.TreeSet;

/**
 * Implementation of visitor to get all sources files for given root node
 */
public class FileLocationXmlVisitor implements IXltpXmlFileVisitor {

	public String[] getResult() {
		return sourceFiles.toArray(new String[sourceFiles.size()]);
	}

	private TreeSet<String> sourceFiles = new TreeSet<String>();

	@Override
	public void visit(IXmlRootNode current) {
		// check all defined enums
		for (IXmlEnumDefinition enumItem : current.getDefinedEnums()) {
			enumItem.accept(this);
		}
		// check all defined variables
		for (IXmlVariableDefinition variableItem : current.getDefinedVariables()) {
			variableItem.accept(this);
		}
		// mark as processed
		current.setSourceFile(null);
	}

	@Override
	public void visit(IXmlEnumDefinition current) {
		// add source file
		String sourceFile = current.getSourceFile();
		if (sourceFile != null) {
			sourceFiles.add(sourceFile);
			// mark as processed
			current.setSourceFile(null);
		}
		// check all enumeration items
		for (IXmlEnumItem enumItem : current.getEnumItems()) {
			enumItem.accept(this);
		}
	}

	@Override
	public void visit(IXmlVariableDefinition current) {
		// add source file
		String sourceFile = current.getSourceFile();
		if (sourceFile != null) {
			sourceFiles.add(sourceFile);
			// mark as processed
			current.setSourceFile(null);
		}
		// check all defined subvariables
		for (IXmlVariableDefinition variableItem : current.getDefinedVariables()) {
			variableItem.accept(this);
		}
	}

	@Override
	public void visit(IXmlEnumItem current) {
		// mark as processed
		current.setSourceFile(null);
	}

	@Override
	public EXltpXmlVisitorModes getSearchMode() {
		return EXltpXmlVisitorModes.mode_FindByName;
	}

	@Override
	public Object getSearchKey() {
		return null;
	}

}
