/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * only the members the XLTP project natures call.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A tool of a tool chain (compiler, linker, archiver, assembler).
 */
public interface ITool extends IHoldsOptions {
}
