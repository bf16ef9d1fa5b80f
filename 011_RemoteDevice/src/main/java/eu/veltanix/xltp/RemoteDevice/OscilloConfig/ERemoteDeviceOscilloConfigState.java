/*
 * An enum-based state machine for a remote oscilloscope configuration link, in which each constant
 * carries a display label and nextState maps an incoming request to the successor constant.
 * nextState switches on the current constant and hands the request to that constant's private
 * handler. The handler switches on the request kind and returns either a new constant or this. No
 * constant changes after construction, so callers must store the returned value and pass it in on
 * the next request. A typical path runs from INIT through model update, unregistered and GUI sync
 * to disconnected and connected, then loops through ready, armed, running, valid and data
 * download.
 */
package eu.veltanix.xltp.RemoteDevice.OscilloConfig;

public enum ERemoteDeviceOscilloConfigState {
    STATE_INIT("Initializing..."),
    STATE_MODEL_UPDATE("Updating data model"),
    STATE_GUI_OUT_OF_SYNC("GUI out of sync"),
    STATE_GUI_IN_SYNC("GUI in sync"),
    STATE_UNREGISTERED("Unregistered"),
    STATE_INVALID_REMOTE_ID("Invalid remote ID"),
    STATE_CONNECTED("Connected"),
    STATE_ACTIVATE("Getting device capabilities"),
    STATE_DISCONNECTED("Disconnected"),
    STATE_PARAM_TABLE_MISMATCH("Param Table Mismatch"),
    STATE_READY("Idle"),
    STATE_ARMED("Armed"),
    STATE_RUNNING("Running"),
    STATE_VALID("Valid"),
    STATE_WAIT_DATA("Downloading Acquired Data"),
    STATE_WAIT_CONFIG("Downloading Device Configuration");

    /**
     * Label assigned once by the constructor; both getDescription and toString return it, so the
     * label appears wherever a constant is printed or concatenated.
     */
    private String description;

    public String getDescription() {
        return description;
    }

    /**
     * Returns the label rather than the constant name, so toString output cannot be fed back into
     * valueOf; use name() for that.
     */
    @Override
    public String toString() {
        return description;
    }

    ERemoteDeviceOscilloConfigState(String descr){

        description = descr;
    }


    /**
     * Returns the successor for this state and the given request without changing any constant.
     * Every handler calls pipeRequest.getRequestKind() and switches on the result, so a null
     * request, or a null kind from the switch, throws NullPointerException. Any kind a handler
     * does not list leaves the state unchanged. Example: STATE_ARMED with RUNNING_STATE returns
     * STATE_RUNNING, while STATE_ARMED with VALID_STATE returns STATE_ARMED.
     */
    public ERemoteDeviceOscilloConfigState nextState(IRemoteDeviceOscilloConfigRequest pipeRequest){

        ERemoteDeviceOscilloConfigState result = this;

        switch (this) {
            case STATE_INIT:
                result = processStateInitTransition(pipeRequest);
                break;
            case STATE_MODEL_UPDATE:
                result = processStateModelUpdateTransition(pipeRequest);
                break;
            case STATE_GUI_OUT_OF_SYNC:
                result = processStateGUIOutOfSyncTransition(pipeRequest);
                break;
            case STATE_GUI_IN_SYNC:
                result = processStateGUIInSyncTransition(pipeRequest);
                break;
            case STATE_UNREGISTERED:
                result = processStateUnregisteredTransition(pipeRequest);
                break;
            case STATE_INVALID_REMOTE_ID:
                result = processStateInvalidRemoteIDTransition(pipeRequest);
                break;
            case STATE_CONNECTED:
                result = processStateConnectedTransition(pipeRequest);
                break;
            case STATE_ACTIVATE:
                result = processStateActivateTransition(pipeRequest);
                break;
            case STATE_DISCONNECTED:
                result = processStateDisconnectedTransition(pipeRequest);
                break;
            case STATE_PARAM_TABLE_MISMATCH:
                result = processStateParamTableMismatchTransition(pipeRequest);
                break;
            case STATE_READY:
                result = processStateReadyTransition(pipeRequest);
                break;
            case STATE_ARMED:
                result = processStateArmedTransition(pipeRequest);
                break;
            case STATE_RUNNING:
                result = processStateRunningTransition(pipeRequest);
                break;
            case STATE_VALID:
                result = processStateValidTransition(pipeRequest);
                break;
            case STATE_WAIT_DATA:
                result = processStateWaitDataTransition(pipeRequest);
                break;
            case STATE_WAIT_CONFIG:
                result = processStateWaitConfigTransition(pipeRequest);
                break;
            // Every constant has its own case above, so this branch only keeps result at the
            // current state.
            default:
                break;
        }

        return result;

    }

