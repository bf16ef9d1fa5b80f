/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/**
 * A tool definition, or the tool of a project configuration derived from one.
 */
public class Tool extends HoldsOptions implements ITool {

	public Tool(String id, String name, String... optionIds) {
		super(id, name, optionIds);
	}

	public Tool(Tool base) {
		super(base, ManagedBuildManager.calculateChildId(base.getId(), null), base.getName());
	}
}
