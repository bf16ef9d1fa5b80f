/*
 * Walks an Eclipse resource delta tree looking for the delta whose resource equals a given target,
 * and keeps that resource for getResult, which stays null when no match was seen.
 */
package eu.veltanix.xltp.Project.provider;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

public class ResourceDeltaVisitor implements IResourceDeltaVisitor {
	
	IResource target;
	IResource foundNode;
	
	IResource getResult()
	{
		return foundNode;
	}
	public ResourceDeltaVisitor(IResource target)
	{
		this.target=target;
	}
	public boolean visit(IResourceDelta delta) throws CoreException {
		
		boolean result=true;
		
		if(delta.getResource().equals(target))
		{
			foundNode=delta.getResource();
			// Returning false stops descent below the matching node.
			result=false;
		}
		if(result) {
			for (IResourceDelta item : delta.getAffectedChildren()) {
				item.accept(this);
			}
		}
		return result;
	}
}
