/*
 * Implements a device-connection state machine as an enum. Each constant carries a display label
 * and a connected flag, and nextState maps a current state plus an OSGi Event to the state that
 * follows. Transitions depend only on the event's topic string, which one private handler per
 * state compares exactly against fixed REMOTE_DEV_STATUS_BROKER_TOPIC/ values. Each handler starts
 * from its own state, so a topic it does not recognise either leaves the state unchanged with a
 * warning to the global logger or is silently absorbed. The normal path runs INIT, UNREGISTERED,
 * REGISTERED, CONNECTED, REQUEST_SIGNATURE, VERIFY_SIGNATURE and then IDLE, which leads to the
 * event, power-state and status-change states; STOP is never left once entered.
 */
package eu.veltanix.xltp.DeviceCommunication.Services;

import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.osgi.service.event.Event;

/**
 * The enum keeps no mutable state between transitions, so whoever drives the machine must store
 * the returned constant and pass it back as current on the next call.
 */
public enum EDeviceStatusFSMState {
    // States
    INIT("Init", false),
    /**
     * SYSTEM_ERROR reports connected=true and is reached from CONNECTED, IDLE and
     * SYSTEM_STATUS_CHANGE, so isConnected stays true while the machine is in it.
     */
    SYSTEM_ERROR("System Error", true),
    INVALID_REMOTE_ID("Invalid Remote ID", false),
    UNREGISTERED("Disconnected", false),
    REGISTERED("Disconnected", false),
    /**
     * From here through IDLE every state shares the Connected label and the true flag, covering
     * the signature handshake and the idle work states.
     */
    SYSTEM_STATUS_CHANGE("Connected", true),
    CONNECTED("Connected", true),
    REQUEST_SIGNATURE("Connected", true),
    VERIFY_SIGNATURE("Connected", true),
    MANAGE_EVENTS("Connected", true),
    MANAGE_POWER_STATES("Connected", true),
    IDLE("Connected", true),
    /**
     * The three mismatch and failure states report connected=false even though they are entered
     * from CONNECTED or REQUEST_SIGNATURE, so isConnected drops to false on entry.
     */
    PROJECT_MISMATCH("Error: Project UUID Mismatch", false),
    PARAM_TABLE_MISMATCH("Disconnected: Param Table ID Mismatch", false),
    SIGNATURE_REQUEST_FAILED("Error: Unable to verify signature",false),
    /**
     * Terminal state: its handler returns STOP for every topic.
     */
    STOP("STOP", false);

    /**
     * Set once by the constructor; nothing else in the enum writes these fields.
     */
    private String connectionStatus;
    private boolean connected;

    /**
     * Returns the flag fixed in the constant's declaration, not the result of a live link check.
     */
    public boolean isConnected() {
        return connected;
    }

    public String getConnectionStatus() {
        return connectionStatus;
    }

    EDeviceStatusFSMState(String status, boolean connected) {
        this.connectionStatus = status;
        this.connected = connected;
    }

    /**
     * Picks the handler from the current argument, not from the constant the method is called on,
     * so the outcome depends only on current and the event's topic. For example,
     * nextState(REGISTERED, event with topic .../CONNECTED, p) returns CONNECTED whichever
     * constant receives the call. inputEvent must be non-null because every handler reads its
     * topic.
     */
    EDeviceStatusFSMState nextState(EDeviceStatusFSMState current, Event inputEvent, IProject project) {
        // This fallback is returned only through default. Every constant has a case, so a newly
        // added constant without one would come back as UNREGISTERED.
        EDeviceStatusFSMState result = UNREGISTERED;
        switch (current) {
            case INIT:
                result = processEventForInitState(inputEvent);
                break;
            case SYSTEM_ERROR:
                result = processEventForSystemErrorState(inputEvent);
                break;
            case INVALID_REMOTE_ID:
                result = processEventForInvalidRemoteIdState(inputEvent);
                break;
            case UNREGISTERED:
                result = processEventForUnregisteredState(inputEvent);
                break;
            case REGISTERED:
                result = processEventForRegisteredState(inputEvent);
                break;
            case SYSTEM_STATUS_CHANGE:
                result = processEventForSystemStatusChangeState(inputEvent);
                break;
            case CONNECTED:
                result = processEventForConnectedState(inputEvent);
                break;
            case REQUEST_SIGNATURE:
                result = processEventForSignatureRequestedState(inputEvent);
                break;
            case VERIFY_SIGNATURE:
                result = processEventForSignatureVerifiedState(inputEvent);
                break;
            case MANAGE_EVENTS:
                result = processEventForManageEventsState(inputEvent);
                break;
            case MANAGE_POWER_STATES:
                result = processEventForManagePowerStatesState(inputEvent);
                break;
            case IDLE:
                result = processEventForIdleState(inputEvent);
                break;
            case PROJECT_MISMATCH:
                result = processEventForProjectMismatchState(inputEvent);
                break;
            case PARAM_TABLE_MISMATCH:
                result = processEventForParamTableMismatchState(inputEvent);
                break;
            case SIGNATURE_REQUEST_FAILED:
                result = processEventForSignatureRequestedFailedState(inputEvent);
                break;
            case STOP:
                result = processEventForStopState(inputEvent);
                break;
            // Unreachable while every constant has a case above.
            default:
                break;
        }
        return result;
    }

