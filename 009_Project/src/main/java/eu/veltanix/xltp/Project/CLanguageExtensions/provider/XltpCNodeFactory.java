/*
 * Builds AST nodes for the XLTP extensions of C through one shared factory obtained from
 * getDefault. Each newXltp method constructs one node type from the parts it is given and returns
 * it under its interface, keeping no state between calls. Parsing code uses these alongside the
 * inherited CNodeFactory methods. The single override makes the standard subscript entry point
 * produce the plain CDT node.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.dom.ast.IASTArraySubscriptExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTToken;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTArraySubscriptExpression;
import org.eclipse.cdt.internal.core.dom.parser.c.CNodeFactory;

/**
 * Class extension of the CNodeFactory for creation of XLTP AST node objects
 */
@SuppressWarnings("restriction")
public class XltpCNodeFactory extends CNodeFactory {

	/**
	 * Created when the class loads, so every caller of getDefault shares this one object; the
	 * class declares no other fields, so sharing it carries no per-parse state.
	 */
	private static final XltpCNodeFactory DEFAULT_INSTANCE = new XltpCNodeFactory();

	/**
	 * Return the default singleton instance of the XltpCNodeFactory.
	 * @return the XltpCNodeFactory instance
	 */
  	public static XltpCNodeFactory getDefault()
  	{
     return DEFAULT_INSTANCE;
  	}

  	/**
  	 * The annotation's arguments arrive as a single token rather than as parsed expressions, and
  	 * are handed to the node unchanged.
  	 */
  	public IASTXltpAnnotation newXltpAnnotation(IASTName name, IASTToken arguments) {
      return new ASTXltpAnnotation(name, arguments);
  	}

  	public IASTXltpAnnotationList newXltpAnnotationList() {
  		return new ASTXltpAnnotationList();
  	}

  	public IASTXltpEnumerator newXltpEnumerator(IASTName name, IASTExpression expression) {
  		return new ASTXltpEnumerator(name, expression);
  	}

  	public IASTXltpEnumerationSpecifier newXltpEnumerationSpecifier(IASTName name) {
  		return new ASTXltpEnumerationSpecifier(name);
  	}

  	public IASTXltpDeclarator newXltpDeclarator(IASTName name) {
  		return new ASTXltpDeclarator(name);
  	}

  	public IASTXltpSimpleDeclSpecifier newXltpSimpleDeclSpecifier() {
  	  return new ASTXltpSimpleDeclSpecifier();
  	}

  	public IASTXltpSimpleDeclaration newXltpSimpleDeclaration(IASTDeclSpecifier declSpecifier) {
  	  return new ASTXltpSimpleDeclaration(declSpecifier);
  	}

  	/**
  	 * The key is passed through as given; this factory does not check it against any set of
  	 * allowed values.
  	 */
  	public IASTXltpCompositeTypeSpecifier newXltpCompositeTypeSpecifier(int key, IASTName name) {
  		return new ASTXltpCompositeTypeSpecifier(key, name);
  	}

  	public IASTXltpElaboratedTypeSpecifier newXltpElaboratedTypeSpecifier(int kind, IASTName name) {
  		return new ASTXltpElaboratedTypeSpecifier(kind ,name);
  	}


  	public IASTXltpTypedefNameSpecifier newXltpTypedefNameSpecifier(IASTName name) {
  		return new ASTXltpTypedefNameSpecifier(name);
  	}

  	public IASTXltpArrayDeclarator newXltpArrayDeclarator(IASTName name) {
  		return new ASTXltpArrayDeclarator(name);
  	}

  	public IASTXltpArrayDesignator newXltpArrayDesignator(IASTExpression exp) {
  		return new ASTXltpArrayDesignator(exp);
  	}

  	public IASTXltpArraySubscriptExpression newXltpArraySubscriptExpression(IASTExpression arrayExpr, IASTExpression subscript) {
  		return new ASTXltpArraySubscriptExpression(arrayExpr, subscript);
  	}

  	public IASTXltpArrayModifier newXltpArrayModifier(IASTExpression expr) {
  		return new ASTXltpArrayModifier(expr);
  	}


  	/**
  	 * Builds the range form of an array designator from its lower and upper bound expressions, in
  	 * that order.
  	 */
  	public IASTXltpGCCArrayRangeDesignator newXltpArrayRangeDesignatorGCC(IASTExpression floor, IASTExpression ceiling) {
  		return new ASTXltpGCCArrayRangeDesignator(floor, ceiling);
  	}
  	
  	/**
  	 * Returns the stock CDT subscript node, so XLTP subscript nodes come only from
  	 * newXltpArraySubscriptExpression.
  	 */
  	@Override
  	public IASTArraySubscriptExpression newArraySubscriptExpression( IASTExpression arrayExpr, IASTExpression subscript ) {
  		return new CASTArraySubscriptExpression(arrayExpr, subscript);
  	}
}
