package eu.veltanix.xltp.ui.Services;

/**
 * Interface of the service used to handle ParamTable's Merge Result
 * 
 */
public interface IMergeResultService {
}
