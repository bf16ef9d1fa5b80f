/*
 * Adds or removes this nature's preprocessor symbols in the compiler settings of a C development
 * project, depending on whether the nature is being configured or deconfigured. The constructor
 * gets the XML manager service through the bundle context. Eclipse calls setProject before
 * configure or deconfigure, and those methods read the project back through getProject. Each
 * cross-compiler configuration is updated in turn, and then the managed build configuration is
 * saved.
 */
package eu.veltanix.xltp.Project.XLTPCANOpenNature;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.Project.XLTPCNature.CProjectSupport;
import eu.veltanix.xltp.Project.XLTPCNature.ICrossCompilerConfiguration;
import eu.veltanix.xltp.Project.provider.Activator;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Nature implements IProjectNature {

	private IProject currentProject;
	private IXltpXMLManager xltpXMLService;

	public Nature() {
		BundleContext context = Activator.getContext();
		// The service is looked up once, here, and kept for the life of this nature instance.
		ServiceReference<IXltpXMLManager> serviceReference = context.getServiceReference(IXltpXMLManager.class);
		this.xltpXMLService = context.getService(serviceReference);
	}

	/**
	 * The XML service also uses this id as the key that picks which preprocessor symbols belong to
	 * this nature.
	 */
	public static String getNatureId(){
		return "eu.veltanix.xltp.Project.provider.XltpCANOpenNature";
	}

	@Override
	public void configure() {
		final IProject currentProject = getProject();
		handleApplicationProjectFiles(currentProject, false);
	}

	@Override
	public void deconfigure() {
		final IProject currentProject = getProject();
		handleApplicationProjectFiles(currentProject, true);
	}

	@Override
	public IProject getProject() {

		return currentProject;
	}

	@Override
	public void setProject(IProject project) {
		this.currentProject = project;
	}

	private void handleApplicationProjectFiles(IProject project, boolean deleteFiles) {
		if( CProjectSupport.isCDevelopmentProject(project) ){
			Map<String, ICrossCompilerConfiguration> compilerCfg = CProjectSupport.getCompilerConfig(project);

			// When deleteFiles is true the symbols are removed; when it is false they are merged.
			// Projects that are not C development projects are skipped.
			ICrossCompilerConfiguration.InsertMode mode = (deleteFiles)? ICrossCompilerConfiguration.InsertMode.Remove : ICrossCompilerConfiguration.InsertMode.Merge;

			for( String cfg:compilerCfg.keySet() ){
				ICrossCompilerConfiguration currentCfg = compilerCfg.get(cfg);

				try {
					// gets the CAN symbols configuration
					currentCfg.setCCompilerDefSymbols(xltpXMLService.getPreprocessorSymbolsForThisNature(getNatureId()), mode);
				} catch(BuildException | CoreException e){
					IStatus status = new Status(Status.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
					ResourcesPlugin.getPlugin().getLog().log(status);
					Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
				}
			}

			// The save runs once, after every configuration has been tried, even if some of them
			// failed.
			CProjectSupport.saveManagedProjectBuildConfiguration(project);		
		}
	}
}
