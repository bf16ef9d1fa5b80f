/*
 * Holds the six strings that identify a project and maps them to XML by their getters. Because the
 * access type is NONE, only the annotated getters are mapped, in propOrder, and instances are
 * built through ObjectFactory.createIXmlProjectIdentifier. The named graph projectID lists the
 * same six fields. Each setter records the old value in a PropertyChangeEvent before assigning and
 * then fires it through pcs.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;

import java.beans.PropertyChangeEvent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.eclipse.persistence.oxm.annotations.XmlNamedAttributeNode;
import org.eclipse.persistence.oxm.annotations.XmlNamedObjectGraph;

@XmlType(propOrder =
{ "projectDescription", "projectUUID", "projectVersion", "projectTimeStamp",
		"paramTableId", "applicationId" }, factoryClass = ObjectFactory.class, factoryMethod = "createIXmlProjectIdentifier")
@XmlNamedObjectGraph(name = "projectID", attributeNodes =
{ @XmlNamedAttributeNode("projectDescription"),
		@XmlNamedAttributeNode("projectUUID"),
		@XmlNamedAttributeNode("projectVersion"),
		@XmlNamedAttributeNode("projectTimeStamp"),
		@XmlNamedAttributeNode("paramTableId"),
		@XmlNamedAttributeNode("applicationId") })
@XmlAccessorType(XmlAccessType.NONE)
public class XmlProjectIdentifier extends XmlAnnotationAbstract implements
		IXmlProjectIdentifier
{
	private String projectDescription;
	private String projectUUID;
	private String projectVersion;
	private String projectTimeStamp;
	private String paramTableId;
	private String applicationId;

	/* Create methods for getting the base information. */
	@Override
	@XmlElement
	public String getProjectUUID()
	{
		return this.projectUUID;
	}

	@XmlElement
	public String getProjectDescription()
	{
		return this.projectDescription;
	}

	@XmlElement
	public String getProjectVersion()
	{
		return this.projectVersion;
	}

	@XmlElement
	public String getProjectTimeStamp()
	{
		return this.projectTimeStamp;
	}

	@Override
	@XmlElement
	public String getParamTableId()
	{
		// A stored null is returned as is; any other value is upper-cased on every read, for
		// example "ab12" becomes "AB12".
		if (this.paramTableId != null)
			return this.paramTableId.toUpperCase();
		else
			return this.paramTableId;
	}

	@XmlElement
	public String getApplicationId()
	{
		return this.applicationId;
	}

	/* Create methods for setting the base information. */
	public void setProjectUUID(String p_projectUUID)
	{
		// The event is built before assignment so that it carries the old value.
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "projectUUID",
				this.projectUUID, p_projectUUID);
		// The argument is upper-cased on store, so it must not be null.
		this.projectUUID = p_projectUUID.toUpperCase();
		// PropertyChangeSupport skips the event when old and new values are equal and non-null.
		this.pcs.firePropertyChange(evt);
	}

	public void setProjectDescription(String p_projectDescription)
	{
		PropertyChangeEvent evt = new PropertyChangeEvent(this,
				"projectDescription", this.projectDescription,
				p_projectDescription);
		this.projectDescription = p_projectDescription;
		this.pcs.firePropertyChange(evt);
	}

	public void setProjectVersion(String p_projectVersion)
	{
		PropertyChangeEvent evt = new PropertyChangeEvent(this,
				"projectVersion", this.projectVersion, p_projectVersion);
		this.projectVersion = p_projectVersion;
		this.pcs.firePropertyChange(evt);
	}

	public void setProjectTimeStamp(String p_projectTimeStamp)
	{
		PropertyChangeEvent evt = new PropertyChangeEvent(this,
				"projectTimeStamp", this.projectTimeStamp, p_projectTimeStamp);
		this.projectTimeStamp = p_projectTimeStamp;
		this.pcs.firePropertyChange(evt);
	}

	public void setParamTableId(String p_ParamTableID)
	{
		// Both the event's new value and the stored value are upper-cased, so listeners see what
		// the getter will return; a null argument is not allowed.
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "paramTableId",
				this.paramTableId, p_ParamTableID.toUpperCase());
		this.paramTableId = p_ParamTableID.toUpperCase();
		this.pcs.firePropertyChange(evt);
	}

	public void setApplicationId(String p_ApplicationId)
	{
		PropertyChangeEvent evt = new PropertyChangeEvent(this,
				"applicationId", this.applicationId, p_ApplicationId);
		// The application id is stored exactly as given, with no case change.
		this.applicationId = p_ApplicationId;
		this.pcs.firePropertyChange(evt);
	}

}
