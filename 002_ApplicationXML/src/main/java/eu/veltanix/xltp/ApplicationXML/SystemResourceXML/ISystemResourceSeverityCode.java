/*
 * One severity code: a name and an int code, plus the same icon, text and bgColor strings a power
 * state entry has.
 */
package eu.veltanix.xltp.ApplicationXML.SystemResourceXML;

public interface ISystemResourceSeverityCode {
	
	public String getName();
	
	public void setName(String name);
	
	public int getCode();
	
	public void setCode(int code);
	
	public String getIcon();
	
	public void setIcon(String icon);
	
	public String getText();
	
	public void setText(String text);
	
	public String getBgColor();
	
	public void setBgColor(String bgColor);

}
