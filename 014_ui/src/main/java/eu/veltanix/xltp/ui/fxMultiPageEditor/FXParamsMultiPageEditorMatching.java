/*
 * Lets the workbench reuse an open multi-page editor part for inputs named DeviceStatus,
 * Parameters, AlarmHistory or dummy, or for files whose location ends in .xoscxml.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;

public class FXParamsMultiPageEditorMatching implements IEditorMatchingStrategy {

	@Override
	public boolean matches(IEditorReference editorRef, IEditorInput input) {

		boolean result=false;
		String inputName=input.getName();

		// getEditor(false) does not restore the editor, so an editor that is not yet restored is
		// not an instance of the part and does not match.
		if(editorRef.getEditor(false) instanceof FXParamsMultiPageEditorPart && (inputName.equals("DeviceStatus") || inputName.equals("Parameters") || inputName.equals("AlarmHistory") || inputName.equals("dummy") || (input.getAdapter(IFile.class)!=null && ((IFile)input.getAdapter(IFile.class)).getLocation().lastSegment().endsWith(".xoscxml")))){
			// The final decision rests with the editor part's own input check.
			result=((FXParamsMultiPageEditorPart)editorRef.getEditor(false)).checkEditorInput(input);
		}

		return result;
	}
}