    // ------------------ //
    // Private part       //
    // ------------------ //

    // Process Transitions //

    private ERemoteDeviceOscilloConfigState processStateInitTransition(IRemoteDeviceOscilloConfigRequest pipeRequest){

        // Defaulting to this makes every request kind the handler does not list a no-op.
        ERemoteDeviceOscilloConfigState result = this;

        // INIT is the only kind that moves the machine out of its starting state; it goes straight
        // to STATE_MODEL_UPDATE.
        switch (pipeRequest.getRequestKind()) {
            case INIT:
                result = STATE_MODEL_UPDATE;
                break;
            default:
                break;

        }

        return result;
    }

    private ERemoteDeviceOscilloConfigState processStateModelUpdateTransition(
            IRemoteDeviceOscilloConfigRequest pipeRequest) {

        ERemoteDeviceOscilloConfigState result = this;

        // After the model update, only an UNREGISTERED request moves the machine on, and it leads
        // into the GUI synchronisation steps.
        switch (pipeRequest.getRequestKind()) {
            case UNREGISTERED:
                result = STATE_UNREGISTERED;
                break;
            default:
                break;

        }

        return result;
    }

    private ERemoteDeviceOscilloConfigState processStateGUIOutOfSyncTransition(
            IRemoteDeviceOscilloConfigRequest pipeRequest) {

        ERemoteDeviceOscilloConfigState result = this;

        // GUI_IN_SYNC moves this state to STATE_GUI_IN_SYNC. UNREGISTERED sends it back to
        // STATE_UNREGISTERED, where a later GUI_OUT_OF_SYNC request returns it here.
        switch (pipeRequest.getRequestKind()) {
            case GUI_IN_SYNC:
                result = STATE_GUI_IN_SYNC;
                break;
            case UNREGISTERED:
                result = STATE_UNREGISTERED;
                break;
            default:
                break;

        }

        return result;
    }

    private ERemoteDeviceOscilloConfigState processStateGUIInSyncTransition(
            IRemoteDeviceOscilloConfigRequest pipeRequest) {

        ERemoteDeviceOscilloConfigState result = this;

        // REGISTERED leads to STATE_DISCONNECTED, not to a connected state, so a CONNECTED_STATE
        // request is still needed afterwards. Example: GUI_IN_SYNC plus REGISTERED gives
        // DISCONNECTED, and a following CONNECTED_STATE gives CONNECTED.
        switch (pipeRequest.getRequestKind()) {
            case UNREGISTERED:
                result = STATE_UNREGISTERED;
                break;
            case INVALID_REMOTE_ID:
                result = STATE_INVALID_REMOTE_ID;
                break;
            case REGISTERED:
                result = STATE_DISCONNECTED;
                break;
            default:
                break;

        }

        return result;
    }

    private ERemoteDeviceOscilloConfigState processStateUnregisteredTransition(
            IRemoteDeviceOscilloConfigRequest pipeRequest) {

        ERemoteDeviceOscilloConfigState result = this;

        // GUI_OUT_OF_SYNC is the only exit from STATE_UNREGISTERED. Every state except INIT and
        // UNREGISTERED maps an UNREGISTERED request back to this state.
        switch (pipeRequest.getRequestKind()) {
            case GUI_OUT_OF_SYNC:
                result = STATE_GUI_OUT_OF_SYNC;
                break;
            default:
                break;

        }

        return result;
    }