    /**
     * Leaves the error state only on UNREGISTER, STOP or DISCONNECTED. CONNECTED,
     * INVALID_REMOTE_ID, CHANGED_PARAMTABLE, SYSTEM_ERROR and GO_TO_IDLE keep SYSTEM_ERROR without
     * a warning, while any other topic keeps it with one.
     */
    private EDeviceStatusFSMState processEventForSystemErrorState(Event inputEvent) {
        // A null topic would make the equals calls below throw NullPointerException rather than be
        // logged; the same holds in every handler.
        String topic = inputEvent.getTopic();
        // Starting from the current state means any branch that does not assign result keeps the
        // machine where it is.
        EDeviceStatusFSMState result = SYSTEM_ERROR;
        // The branches test distinct literals, so their order does not change the outcome. A topic
        // with a different prefix or letter case matches none of them and reaches the warning.
        if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER"))
            result = UNREGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STOP"))
            result = STOP;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/DISCONNECTED"))
            result = REGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/CONNECTED")) {

        } else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/INVALID_REMOTE_ID")) {

        } else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/CHANGED_PARAMTABLE")) {

        } else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/SYSTEM_ERROR")) {
            //do nothing and stays in this state
        } else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/GO_TO_IDLE")) {
            //do nothing and stays in this state
        } else {
            // result is still SYSTEM_ERROR here, so the message names the state the event arrived
            // in.
            Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        }
        return result;
    }

    /**
     * Only STARTED moves INIT on, to UNREGISTERED. Every other topic, STOP included, is logged and
     * keeps INIT.
     */
    private EDeviceStatusFSMState processEventForInitState(Event inputEvent) {
        String topic = inputEvent.getTopic();
        EDeviceStatusFSMState result = INIT;
        if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STARTED"))
            result = UNREGISTERED;
        else {
            Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        }
        return result;
    }

    /**
     * REGISTER and DISCONNECTED both lead to REGISTERED. CONNECTED is not accepted here, so a
     * device must pass through REGISTERED before it can reach CONNECTED.
     */
    private EDeviceStatusFSMState processEventForUnregisteredState(Event inputEvent) {
        String topic = inputEvent.getTopic();
        EDeviceStatusFSMState result = UNREGISTERED;
        if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/REGISTER"))
            result = REGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/INVALID_REMOTE_ID"))
            result = INVALID_REMOTE_ID;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STOP"))
            result = STOP;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/DISCONNECTED"))
            result = REGISTERED;
        else {
            Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        }
        return result;
    }

    /**
     * DISCONNECTED, CHANGED_PARAMTABLE and a repeated REGISTER all keep REGISTERED without a
     * warning. CONNECTED is the only topic that moves forward into the handshake.
     */
    private EDeviceStatusFSMState processEventForRegisteredState(Event inputEvent) {
        String topic = inputEvent.getTopic();
        EDeviceStatusFSMState result = REGISTERED;
        if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER"))
            result = UNREGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STOP"))
            result = STOP;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/DISCONNECTED"))
            result = REGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/CONNECTED"))
            result = CONNECTED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/INVALID_REMOTE_ID"))
            result = INVALID_REMOTE_ID;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/CHANGED_PARAMTABLE"))
            result = REGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/REGISTER")) {
            //do nothing and stays in this state
            result = REGISTERED;
        } else {
            Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        }
        return result;
    }

    /**
     * Left on UNREGISTER, STOP, DISCONNECTED or REGISTER. CHANGED_PARAMTABLE and a repeated
     * INVALID_REMOTE_ID are absorbed silently, while CONNECTED is logged as invalid.
     */
    private EDeviceStatusFSMState processEventForInvalidRemoteIdState(Event inputEvent) {
        String topic = inputEvent.getTopic();
        EDeviceStatusFSMState result = INVALID_REMOTE_ID;
        if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER"))
            result = UNREGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STOP"))
            result = STOP;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/DISCONNECTED"))
            result = REGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/REGISTER"))
            result = REGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/CHANGED_PARAMTABLE")) {
            //do nothing and stays in this state
        } else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/INVALID_REMOTE_ID")) {
            //do nothing and stays in this state
            result = INVALID_REMOTE_ID;
        } else {
            Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        }
        return result;
    }


    /**
     * The project check decides the branch: PROJECT_FULL_MATCH starts the signature request, and
     * the two mismatch topics move to their error states. REGISTER and CHANGED_PARAMTABLE drop
     * back to REGISTERED, from which a new CONNECTED restarts the checks.
     */
    private EDeviceStatusFSMState processEventForConnectedState(Event inputEvent) {
        String topic = inputEvent.getTopic();
        EDeviceStatusFSMState result = CONNECTED;
        if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER"))
            result = UNREGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STOP"))
            result = STOP;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/DISCONNECTED"))
            result = REGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/PROJECT_FULL_MATCH"))
            result = REQUEST_SIGNATURE;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/PROJECT_UUID_MISMATCH"))
            result = PROJECT_MISMATCH;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/PARAMTABLE_ID_MISMATCH"))
            result = PARAM_TABLE_MISMATCH;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/SYSTEM_ERROR"))
            result = SYSTEM_ERROR;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/REGISTER")) {
            // A REGISTER arriving while connected resets the machine to REGISTERED instead of
            // being ignored as it is in REGISTERED itself.
            result = REGISTERED;
        } else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/CHANGED_PARAMTABLE")) {
            result = REGISTERED;
        } else {
            Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        }
        return result;
    }

    /**
     * No recovery topic exists here: only UNREGISTER, STOP or DISCONNECTED leave this state, and
     * CHANGED_PARAMTABLE is logged as invalid.
     */
    private EDeviceStatusFSMState processEventForProjectMismatchState(Event inputEvent) {
        String topic = inputEvent.getTopic();
        EDeviceStatusFSMState result = PROJECT_MISMATCH;
        if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER"))
            result = UNREGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STOP"))
            result = STOP;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/DISCONNECTED"))
            result = REGISTERED;
        else {
            Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        }
        return result;
    }

    /**
     * CHANGED_PARAMTABLE returns straight to CONNECTED without passing through REGISTERED, so the
     * next topic is handled by the CONNECTED checks again.
     */
    private EDeviceStatusFSMState processEventForParamTableMismatchState(Event inputEvent) {
        String topic = inputEvent.getTopic();
        EDeviceStatusFSMState result = PARAM_TABLE_MISMATCH;
        if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER"))
            result = UNREGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STOP"))
            result = STOP;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/DISCONNECTED"))
            result = REGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/CHANGED_PARAMTABLE"))
            result = CONNECTED;
        else {
            Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        }
        return result;
    }

    /**
     * SIGNATURE advances to VERIFY_SIGNATURE, and SIGNATURE_REQUEST_FAILED moves to the failure
     * state. CHANGED_PARAMTABLE during the request falls back to REGISTERED.
     */
    private EDeviceStatusFSMState processEventForSignatureRequestedState(Event inputEvent) {
        String topic = inputEvent.getTopic();
        EDeviceStatusFSMState result = REQUEST_SIGNATURE;
        if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER"))
            result = UNREGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STOP"))
            result = STOP;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/DISCONNECTED"))
            result = REGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/SIGNATURE"))
            result = VERIFY_SIGNATURE;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/SIGNATURE_REQUEST_FAILED"))
            result = SIGNATURE_REQUEST_FAILED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/CHANGED_PARAMTABLE"))
            result = REGISTERED;
        else {
            Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        }
        return result;
    }

    /**
     * Like PROJECT_MISMATCH, this state exits only through UNREGISTER, STOP or DISCONNECTED; any
     * other topic is logged.
     */
    private EDeviceStatusFSMState processEventForSignatureRequestedFailedState(Event inputEvent) {
        String topic = inputEvent.getTopic();
        EDeviceStatusFSMState result = SIGNATURE_REQUEST_FAILED;
        if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER"))
            result = UNREGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STOP"))
            result = STOP;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/DISCONNECTED"))
            result = REGISTERED;
        else {
            Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        }
        return result;
    }

    /**
     * WAITING_NOTIFICATIONS is the only forward step, into IDLE. CHANGED_PARAMTABLE and
     * SYSTEM_ERROR are not handled here, so they are logged and the state stays put.
     */
    private EDeviceStatusFSMState processEventForSignatureVerifiedState(Event inputEvent) {
        String topic = inputEvent.getTopic();
        EDeviceStatusFSMState result = VERIFY_SIGNATURE;
        if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER"))
            result = UNREGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STOP"))
            result = STOP;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/DISCONNECTED"))
            result = REGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/WAITING_NOTIFICATIONS"))
            result = IDLE;
        else {
            Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        }
        return result;
    }

    /**
     * No topic is tested. Every event, a repeated STOP included, is logged as invalid and STOP is
     * returned, so nothing leaves this state.
     */
    private EDeviceStatusFSMState processEventForStopState(Event inputEvent) {
        String topic = inputEvent.getTopic();
        EDeviceStatusFSMState result = STOP;
        Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        return result;
    }

    /**
     * Acts as the hub of the connected phase. EVENTS, POWERSTATES and SYSTEM_STATUS_CHANGE branch
     * to their work states, which return here on GO_TO_IDLE, and GO_TO_IDLE received in IDLE is
     * absorbed silently.
     */
    private EDeviceStatusFSMState processEventForIdleState(Event inputEvent) {
        String topic = inputEvent.getTopic();
        EDeviceStatusFSMState result = IDLE;
        if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER"))
            result = UNREGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STOP"))
            result = STOP;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/DISCONNECTED"))
            result = REGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/EVENTS"))
            result = MANAGE_EVENTS;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/POWERSTATES"))
            result = MANAGE_POWER_STATES;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/SYSTEM_STATUS_CHANGE"))
            result = SYSTEM_STATUS_CHANGE;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/GO_TO_IDLE")) {
            //do nothing and stays in this state
        } else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/SYSTEM_ERROR"))
            result = SYSTEM_ERROR;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/CHANGED_PARAMTABLE"))
            result = REGISTERED;
        else {
            // Reached as well by topics such as REGISTER or INVALID_REMOTE_ID, which IDLE does not
            // handle.
            Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        }
        return result;
    }

    /**
     * Can move directly to MANAGE_EVENTS or SYSTEM_STATUS_CHANGE without passing through IDLE, and
     * a repeated POWERSTATES keeps this state without a warning. SYSTEM_ERROR and
     * CHANGED_PARAMTABLE are not handled, so they are logged and the state stays put.
     */
    private EDeviceStatusFSMState processEventForManagePowerStatesState(Event inputEvent) {
        String topic = inputEvent.getTopic();
        EDeviceStatusFSMState result = MANAGE_POWER_STATES;
        if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER"))
            result = UNREGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STOP"))
            result = STOP;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/GO_TO_IDLE"))
            result = IDLE;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/EVENTS"))
            result = MANAGE_EVENTS;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/POWERSTATES"))
            result = MANAGE_POWER_STATES;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/DISCONNECTED"))
            result = REGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/SYSTEM_STATUS_CHANGE"))
            result = SYSTEM_STATUS_CHANGE;
        else {
            Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        }
        return result;
    }

    /**
     * Unlike the power-state handler, this one sends CHANGED_PARAMTABLE back to REGISTERED.
     * SYSTEM_STATUS_CHANGE and SYSTEM_ERROR are logged and ignored here.
     */
    private EDeviceStatusFSMState processEventForManageEventsState(Event inputEvent) {
        String topic = inputEvent.getTopic();
        EDeviceStatusFSMState result = MANAGE_EVENTS;
        if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER"))
            result = UNREGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STOP"))
            result = STOP;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/GO_TO_IDLE"))
            result = IDLE;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/EVENTS"))
            result = MANAGE_EVENTS;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/POWERSTATES"))
            result = MANAGE_POWER_STATES;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/CHANGED_PARAMTABLE"))
            result = REGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/DISCONNECTED"))
            result = REGISTERED;
        else {
            Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        }
        return result;
    }

    /**
     * SYSTEM_ERROR moves to SYSTEM_ERROR from this state. CHANGED_PARAMTABLE and a repeated
     * SYSTEM_STATUS_CHANGE have no branch, so they are logged and keep this state.
     */
    private EDeviceStatusFSMState processEventForSystemStatusChangeState(Event inputEvent) {
        String topic = inputEvent.getTopic();
        EDeviceStatusFSMState result = SYSTEM_STATUS_CHANGE;
        if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/UNREGISTER"))
            result = UNREGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/STOP"))
            result = STOP;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/GO_TO_IDLE"))
            result = IDLE;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/EVENTS"))
            result = MANAGE_EVENTS;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/POWERSTATES"))
            result = MANAGE_POWER_STATES;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/DISCONNECTED"))
            result = REGISTERED;
        else if (topic.equals("REMOTE_DEV_STATUS_BROKER_TOPIC/SYSTEM_ERROR"))
            result = SYSTEM_ERROR;
        else {
            Logger.getGlobal().warning("Invalid event " + topic + " received in state " + result.name());
        }
        return result;
    }
}
