/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.OptionStringValue;

/**
 * An option definition, or an option of a project configuration derived from one.
 * Its value is a boolean, a string or a string list, as set by the configuration.
 */
public class Option implements IOption {

	private final String id;
	private final String superClassId;
	private Object value;

	/**
	 * Option definition.
	 */
	public Option(String id) {
		this.id = id;
		this.superClassId = null;
	}

	/**
	 * Option derived from another option, with its value.
	 */
	public Option(Option base) {
		this.superClassId = (base.superClassId != null) ? base.superClassId : base.id;
		this.id = ManagedBuildManager.calculateChildId(superClassId, null);
		this.value = (base.value instanceof String[]) ? ((String[]) base.value).clone() : base.value;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return (superClassId != null) ? superClassId : id;
	}

	public String getSuperClassId() {
		return superClassId;
	}

	public Object getValue() {
		return value;
	}

	void setValue(Object value) {
		this.value = value;
	}

	@Override
	public OptionStringValue[] getBasicStringListValueElements() throws BuildException {
		if (value != null && !(value instanceof String[])) {
			throw new BuildException("Option " + getName() + " does not hold a list"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String[] values = (value == null) ? new String[0] : (String[]) value;
		OptionStringValue[] result = new OptionStringValue[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = new OptionStringValue(values[i]);
		}
		return result;
	}
}
