package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.cdt.core.dom.ast.IASTProblem;
import org.eclipse.cdt.core.dom.ast.IASTProblemDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTToken;
import org.eclipse.cdt.core.dom.ast.IASTTokenList;
import org.eclipse.cdt.core.dom.parser.c.ICParserExtensionConfiguration;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.parser.EndOfFileException;
import org.eclipse.cdt.core.parser.IParserLogService;
import org.eclipse.cdt.core.parser.IScanner;
import org.eclipse.cdt.core.parser.IToken;
import org.eclipse.cdt.core.parser.ParserMode;
import org.eclipse.cdt.internal.core.dom.parser.ASTNode;
import org.eclipse.cdt.internal.core.dom.parser.ASTToken;
import org.eclipse.cdt.internal.core.dom.parser.BacktrackException;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTName;

public class XltpCSourceParser extends XltpCGNUSourceParser {

	public XltpCSourceParser(IScanner scanner, ParserMode parserMode, IParserLogService log,
			ICParserExtensionConfiguration config) {
		
		this(scanner, parserMode, log, config, null);
	}

	public XltpCSourceParser(IScanner scanner, ParserMode parserMode,
			IParserLogService log, ICParserExtensionConfiguration config,
			IIndex index) {
	super(scanner, parserMode, log, config, index);
	}
	
	private int getNextTokenID() throws EndOfFileException {
		return LT(1);
	}
	
	@Override
	protected IASTXltpAnnotationList __getXltpAnnotationSeq() throws BacktrackException, EndOfFileException  {
		int tokenId = getNextTokenID();
		IASTXltpAnnotationList result = null;
		String keyword = XltpCScannerExtensionConfiguration.getXltpKeywordFromId(tokenId);
		
		// Supporto per la gestione delle duplicazioni e delle mutue esclusioni recuperando le chiavi delle note XLTP
		Map<String, IASTXltpAnnotation> tempMap = new TreeMap<>();
		
		if (keyword != null) {
			// Almeno una possibile nota XLTP
			result = XltpCNodeFactory.getDefault().newXltpAnnotationList();
			do{
				try{
					IASTXltpAnnotation newNote = singleXltpNote();
					
					checkForDuplication(newNote, tempMap);
					
					checkForMutualExclusion(newNote, tempMap.keySet() );
					
					result.addXltpAnnotation( newNote );
				} catch(BacktrackException e) {
					final IASTProblemDeclaration pd = getNodeFactory().newProblemDeclaration(e.getProblem());
					((ASTNode)pd).setOffsetAndLength((ASTNode)e.getProblem());
					translationUnit.addDeclaration(pd);
				}
				
				tokenId = getNextTokenID();
				keyword = XltpCScannerExtensionConfiguration.getXltpKeywordFromId(tokenId);
			} while( keyword != null );
		}
		
		return result;
	}

	/**
	 * Controlla la presenza di tutti i sottoinsiemi di uno dei set di note mutuamente esclusive, per ogni insieme
	 * che comprende la nuova nota per verificare che non esista più di un altro elemento nella lista delle note
	 * appartenere a quest'ultimo insieme di mutua esclusione.
	 * @param newNote
	 * @param keySet
	 * @throws BacktrackException 
	 */
	private void checkForMutualExclusion(IASTXltpAnnotation newNote, Set<String> keySet) throws BacktrackException {
		if( XltpXmlDataCollector.getDefault().isMutualExcluded(newNote.getXltpAnnotName().toString(), keySet) ){
			// problem id: mutually excluded annotations
			IASTProblem problem = new ASTXltpProblem(
					67109128,
					null, 
					true);
			((ASTNode)problem).setOffsetAndLength(
					((ASTNode)newNote).getOffset(),
					((ASTNode)newNote).getLength());
			
			throwBacktrack(problem, newNote);
		}
	}

