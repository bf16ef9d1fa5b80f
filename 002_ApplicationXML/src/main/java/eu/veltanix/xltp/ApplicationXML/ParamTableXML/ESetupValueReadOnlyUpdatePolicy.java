package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

/**
 * Policy applied when updating setup values of read-only variables
 *
 */
public enum ESetupValueReadOnlyUpdatePolicy {
    DISCARD,
    CONSIDER,
    OVERRIDE;
}
