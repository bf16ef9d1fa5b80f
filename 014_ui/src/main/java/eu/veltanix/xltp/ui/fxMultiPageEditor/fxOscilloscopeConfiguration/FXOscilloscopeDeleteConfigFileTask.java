package eu.veltanix.xltp.ui.fxMultiPageEditor.fxOscilloscopeConfiguration;

import eu.veltanix.xltp.Oscilloscope.fxConfigDataModel.IFXOscilloscopeRecentDataModel;
import eu.veltanix.xltp.Project.IOscilloscopeConfigFilesService;

import javafx.concurrent.Task;

import org.eclipse.core.resources.IProject;

/**
 * Task handling removal of oscilloscope configuration file from current project.
 *
 */
public class FXOscilloscopeDeleteConfigFileTask extends Task<Void>{
    /**
     * Selected oscilloscope configuration file to be removed.
     */
    private IFXOscilloscopeRecentDataModel selected;
    /**
     *Provides removal of oscilloscope configuration file.
     */
    private IOscilloscopeConfigFilesService configFileService;
    /**
     * Project from which the file should be removed.
     */
    private IProject project;
    /**
     * Class constructor.
     * @param configFileService provides state of project configuration. If <code>deleteConfigurationFile()</code> is executed, the state is changed.
     * @param selected File to be removed.
     * @param project Project from which the file is going to be removed.
     */
    public FXOscilloscopeDeleteConfigFileTask(IOscilloscopeConfigFilesService configFileService,IFXOscilloscopeRecentDataModel selected,IProject project){
        super();
        this.selected = selected;
        this.configFileService = configFileService;
        this.project = project;
    }
    /**
     * Executes file removal.
     * @throws Exception
     */
    @Override
    protected Void call() throws Exception {
        configFileService.deleteConfigurationFile(selected.getNodeBean(),project);
        return null;
    }
}