    private ERemoteDeviceOscilloConfigState processStateConnectedTransition(
            IRemoteDeviceOscilloConfigRequest pipeRequest) {

        ERemoteDeviceOscilloConfigState result = this;

        // A WAIT_DATA request here leads to STATE_WAIT_CONFIG, not STATE_WAIT_DATA. The
        // device-configuration download then ends through CONNECTED_STATE (to ACTIVATE),
        // READY_STATE, DISCONNECTED_STATE or UNREGISTERED.
        switch (pipeRequest.getRequestKind()) {
            case UNREGISTERED:
                result = STATE_UNREGISTERED;
                break;
            case DISCONNECTED_STATE:
                result = STATE_DISCONNECTED;
                break;
            case RUNNING_STATE:
                result = STATE_RUNNING;
                break;
            case VALID_STATE:
                result = STATE_VALID;
                break;
            case WAIT_DATA:
                result = STATE_WAIT_CONFIG;
                break;
            case PARAM_TABLE_MISMATCH:
                result = STATE_PARAM_TABLE_MISMATCH;
                break;
            default:
                break;

        }

        return result;
    }

    private ERemoteDeviceOscilloConfigState processStateActivateTransition(
            IRemoteDeviceOscilloConfigRequest pipeRequest) {

        ERemoteDeviceOscilloConfigState result = this;

        // While the device's capabilities are being fetched, any reported device state (ready,
        // armed, running or valid) is adopted directly as the next state.
        switch (pipeRequest.getRequestKind()) {
            case UNREGISTERED:
                result = STATE_UNREGISTERED;
                break;
            case DISCONNECTED_STATE:
                result = STATE_DISCONNECTED;
                break;
            case READY_STATE:
                result = STATE_READY;
                break;
            case ARMED_STATE:
                result = STATE_ARMED;
                break;
            case RUNNING_STATE:
                result = STATE_RUNNING;
                break;
            case VALID_STATE:
                result = STATE_VALID;
                break;
            default:
                break;

        }

        return result;
    }

    private ERemoteDeviceOscilloConfigState processStateParamTableMismatchTransition(
            IRemoteDeviceOscilloConfigRequest pipeRequest) {

        ERemoteDeviceOscilloConfigState result = this;

        // A parameter-table mismatch is left only by unregistering or disconnecting; any other
        // request keeps the machine here.
        switch (pipeRequest.getRequestKind()) {
            case UNREGISTERED:
                result = STATE_UNREGISTERED;
                break;
            case DISCONNECTED_STATE:
                result = STATE_DISCONNECTED;
                break;
            default:
                break;

        }

        return result;
    }

    private ERemoteDeviceOscilloConfigState processStateWaitDataTransition(
            IRemoteDeviceOscilloConfigRequest pipeRequest) {

        ERemoteDeviceOscilloConfigState result = this;

        // When the acquired-data download finishes with READY_STATE, the machine returns to
        // STATE_READY, which closes the cycle ready, armed, running, valid, wait-data.
        switch (pipeRequest.getRequestKind()) {
            case UNREGISTERED:
                result = STATE_UNREGISTERED;
                break;
            case DISCONNECTED_STATE:
                result = STATE_DISCONNECTED;
                break;
            case READY_STATE:
                result = STATE_READY;
                break;
            default:
                break;

        }

        return result;
    }

    private ERemoteDeviceOscilloConfigState processStateWaitConfigTransition(
            IRemoteDeviceOscilloConfigRequest pipeRequest) {

        ERemoteDeviceOscilloConfigState result = this;

        // CONNECTED_STATE moves to STATE_ACTIVATE, so once the configuration download ends, the
        // device's capabilities are queried before a ready state can follow.
        switch (pipeRequest.getRequestKind()) {
            case UNREGISTERED:
                result = STATE_UNREGISTERED;
                break;
            case CONNECTED_STATE:
                result = STATE_ACTIVATE;
                break;
            case DISCONNECTED_STATE:
                result = STATE_DISCONNECTED;
                break;
            case READY_STATE:
                result = STATE_READY;
                break;
            default:
                break;

        }

        return result;
    }

