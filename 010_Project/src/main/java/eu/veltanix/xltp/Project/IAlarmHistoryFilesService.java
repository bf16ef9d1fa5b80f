/*
 * Declares the operations on a project's alarm history. A root node can be read from a stream or
 * from the project file, and a file can be written from such a node. Saved data can be fetched as
 * a stream, and a file change listener can be detached.
 */
package eu.veltanix.xltp.Project;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryRootXMLNode;

import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public interface IAlarmHistoryFilesService {

	IResource getLinkResource(IProject project);

	void removeFileChangesListener();

	IAlarmHistoryRootXMLNode getAlarmHistoryFromStream(InputStream alarmDataInputStream);
	
	void generateAlarmHistoryFileFromRootData(IProject project, IAlarmHistoryRootXMLNode alarmHistoryFromStream);

	InputStream getSavedAlarmHistoryStreamForProject(IProject project);

	IAlarmHistoryRootXMLNode getAlarmHistoryFromProjectFile(IProject project);

	InputStream getSavedAlarmHistoryStream(IProject project);
}
