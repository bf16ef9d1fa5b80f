/*
 * Holds the descriptive data of a device, covering its protocols, platform, firmware, application
 * identity, parameter table signatures, and name and serial. Every field has a String setter and a
 * String getter, so versions, signatures and serials are stored as text, and this type does no
 * parsing or format checks.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

public interface IXmlDeviceInfo
{
    void setProtocolsList(String protocolsList);

    void setPlatformOptions(String platformOptions);

    void setFirmwareRunningTarget(String firmwareRunningTarget);

    void setFirmwareSubTarget(String firmwareSubTarget);

    void setFirmwareVersion(String firmwareVersion);

    void setFirmwareVerbose(String firmwareVerbose);

    void setFirmwareSignature(String firmwareSignature);

    void setApplicationInfoName(String applicationInfoName);

    void setFriendlyName(String friendlyName);

    void setRecoveryVersion(String recoveryVersion);

    void setApplicationUUID(String applicationUUID);

    void setApplicationInfoVersion(String applicationInfoVersion);

    void setParamTableSignature(String paramTableSignature);

    void setParamTableDefaultsSignature(String paramTableDefaultsSignature);

    void setDeviceName(String deviceName);

    void setDeviceSerial(String deviceSerial);

    // Getters
    String getProtocolsList();

    /**
     * The getters are declared in a different order from the setters, so pair them by name rather
     * than by position.
     */
    String getPlatformOptions();

    String getDeviceSerial();

    String getDeviceName();

    String getParamTableSignature();

    String getParamTableDefaultsSignature();

    String getApplicationInfoVersion();

    String getApplicationUUID();

    String getRecoveryVersion();

    String getFriendlyName();

    String getApplicationInfoName();

    String getFirmwareSignature();

    String getFirmwareVerbose();

    String getFirmwareVersion();

    String getFirmwareSubTarget();

    String getFirmwareRunningTarget();
}
