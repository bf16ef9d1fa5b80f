/*
 * Walks a resource delta tree as a visitor and keeps the delta of a file whose extension is in the
 * array given to the constructor, so the caller can read it back once accept has returned.
 */
package eu.veltanix.xltp.Project.XLTPNature.OscilloscopeConfig;

import java.util.Arrays;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * Find the {@link IResourceDelta} representing a resource that has one of the
 * extensions passed as parameters of the constructor
 */
public class OscilloscopeConfigFileFinder implements IResourceDeltaVisitor {

	/**
	 * Stays null until a matching file is visited; each later match overwrites it, so after a full
	 * walk it holds the last match in visit order.
	 */
	private IResourceDelta resultDelta;
	private String[] extensionsToFind;

	public OscilloscopeConfigFileFinder(String[] fileExtensions) {
		extensionsToFind = fileExtensions;
	}

	@Override
	public boolean visit(IResourceDelta delta) throws CoreException {
		boolean result = true;
		IResource res = delta.getResource();
		if((res.getType() == IResource.FILE)) {
			// A file with no extension gives null here, which matches only if the array itself
			// holds a null entry.
			if (Arrays.asList(extensionsToFind).contains(res.getFileExtension())) {
			resultDelta = delta;
			// Returning false only skips this delta's children, which a file has none of, so
			// sibling resources are still visited.
			result = false;
			}
		}
		return result;
	}

	public IResourceDelta getResultDelta() {
		return this.resultDelta;
	}
}
