/*
 * Supplies the names the inherited loadDll uses, loading "logdecoder" first and
 * "LogdecoderWrapper" only if that load reports success, and declares one native log call.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

/**
 * This class is a wrapper for LogdecoderWrapper native library calls.
 */
public class LogdecoderWrapper extends AbstractWrapper {

	private final String libName = "LogdecoderWrapper";
	private final String wrappedLibName = "logdecoder";

	@Override
	protected String getLibName() {
		return this.libName;
	}

	@Override
	protected String getWrappedLibName() {
		return this.wrappedLibName;
	}

	/**
	 * Synchronized, so calls on one instance run one at a time.
	 */
	public synchronized native byte [] getXmlLog(String[] logFileNames) throws WrapperException, Exception;

}
