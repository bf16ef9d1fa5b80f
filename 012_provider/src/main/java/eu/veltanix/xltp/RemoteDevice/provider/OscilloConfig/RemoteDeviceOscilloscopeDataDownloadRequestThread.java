/*
 * Performs one digital scope download on its own thread and reports any failure to the
 * oscilloscope configuration controller. The thread is meant to be created through Eclipse context
 * injection. Its context, communicator and controller fields are injected first, and then the
 * @PostConstruct method starts the thread, so run begins with them set. run asks the communicator
 * for either the raw configuration or the last acquired data, depending on isConfigRequest. On a
 * false result it sends the matching error kind with a message built from the request's own
 * message.
 */
package eu.veltanix.xltp.RemoteDevice.provider.OscilloConfig;

import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeCommunicationProvider;
import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeCommunicatorRequest;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.ERemoteDeviceOscilloConfigRequestsKind;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloConfigController;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

public class RemoteDeviceOscilloscopeDataDownloadRequestThread extends Thread {

	/**
	 * true if we have to get the oscilloscope's raw configuration, false if we
	 * have to get the last acquired data
	 */
	private boolean isConfigRequest;
	private IDigitalScopeCommunicatorRequest newRequest;

	@Inject
	private IEclipseContext context;
	@Inject
	private IDigitalScopeCommunicationProvider digScopeCommunicator;
	@Inject
	private IRemoteDeviceOscilloConfigController oscilloConfigController;

	public RemoteDeviceOscilloscopeDataDownloadRequestThread(IDigitalScopeCommunicatorRequest newRequest,
			boolean isConfigRequest) {
		this.isConfigRequest = isConfigRequest;
		this.newRequest = newRequest;
	}

	@PostConstruct
	public void oscilloDataDownloaderPostConstruct() {
		this.start();
	}

	@PreDestroy
	public void oscilloDataDownloaderPreDestroy() {
	}

	@Override
	public void run() {
		ERemoteDeviceOscilloConfigRequestsKind requestKind = null;
		String message = null;
		if (this.isConfigRequest) {
			if (!this.digScopeCommunicator.getRawConfig(newRequest)) {
				requestKind = ERemoteDeviceOscilloConfigRequestsKind.GET_RAW_CONFIG_ERROR;
				message = "Digital Scope: Error trying to get raw configuration";
				message += (" Command completed with error: " + newRequest.getMessage());
			}

		} else {
			if (!this.digScopeCommunicator.getRawData(newRequest)) {
				requestKind = ERemoteDeviceOscilloConfigRequestsKind.GET_RAW_DATA_ERROR;
				message = "Digital Scope: Error trying to get raw data";
				message += (" Command completed with error: " + newRequest.getMessage());
			}

		}
		if (requestKind != null && message != null)
			this.oscilloConfigController.notifyRawDataRequestError(requestKind, message);
		// Removing itself from the context once the request ends lets the injector run @PreDestroy
		// and drop the injected references; this happens both on success and after a reported
		// failure.
		ContextInjectionFactory.uninject(this, this.context);
	}

}
