package eu.veltanix.xltp.RemoteDevice.provider.AlarmHistory;

import eu.veltanix.xltp.RemoteDevice.AlarmHistory.ERemoteAlarmHistoryControllerRequestKind;
import eu.veltanix.xltp.RemoteDevice.AlarmHistory.IRemoteAlarmHistoryControllerRequest;

/**
 * The Class RemoteAlarmHistoryControllerRequest.
 * This class models a request for remote alarm history controller, containing the request
 * type and the boolean flag (status).
 */
public class RemoteAlarmHistoryControllerRequest implements IRemoteAlarmHistoryControllerRequest {

    private ERemoteAlarmHistoryControllerRequestKind requestType;
    private boolean status;

    /**
     * Instantiates a new remote alarm history controller request.
     *
     * @param requestType the request type
     * @param status      the status
     */
    public RemoteAlarmHistoryControllerRequest(ERemoteAlarmHistoryControllerRequestKind requestType, boolean status) {
        this.requestType = requestType;
        this.status = status;
    }


    @Override
    public ERemoteAlarmHistoryControllerRequestKind getRequestType() {
        return requestType;
    }

    @Override
    public boolean getStatus() {
        return status;
    }

}
