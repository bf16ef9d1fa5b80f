/*
 * Contract for accessing a project's alarm history file: reading and writing its data, resolving
 * the file and its link resource, creating or removing that link, and saving a parsed root as XML.
 */
package eu.veltanix.xltp.Project.XLTPNature.AlarmHistory;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryRootXMLNode;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public interface IXltpAlarmHistoryXMLFile {
  /**
   * AlarmHistoryFilesService treats a CoreException here as missing data and substitutes an empty
   * Events document.
   */
  public InputStream getReadAccess(IProject project) throws CoreException;
  public void writeData(IProject project, InputStream data) throws CoreException;
  public IResource getResource(IProject project);
  public IResource getLinkResource(IProject project);
  public void createAlarmHistoryLink(IProject project);
  public void removeAlarmHistoryLink(IProject project);
  public void touchFile(IProject project) throws CoreException;
  public void createXMLAlarmHistoryFromRootData(IProject project, IAlarmHistoryRootXMLNode alarmHistory) throws CoreException, IOException;
}
