package eu.veltanix.xltp.Project.XLTPNature.ObjectDictionary;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * @category Logic
 * 
 *           Resource Visitor collecting the names of all odsys files at or below
 *           the visited resource.
 *
 */
public class OdsysFilesFinderVisitor implements IResourceVisitor {
	private List<String> filesFound = new ArrayList<>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.resources.IResourceVisitor#visit(org.eclipse.core.resources.
	 * IResource)
	 */
	@Override
	public boolean visit(IResource resource) throws CoreException {

		if (resource instanceof IFile && "odsys".equals(((IFile) resource).getFileExtension())) {
			this.filesFound.add(resource.getName());
		}

		return true;
	}

	public List<String> getVisitResult() {
		return this.filesFound;
	}
}
