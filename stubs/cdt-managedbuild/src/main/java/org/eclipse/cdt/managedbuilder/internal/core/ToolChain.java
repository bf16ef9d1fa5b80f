/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/**
 * A tool chain definition, or the tool chain of a project configuration derived from one.
 */
public class ToolChain extends HoldsOptions implements IToolChain {

	private final List<Tool> tools = new ArrayList<>();
	private Builder builder;

	public ToolChain(String id, String name, Builder builder, String... optionIds) {
		super(id, name, optionIds);
		this.builder = builder;
	}

	/**
	 * Tool chain derived from another one, with copies of its tools and builder.
	 */
	public ToolChain(ToolChain base) {
		super(base, ManagedBuildManager.calculateChildId(base.getId(), null), base.getName());
		for (Tool tool : base.tools) {
			tools.add(new Tool(tool));
		}
		builder = new Builder(base.builder, ManagedBuildManager.calculateChildId(base.builder.getId(), null), base.builder.getName());
	}

	public void addTool(Tool tool) {
		tools.add(tool);
	}

	@Override
	public ITool[] getToolsBySuperClassId(String id) {
		List<ITool> result = new ArrayList<>();
		for (Tool tool : tools) {
			if (id.equals(tool.getSuperClassId()) || id.equals(tool.getId())) {
				result.add(tool);
			}
		}
		return result.toArray(new ITool[result.size()]);
	}

	@Override
	public IBuilder getBuilder() {
		return builder;
	}

	void setBuilder(Builder builder) {
		this.builder = builder;
	}

	/**
	 * @return whether the holder is this tool chain, one of its tools or its builder
	 */
	boolean contains(IHoldsOptions holder) {
		return holder == this || holder == builder || tools.contains(holder);
	}
}
