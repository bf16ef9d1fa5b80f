/*
 * Extends the root node with a list of include file names and with on and off switches for two
 * filters, one for accessible variables and one for C init file variables.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

import java.util.List;

public interface IXmlASTRootNode extends IXmlRootNode {
    List<String> getIncludeFiles();

    void setIncludeFiles(List<String> includeFiles);

    void enableAccessibleVariableFilter();

    void disableAccessibleVariableFilter();

    void enableCInitFileVariableFilter();

    void disableCInitFileVariableFilter();
}
