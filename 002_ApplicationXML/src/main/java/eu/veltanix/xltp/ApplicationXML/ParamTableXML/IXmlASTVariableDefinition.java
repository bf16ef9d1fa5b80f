/*
 * Adds to a variable definition the parent's access mode, the variable's own access mode, and on
 * and off switches for the param, accessible variable and C init file filters.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.EAccessMode;

public interface IXmlASTVariableDefinition extends IXmlVariableDefinition
{
    EAccessMode getParentAccessMode();

    void setParentAccessMode(EAccessMode parentAccessMode);
    EAccessMode getVariableAccessMode();

    void disableParamFilter();

    void enableParamFilter();

    void enableAccessibleVariableFilter();

    void disableAccessibleVariableFilter();

    void enableCInitFileVariableFilter();

    void disableCInitFileVariableFilter();
}
