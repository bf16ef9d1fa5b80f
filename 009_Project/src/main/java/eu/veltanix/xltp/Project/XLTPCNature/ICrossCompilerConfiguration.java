/*
 * Declares how cross-compiler settings are pushed into a build configuration: the toolchain prefix
 * and path, C compiler dialect, optimization, debugging, warning and misc switches, linker,
 * assembler and archiver options. Each operation is a void setter that can fail with the CDT
 * managed-build BuildException, so callers must handle that checked exception on every call.
 * Single options take a boolean or a string. List options take a String array plus an InsertMode
 * that decides how the given entries combine with those already in the configuration.
 */
package eu.veltanix.xltp.Project.XLTPCNature;

import org.eclipse.cdt.managedbuilder.core.BuildException;

public interface ICrossCompilerConfiguration {
	/**
	 * The prefix and the path are separate setters, so a caller that changes the toolchain has to
	 * set both to keep them consistent.
	 */
	void setCrossCompilerPrefix(String prefix) throws BuildException;

	void setCrossCompilerPath(String path) throws BuildException;
	
	/**
	 * The dialect comes as a boolean switch and a free-form flags string, which are set
	 * independently.
	 */
	void setCCompilerDialectStd(boolean std) throws BuildException;
	void setCCompilerDialectFlags(String flags) throws BuildException;
	
	void setCCompilerNoStdInc(boolean noStdInc) throws BuildException;
	void setCCompilerPreprocessOnly(boolean preprocessOnly) throws BuildException;
	
	/**
	 * Level and extra flags are separate string settings; the level is passed as text, not as an
	 * enum.
	 */
	void setCCompilerOptimizationLevel(String level) throws BuildException;
	void setCCompilerOptimizationFlags(String flags) throws BuildException;
	
	void setCCompilerDebuggingLevel(String level) throws BuildException;
	void setCCompilerDebuggingOther(String other) throws BuildException;
	void setCCompilerDebuggingProf(boolean prof) throws BuildException;
	void setCCompilerDebuggingGprof(boolean gprof) throws BuildException;
	void setCCompilerDebuggingCodeCov(boolean codeCov) throws BuildException;
	
	void setCCompilerWarningSyntax(boolean syntax) throws BuildException;
	void setCCompilerWarningPedantic(boolean pedantic) throws BuildException;
	void setCCompilerWarningPedanticError(boolean pedanticError) throws BuildException;
	void setCCompilerWarningNoWarn(boolean noWarn) throws BuildException;
	void setCCompilerWarningAllWarn(boolean allWarn) throws BuildException;
	void setCCompilerWarningExtraWarn(boolean extraWarn) throws BuildException;
	void setCCompilerWarningToErrors(boolean toErrors) throws BuildException;
	void setCCompilerWarningWConversion(boolean wConversion) throws BuildException;
	void setCCompilerWarningOthers(String others) throws BuildException;
	
	void setCCompilerMiscVerbose(boolean verbose) throws BuildException;
	void setCCompilerMiscAnsi(boolean ansi) throws BuildException;
	void setCCompilerMiscPic(boolean pic) throws BuildException;
	
	/**
	 * The linker switches here are booleans, with a single free-form string for any remaining
	 * flags.
	 */
	void setCLinkerNoStart(boolean noStart) throws BuildException;
	void setCLinkerNoDefLibs(boolean noDefLibs) throws BuildException;
	void setCLinkerNoStdLibs(boolean noStdLibs) throws BuildException;
	void setCLinkerStrip(boolean strip) throws BuildException;
	void setCLinkerNoShared(boolean noShared) throws BuildException;
	void setCLinkerFlags(String flags) throws BuildException;

	/**
	 * These shared-library settings sit next to the linker options above, so a caller building a
	 * shared object sets them together.
	 */
	void setCLinkerShared(boolean shared) throws BuildException;
	void setCLinkerSoName(String soName) throws BuildException;
	void setCLinkerImplName(String implName) throws BuildException;
	void setCLinkerDefName(String defName) throws BuildException;
	void setCLinkerDebugProf(boolean prof) throws BuildException;
	void setCLinkerDebugGProf(boolean gprof) throws BuildException;
	void setCLinkerDebugCodeCov(boolean codeCov) throws BuildException;
	
	void setCASMFlags(String flags) throws BuildException;
	void setCASMWarningsNoWarn(boolean noWarn) throws BuildException;
	void setCASMVersion(boolean version) throws BuildException;
	
	/**
	 * Used only by the array-taking setters below; the single-value setters always replace their
	 * value.
	 */
	public enum InsertMode {
		/**
		 * Insert mode enumeration. Allows to specify and override entries
		 */
		Override,
		/**
		 * Merge new entries inside the configuration, allowing duplications but preserving existing
		 */
		Merge,
		/**
		 * Remove the new entries from the project configuration if present
		 */
		Remove		
	};
	
	/**
	 * Each entry in the array is handled according to mode, so the same array can add entries to
	 * the configuration or take them out of it.
	 */
	void setCCompilerDefSymbols(String[] defs, InsertMode mode) throws BuildException;
	void setCCompilerUndefSymbols(String[] undefs, InsertMode mode) throws BuildException;
	void setCCompilerIncludePath(String[] includePaths, InsertMode mode) throws BuildException;
	void setCCompilerIncludeFiles(String[] includeFiles, InsertMode mode) throws BuildException;

	void setCLinkerLibs(String[] libs, InsertMode mode) throws BuildException;
	void setCLinkerPaths(String[] paths, InsertMode mode) throws BuildException;
	
	void setCLinkerOther(String[] other, InsertMode mode) throws BuildException;
	void setCLinkerUsejobs(String[] usejobs, InsertMode mode) throws BuildException;

	void setCASMIncludePaths(String[] includePaths, InsertMode mode) throws BuildException;

	/**
	 * This is the only archiver option, and it takes a single flags string.
	 */
	void setLibArchiverFlags(String flags) throws BuildException;
}
