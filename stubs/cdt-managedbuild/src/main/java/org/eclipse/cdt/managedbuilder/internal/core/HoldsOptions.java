/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * Common part of the build elements that hold options.
 */
public abstract class HoldsOptions implements IHoldsOptions {

	private final String id;
	private final String name;
	private final String superClassId;
	private final List<Option> options = new ArrayList<>();

	/**
	 * Definition with its option definitions.
	 */
	protected HoldsOptions(String id, String name, String... optionIds) {
		this.id = id;
		this.name = name;
		this.superClassId = null;
		for (String optionId : optionIds) {
			options.add(new Option(optionId));
		}
	}

	/**
	 * Element derived from another one, with copies of its options.
	 */
	protected HoldsOptions(HoldsOptions base, String id, String name) {
		this.id = id;
		this.name = name;
		// Keeps the root definition's id, where CDT keeps the direct base, so intermediate ids
		// never match as superclass ids.
		this.superClassId = (base.superClassId != null) ? base.superClassId : base.id;
		for (Option option : base.options) {
			options.add(new Option(option));
		}
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getSuperClassId() {
		return superClassId;
	}

	@Override
	public IOption getOptionById(String optionId) {
		for (Option option : options) {
			if (option.getId().equals(optionId)) {
				return option;
			}
		}
		return getOptionBySuperClassId(optionId);
	}

	@Override
	public IOption getOptionBySuperClassId(String optionId) {
		for (Option option : options) {
			if (optionId.equals(option.getSuperClassId())) {
				return option;
			}
		}
		return null;
	}

	boolean holdsOption(IOption option) {
		return options.contains(option);
	}
}
