/*
 * One power state entry: a name and a bitmask, both kept as strings, plus icon, text and bgColor
 * strings.
 */
package eu.veltanix.xltp.ApplicationXML.SystemResourceXML;

public interface ISystemResourcePowerState {
	
	public String getBitmask();
	
	public void setBitmask(String bitmask);
	
	public String getName();
	
	public void setName(String name);
	
	public String getIcon();
	
	public void setIcon(String icon);
	
	public String getText();
	
	public void setText(String text);
	
	public String getBgColor();
	
	public void setBgColor(String bgColor);

}
