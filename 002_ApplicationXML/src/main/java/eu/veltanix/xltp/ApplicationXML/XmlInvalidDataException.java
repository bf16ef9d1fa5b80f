package eu.veltanix.xltp.ApplicationXML;

/**
 * Raised when a value does not fit the variable of the param table it is meant for.
 * It carries the variable's name and full name, the rejected value and the reason.
 */
public class XmlInvalidDataException extends Exception {
	private static final long serialVersionUID = -4012562883340528712L;

	private String name;
	private String fullName;
	private String value;
	private String reason;

	public XmlInvalidDataException() {
		super();
	}

	@Override
	public String getMessage() {
		return reason;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
