/*
 * Identifies a project by its UUID, description, version and timestamp, and by the ids of its
 * parameter table and application, each held as a String.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

public interface IXmlProjectIdentifier
{
    void setProjectDescription(String projectDescription);

    void setProjectUUID(String projectUUID);

    void setProjectVersion(String projectVersion);

    /**
     * The timestamp is a String, so this type does not check its format.
     */
    void setProjectTimeStamp(String projectTimeStamp);

    void setParamTableId(String paramTableId);

    void setApplicationId(String applicationId);

    String getProjectTimeStamp();

    String getProjectVersion();

    String getProjectDescription();

    String getProjectUUID();

    String getParamTableId();

    String getApplicationId();
}