	private void checkForDuplication(IASTXltpAnnotation newNote, Map<String, IASTXltpAnnotation> tempMap) throws BacktrackException {
		String noteName = newNote.getXltpAnnotName().toString(); 
		if( !tempMap.containsKey(noteName) )
			tempMap.put(noteName, newNote);
		else {
			// problem id: duplicated annotation
			IASTProblem problem = new ASTXltpProblem(
					67109123,
					null, 
					true);
			((ASTNode)problem).setOffsetAndLength(
					((ASTNode)newNote).getOffset(),
					((ASTNode)newNote).getLength());
			
			throwBacktrack(problem, newNote);
		}			
	}


	protected IASTXltpAnnotation singleXltpNote() throws EndOfFileException, BacktrackException {
		IToken nameToken = identifierOrKeyword(); // il nome della nota che viene riconosciuta
												// essere un keyword
		IASTTokenList argumentClause = null;
		ASTToken token = null;
		// NODE offsets used for running and returned node
		int startOffset = nameToken.getOffset();
		int endOffset = nameToken.getEndOffset();
		
		int argumentOffset = endOffset;
		// Produces a problem flag to set wether there are 
		//parsing errors on the actual note or not
		int problemDetected = 0;
		int length = 0;
		
		// Check if the annotation has the key words and build argumentClause and token only if the pattern
		// is correct ( no matter if a defined note is treated like a simple annotation 
		// or the contrary that check on the name of the note must be done in semantic
		// analysis).
		if( LT(1) == IToken.tLPAREN && XltpXmlDataCollector.getDefault().isXltpAnnotationWithParams(nameToken.toString()) ){
			// creates the tokenlist
			argumentOffset = consume().getEndOffset();
			argumentClause = balancedTokenSeq(argumentOffset, IToken.tRPAREN);
						
			endOffset = consumeOrEOC(IToken.tRPAREN).getEndOffset();
		} else if( LT(1) == IToken.tLPAREN && !XltpXmlDataCollector.getDefault().isXltpAnnotationWithParams(nameToken.toString()) ){
			// Skip everything up to the closing parenthesis
			int openParCount = 0;
			do{
				
				IToken tok;
				do{
					consume();
					tok = LA(1);
				} while( tok.getType() != IToken.tRPAREN );
				
				endOffset = consumeOrEOC(IToken.tRPAREN).getEndOffset();
			} while( openParCount > 0 );
			
			// problem id: annotation without parameters used with parameters
			problemDetected = 67109120;
			length = endOffset-startOffset;
		} else if( LT(1) != IToken.tLPAREN && XltpXmlDataCollector.getDefault().isXltpAnnotationWithParams(nameToken.toString()) ){
			// problem id: annotation with parameters used without parameters
			problemDetected = 67109122;
			length = endOffset-startOffset;
		}
		
		
		// Produce the XLTP note to return to the compiler 
		
		// Builds the CASTName needed to build the note node
		char[] attributeName = nameToken.getCharImage();
		CASTName name = new CASTName(attributeName);

		// Processing of the inner tokenList produced by the parser to convert it in the XLTPToken converted byte image
		if( argumentClause != null ){
			IASTToken[] foundTokens = argumentClause.getTokens();
			if( foundTokens.length != 0 ){				
				String tokensImage = "";
				for( int indx = 0; indx < foundTokens.length; indx++ ){
					tokensImage += new String(foundTokens[indx].getTokenCharImage());
				}
				token = new ASTToken(38, tokensImage.toCharArray());
			} else { // the note has the '(' ')' tokens but without parameters inside them
				token = null;
				// problem id: empty parameter list
				problemDetected = 67109121;
			}
		}
		
		// Create the annotation node
		IASTXltpAnnotation result = XltpCNodeFactory.getDefault().newXltpAnnotation(name, token);
		setRange(result, nameToken.getOffset(), endOffset);
		
		if( problemDetected != 0 ){
			IASTProblem problem = new ASTXltpProblem( problemDetected, null, true );
			((ASTNode)problem).setOffsetAndLength(startOffset, length);
			throwBacktrack(problem, result);
		}
		
		return result;
	}

}
