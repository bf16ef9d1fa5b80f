/*
 * Adapts a CDT managed-build configuration that uses the GNU cross toolchain so that single
 * compiler, linker, assembler and archiver options can be set, one setter per option. The
 * constructor resolves the toolchain and one tool per role once. Each setter then finds its option
 * on the cached tool, or on the toolchain for prefix and path, and writes the value back through
 * the owning IConfiguration. Scalar setters write the caller's value directly. List setters first
 * pass the caller's strings through handleValue, which combines them with the option's current
 * list according to an InsertMode. The object holds no state beyond these cached references, so
 * setters may be called in any order after construction, and in Merge or Remove mode a list setter
 * starts from whatever earlier calls have stored.
 */
package eu.veltanix.xltp.Project.XLTPCNature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.OptionStringValue;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class GCCCrossCompilerConfiguration implements ICrossCompilerConfiguration {

	/**
	 * Superclass ids of the six GNU cross tools; the constructor matches the toolchain's tools
	 * against these ids, so a toolchain whose tools derive from other ids cannot be wrapped by
	 * this class.
	 */
	private static final String cCompilerId = "cdt.managedbuild.tool.gnu.cross.c.compiler";
	private static final String cppCompilerId = "cdt.managedbuild.tool.gnu.cross.cpp.compiler";
	private static final String cLinkerId = "cdt.managedbuild.tool.gnu.cross.c.linker";
	private static final String cppLinkerId = "cdt.managedbuild.tool.gnu.cross.cpp.linker";
	private static final String archiverId = "cdt.managedbuild.tool.gnu.cross.archiver";
	private static final String assemblerId = "cdt.managedbuild.tool.gnu.cross.assembler";
	/**
	 * Configuration that every setter writes through; setOption is always called on this object,
	 * with the tool or toolchain that owns the option as holder.
	 */
	private IConfiguration _configuration = null;
	private IToolChain _toolChain = null;
	/**
	 * First matching tool for each role, resolved once in the constructor and reused by every
	 * setter for that role; these fields are never refreshed afterwards.
	 */
	private ITool _cCompilerCfg = null;
	private ITool _cppCompilerCfg = null;
	private ITool _cLinkerCfg = null;
	private ITool _cppLinkerCfg = null;
	private ITool _archiverCfg = null;
	private ITool _assemblerCfg = null;

	
	/**
	 * Construction succeeds only if the configuration has a toolchain and each of the six lookups
	 * returns a non-null, non-empty array; when several tools match an id, only the first element
	 * is kept.
	 */
	public GCCCrossCompilerConfiguration(IConfiguration config) {
		_configuration = config;
		// Called outside the try block, so a null config surfaces as a plain NullPointerException
		// instead of the wrapped RuntimeException below.
		_toolChain = _configuration.getToolChain();
		try {
			// Each lookup indexes [0] directly: a null array or null toolchain raises
			// NullPointerException, which is wrapped below, while an empty array raises
			// ArrayIndexOutOfBoundsException, which is not caught and propagates unchanged.
			_cCompilerCfg = _toolChain.getToolsBySuperClassId(cCompilerId)[0];
			_cppCompilerCfg = _toolChain.getToolsBySuperClassId(cppCompilerId)[0];
			_cLinkerCfg = _toolChain.getToolsBySuperClassId(cLinkerId)[0];
			_cppLinkerCfg = _toolChain.getToolsBySuperClassId(cppLinkerId)[0];
			_archiverCfg = _toolChain.getToolsBySuperClassId(archiverId)[0];
			_assemblerCfg = _toolChain.getToolsBySuperClassId(assemblerId)[0];
		}
		catch (NullPointerException e) {
			throw new RuntimeException("invalid or incomplete configuration", e);
		}
	}
	
	/**
	 * Computes the complete list to store for a list-valued option from the caller's strings and
	 * the option's current value; callers pass the result straight to setOption, so a null result
	 * from a failed read or an unmatched mode reaches setOption unchanged.
	 */
	private String[] handleValue(IOption option, String[] newValues, InsertMode mode) {
		String[] result = null;
		// Switching on a null mode throws NullPointerException before any case runs; a mode with
		// no case here leaves result null.
		switch(mode) {
		// Override ignores the stored list and returns the caller's array itself rather than a
		// copy; a null array passes through as null.
		case Override:
			result = newValues;
			break;
		case Merge:
			try {
				// Reads the list currently stored on the option, so the merge starts from what
				// earlier calls or the project already hold.
				OptionStringValue[] optionElements = option.getBasicStringListValueElements();
				List<String> finalList = new ArrayList<String>();
				// Stored entries are copied in their stored order, duplicates included, because
				// only incoming strings are checked for membership.
				for(OptionStringValue item: optionElements) {
					finalList.add(item.getValue());
				}
				// Each new string is appended only if it is not yet in the list, which also drops
				// repeats inside newValues; for example, stored [A, B] merged with [B, C, C] gives
				// [A, B, C]. A null newValues throws NullPointerException here.
				for(String item: newValues) {
					if(!finalList.contains(item)) {
						finalList.add(item);
					}
				}
				// The sized toArray returns a new String[] of exactly the list's length, so the
				// merged result never shares an array with newValues.
				result = finalList.toArray(new String[finalList.size()]);
			}
			catch(BuildException e) {
				// Log the failure; the result stays null
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
			break;
		// Remove keeps each stored entry that equals no string in newValues and preserves their
		// order; every occurrence of a listed string is dropped, e.g. stored [A, B, A, C] minus
		// [A, X] gives [B, C], and X, not being stored, has no effect.
		case Remove:
			try {
				OptionStringValue[] optionElements = option.getBasicStringListValueElements();
				// Arrays.asList wraps newValues only for the membership test below; a null
				// newValues throws NullPointerException here.
				List<String> newValuesList = Arrays.asList(newValues);
				List<String> finalList = new ArrayList<String>();
				for(OptionStringValue optionValue: optionElements) {
					String optionString = optionValue.getValue();
					// List.contains compares with String.equals, so matching is exact and
					// case-sensitive, with no trimming of whitespace.
					if(!newValuesList.contains(optionString)) {
						finalList.add(optionString);
					}
				}
				result = finalList.toArray(new String[finalList.size()]);
			}
			catch(BuildException e) {
				// Log the failure; the result stays null
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
			break;
		}
		return result;
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCrossCompilerPrefix(java.lang.String)
	 */
	@Override
	public void setCrossCompilerPrefix(String prefix) throws BuildException {
		// The prefix belongs to the toolchain rather than to a tool, so it is looked up by its own
		// id and written with the toolchain as holder.
		IOption option = _toolChain.getOptionById("cdt.managedbuild.option.gnu.cross.prefix");
		_configuration.setOption(_toolChain, option, prefix);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCrossCompilerPath(java.lang.String)
	 */
	@Override
	public void setCrossCompilerPath(String path) throws BuildException {
		// Like the prefix, the path is a toolchain option found by its own id rather than by
		// superclass id.
		IOption option = _toolChain.getOptionById("cdt.managedbuild.option.gnu.cross.path");
		_configuration.setOption(_toolChain, option, path);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerDialectStd(boolean)
	 */
	@Override
	public void setCCompilerDialectStd(boolean value) throws BuildException {
		// Tool options are found by superclass id, which selects this tool's option derived from
		// the named base option.
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.dialect.std");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerDialectFlags(java.lang.String)
	 */
	@Override
	public void setCCompilerDialectFlags(String value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.dialect.flags");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerNoStdInc(boolean)
	 */
	@Override
	public void setCCompilerNoStdInc(boolean value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.preprocessor.nostdinc");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerPreprocessOnly(boolean)
	 */
	@Override
	public void setCCompilerPreprocessOnly(boolean value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.preprocessor.preprocess");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerDefSymbols(java.lang.String[], eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration.InsertMode)
	 */
	@Override
	public void setCCompilerDefSymbols(String[] value, InsertMode mode) throws BuildException {
		// Read before write: in Merge or Remove mode handleValue reads this option's stored list
		// first, so the outcome depends on what is already there; a second Merge of the same
		// symbols adds nothing.
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.preprocessor.def.symbols");
		String[] newValue = handleValue(option, value, mode);
		// If handleValue logged a BuildException and returned null, that null is the value passed
		// here.
		_configuration.setOption(_cCompilerCfg, option, newValue);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerUndefSymbols(java.lang.String[], eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration.InsertMode)
	 */
	@Override
	public void setCCompilerUndefSymbols(String[] value, InsertMode mode) throws BuildException {
		// Undefined symbols get the same InsertMode handling as defined symbols but are kept in
		// their own option, so removing a symbol from one list leaves the other untouched.
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.preprocessor.undef.symbol");
		String[] newValue = handleValue(option, value, mode);
		_configuration.setOption(_cCompilerCfg, option, newValue);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerIncludePath(java.lang.String[], eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration.InsertMode)
	 */
	@Override
	public void setCCompilerIncludePath(String[] value, InsertMode mode) throws BuildException {
		// Paths are compared as plain strings with no normalisation, so Merge treats two spellings
		// of one directory as distinct entries.
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.include.paths");
		String[] newValue = handleValue(option, value, mode);
		_configuration.setOption(_cCompilerCfg, option, newValue);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerIncludeFiles(java.lang.String[], eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration.InsertMode)
	 */
	@Override
	public void setCCompilerIncludeFiles(String[] value, InsertMode mode) throws BuildException {
		// Include files are merged or removed by exact string match, like every other list option
		// in this class.
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.include.files");
		String[] newValue = handleValue(option, value, mode);
		_configuration.setOption(_cCompilerCfg, option, newValue);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerOptimizationLevel(java.lang.String)
	 */
	@Override
	public void setCCompilerOptimizationLevel(String value) throws BuildException {
		// The level is written as a String; which strings are accepted is decided by the option,
		// not checked here.
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.optimization.level");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerOptimizationFlags(java.lang.String)
	 */
	@Override
	public void setCCompilerOptimizationFlags(String value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.optimization.flags");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerDebuggingLevel(java.lang.String)
	 */
	@Override
	public void setCCompilerDebuggingLevel(String value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.debugging.level");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerDebuggingOther(java.lang.String)
	 */
	@Override
	public void setCCompilerDebuggingOther(String value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.debugging.other");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerDebuggingProf(boolean)
	 */
	@Override
	public void setCCompilerDebuggingProf(boolean value) throws BuildException {
		// Profiling switches exist on both the compiler and the linker; this one changes only the
		// compiler tool, and the linker counterpart is a separate setter below.
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.debugging.prof");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerDebuggingGprof(boolean)
	 */
	@Override
	public void setCCompilerDebuggingGprof(boolean value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.debugging.gprof");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerDebuggingCodeCov(boolean)
	 */
	@Override
	public void setCCompilerDebuggingCodeCov(boolean value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.debugging.codecov");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerWarningSyntax(boolean)
	 */
	@Override
	public void setCCompilerWarningSyntax(boolean value) throws BuildException {
		// Each warning switch is its own boolean option on the C compiler tool; setting one leaves
		// the others unchanged.
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.warnings.syntax");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerWarningPedantic(boolean)
	 */
	@Override
	public void setCCompilerWarningPedantic(boolean value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.warnings.pedantic");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerWarningPedanticError(boolean)
	 */
	@Override
	public void setCCompilerWarningPedanticError(boolean value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.warnings.pedantic.error");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerWarningNoWarn(boolean)
	 */
	@Override
	public void setCCompilerWarningNoWarn(boolean value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.warnings.nowarn");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerWarningAllWarn(boolean)
	 */
	@Override
	public void setCCompilerWarningAllWarn(boolean value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.warnings.allwarn");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerWarningExtraWarn(boolean)
	 */
	@Override
	public void setCCompilerWarningExtraWarn(boolean value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.warnings.extrawarn");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerWarningToErrors(boolean)
	 */
	@Override
	public void setCCompilerWarningToErrors(boolean value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.warnings.toerrors");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerWarningWConversion(boolean)
	 */
	@Override
	public void setCCompilerWarningWConversion(boolean value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.warnings.wconversion");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerWarningOthers(java.lang.String)
	 */
	@Override
	public void setCCompilerWarningOthers(String value) throws BuildException {
		// Writes the C compiler option derived from misc.other as a single String, replacing its
		// whole value with no InsertMode.
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.misc.other");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerMiscVerbose(boolean)
	 */
	@Override
	public void setCCompilerMiscVerbose(boolean value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.misc.verbose");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerMiscAnsi(boolean)
	 */
	@Override
	public void setCCompilerMiscAnsi(boolean value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.misc.ansi");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCCompilerMiscPic(boolean)
	 */
	@Override
	public void setCCompilerMiscPic(boolean value) throws BuildException {
		IOption option = _cCompilerCfg.getOptionBySuperClassId("gnu.c.compiler.option.misc.pic");
		_configuration.setOption(_cCompilerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerNoStart(boolean)
	 */
	@Override
	public void setCLinkerNoStart(boolean value) throws BuildException {
		// Linker setters act on the C linker tool cached by the constructor.
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.nostart");
		_configuration.setOption(_cLinkerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerNoDefLibs(boolean)
	 */
	@Override
	public void setCLinkerNoDefLibs(boolean value) throws BuildException {
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.nodeflibs");
		_configuration.setOption(_cLinkerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerNoStdLibs(boolean)
	 */
	@Override
	public void setCLinkerNoStdLibs(boolean value) throws BuildException {
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.nostdlibs");
		_configuration.setOption(_cLinkerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerStrip(boolean)
	 */
	@Override
	public void setCLinkerStrip(boolean value) throws BuildException {
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.strip");
		_configuration.setOption(_cLinkerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerNoShared(boolean)
	 */
	@Override
	public void setCLinkerNoShared(boolean value) throws BuildException {
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.noshared");
		_configuration.setOption(_cLinkerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerLibs(java.lang.String[], eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration.InsertMode)
	 */
	@Override
	public void setCLinkerLibs(String[] value, InsertMode mode) throws BuildException {
		// Libraries go through handleValue, so Merge keeps the stored libraries first and appends
		// only names not yet listed.
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.libs");
		String[] newValue = handleValue(option, value, mode);
		_configuration.setOption(_cLinkerCfg, option, newValue);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerPaths(java.lang.String[], eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration.InsertMode)
	 */
	@Override
	public void setCLinkerPaths(String[] value, InsertMode mode) throws BuildException {
		// Library search paths follow the same exact-match combination rules as the library list.
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.paths");
		String[] newValue = handleValue(option, value, mode);
		_configuration.setOption(_cLinkerCfg, option, newValue);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerFlags(java.lang.String)
	 */
	@Override
	public void setCLinkerFlags(String value) throws BuildException {
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.flags");
		_configuration.setOption(_cLinkerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerOther(java.lang.String[], eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration.InsertMode)
	 */
	@Override
	public void setCLinkerOther(String[] value, InsertMode mode) throws BuildException {
		// The other-flags option is a list with InsertMode handling, whereas setCLinkerFlags
		// replaces a single String.
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.other");
		String[] newValue = handleValue(option, value, mode);
		_configuration.setOption(_cLinkerCfg, option, newValue);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerUsejobs(java.lang.String[], eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration.InsertMode)
	 */
	@Override
	public void setCLinkerUsejobs(String[] value, InsertMode mode) throws BuildException {
		// Writes the list option whose superclass id ends in userobjs, combined with its stored
		// value through handleValue.
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.userobjs");
		String[] newValue = handleValue(option, value, mode);
		_configuration.setOption(_cLinkerCfg, option, newValue);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerShared(boolean)
	 */
	@Override
	public void setCLinkerShared(boolean value) throws BuildException {
		// The shared, soname, implname and defname options are written independently; setting
		// soname does not also switch on shared.
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.shared");
		_configuration.setOption(_cLinkerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerSoName(java.lang.String)
	 */
	@Override
	public void setCLinkerSoName(String value) throws BuildException {
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.soname");
		_configuration.setOption(_cLinkerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerImplName(java.lang.String)
	 */
	@Override
	public void setCLinkerImplName(String value) throws BuildException {
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.implname");
		_configuration.setOption(_cLinkerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerDefName(java.lang.String)
	 */
	@Override
	public void setCLinkerDefName(String value) throws BuildException {
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.defname");
		_configuration.setOption(_cLinkerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerDebugProf(boolean)
	 */
	@Override
	public void setCLinkerDebugProf(boolean value) throws BuildException {
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.debugging.prof");
		_configuration.setOption(_cLinkerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerDebugGProf(boolean)
	 */
	@Override
	public void setCLinkerDebugGProf(boolean value) throws BuildException {
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.debugging.gprof");
		_configuration.setOption(_cLinkerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCLinkerDebugCodeCov(boolean)
	 */
	@Override
	public void setCLinkerDebugCodeCov(boolean value) throws BuildException {
		IOption option = _cLinkerCfg.getOptionBySuperClassId("gnu.c.link.option.debugging.codecov");
		_configuration.setOption(_cLinkerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCASMFlags(java.lang.String)
	 */
	@Override
	public void setCASMFlags(String value) throws BuildException {
		// Assembler setters act on the cached assembler tool; its flags are replaced as one
		// String.
		IOption option = _assemblerCfg.getOptionBySuperClassId("gnu.both.asm.option.flags");
		_configuration.setOption(_assemblerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCASMIncludePaths(java.lang.String[], eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration.InsertMode)
	 */
	@Override
	public void setCASMIncludePaths(String[] value, InsertMode mode) throws BuildException {
		// This list is separate from the C compiler's include paths, so paths set there are not
		// merged into it.
		IOption option = _assemblerCfg.getOptionBySuperClassId("gnu.both.asm.option.include.paths");
		String[] newValue = handleValue(option, value, mode);
		_configuration.setOption(_assemblerCfg, option, newValue);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCASMWarningsNoWarn(boolean)
	 */
	@Override
	public void setCASMWarningsNoWarn(boolean value) throws BuildException {
		IOption option = _assemblerCfg.getOptionBySuperClassId("gnu.both.asm.option.warnings.nowarn");
		_configuration.setOption(_assemblerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setCASMVersion(boolean)
	 */
	@Override
	public void setCASMVersion(boolean value) throws BuildException {
		// Written as a boolean on the assembler tool, independent of its other switches.
		IOption option = _assemblerCfg.getOptionBySuperClassId("gnu.both.asm.option.version");
		_configuration.setOption(_assemblerCfg, option, value);
	}


	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration#setLibArchiverFlags(java.lang.String)
	 */
	@Override
	public void setLibArchiverFlags(String value) throws BuildException {
		// Only the archiver's flags String is set here; it is replaced whole, with no InsertMode.
		IOption option = _archiverCfg.getOptionBySuperClassId("gnu.both.lib.option.flags");
		_configuration.setOption(_archiverCfg, option, value);
	}

}