    private ERemoteDeviceOscilloConfigState processStateValidTransition(
            IRemoteDeviceOscilloConfigRequest pipeRequest) {

        ERemoteDeviceOscilloConfigState result = this;

        // WAIT_DATA is the only kind that starts the acquired-data download, and it is accepted
        // only from STATE_VALID.
        switch (pipeRequest.getRequestKind()) {
            case UNREGISTERED:
                result = STATE_UNREGISTERED;
                break;
            case DISCONNECTED_STATE:
                result = STATE_DISCONNECTED;
                break;
            case WAIT_DATA:
                result = STATE_WAIT_DATA;
                break;
            default:
                break;

        }

        return result;
    }

    private ERemoteDeviceOscilloConfigState processStateRunningTransition(
            IRemoteDeviceOscilloConfigRequest pipeRequest) {

        ERemoteDeviceOscilloConfigState result = this;

        // From STATE_RUNNING the acquisition can only progress to STATE_VALID; it cannot return to
        // ready or armed directly.
        switch (pipeRequest.getRequestKind()) {
            case UNREGISTERED:
                result = STATE_UNREGISTERED;
                break;
            case DISCONNECTED_STATE:
                result = STATE_DISCONNECTED;
                break;
            case VALID_STATE:
                result = STATE_VALID;
                break;
            default:
                break;

        }

        return result;
    }

    private ERemoteDeviceOscilloConfigState processStateReadyTransition(
            IRemoteDeviceOscilloConfigRequest pipeRequest) {

        ERemoteDeviceOscilloConfigState result = this;

        // STATE_READY is the only state besides STATE_UNREGISTERED that handles GUI_OUT_OF_SYNC,
        // which lets a GUI resynchronisation restart from idle.
        switch (pipeRequest.getRequestKind()) {

            case GUI_OUT_OF_SYNC:
                result = STATE_GUI_OUT_OF_SYNC;
                break;
            case UNREGISTERED:
                result = STATE_UNREGISTERED;
                break;
            // A local arm or force-trigger request and a device report of ARMED_STATE all lead to
            // the same STATE_ARMED.
            case ARM_TRIGGER:
            case FORCE_TRIGGER:
            case ARMED_STATE:
                result = STATE_ARMED;
                break;
            case DISCONNECTED_STATE:
                result = STATE_DISCONNECTED;
                break;
            case RUNNING_STATE:
                result = STATE_RUNNING;
                break;

            case VALID_STATE:
                result = STATE_VALID;
                break;
            default:
                break;

        }

        return result;
    }

    private ERemoteDeviceOscilloConfigState processStateInvalidRemoteIDTransition(
            IRemoteDeviceOscilloConfigRequest pipeRequest) {

        ERemoteDeviceOscilloConfigState result = this;

        // An invalid remote ID can be left only by unregistering; a fresh GUI sync from
        // STATE_UNREGISTERED then follows.
        switch (pipeRequest.getRequestKind()) {
            case UNREGISTERED:
                result = STATE_UNREGISTERED;
                break;
            default:
                break;

        }

        return result;
    }

    private ERemoteDeviceOscilloConfigState processStateDisconnectedTransition(
            IRemoteDeviceOscilloConfigRequest pipeRequest) {

        ERemoteDeviceOscilloConfigState result = this;

        // CONNECTED_STATE here leads to STATE_CONNECTED. From STATE_WAIT_CONFIG the same kind
        // leads to STATE_ACTIVATE instead.
        switch (pipeRequest.getRequestKind()) {
            case UNREGISTERED:
                result = STATE_UNREGISTERED;
                break;
            case CONNECTED_STATE:
                result = STATE_CONNECTED;
                break;

            default:
                break;

        }

        return result;
    }

    private ERemoteDeviceOscilloConfigState processStateArmedTransition(
            IRemoteDeviceOscilloConfigRequest pipeRequest) {

        ERemoteDeviceOscilloConfigState result = this;

        // From STATE_ARMED, READY_STATE (disarmed) goes back to idle and RUNNING_STATE advances
        // the acquisition; an ARM_TRIGGER repeated while armed changes nothing.
        switch (pipeRequest.getRequestKind()) {
            case UNREGISTERED:
                result = STATE_UNREGISTERED;
                break;
            case DISCONNECTED_STATE:
                result = STATE_DISCONNECTED;
                break;
            case READY_STATE:
                result = STATE_READY;
                break;
            case RUNNING_STATE:
                result = STATE_RUNNING;
                break;

            default:
                break;

        }

        return result;
    }
}
