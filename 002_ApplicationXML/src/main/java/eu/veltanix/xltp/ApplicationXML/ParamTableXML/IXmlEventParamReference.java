/*
 * Refers to one event parameter by name, with a remote index and a plain index, each of which can
 * be set and read.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

public interface IXmlEventParamReference
{
    void setParamName(String paramName);

    void setParamRemoteIndex(int paramRemoteIndex);

    void setParamIndex(int paramIndex);

    String getParamName();

    int getParamRemoteIndex();

    int getParamIndex();
}
