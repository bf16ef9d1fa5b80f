/*
 * Describes one dictionary entry with a name, an int index, subindex, type and bit number, an um
 * string, and float scale and offs. It also holds shortDescr and descr texts and the device it
 * belongs to.
 */
package eu.veltanix.xltp.ApplicationXML.SoftScopeXML;

public interface ISoftScopeDictObject {
	
	public String getName();
	
	public void setName(String name);
	
	public int getIndex();
	
	public void setIndex(int index);
	
	public int getSubindex();
	
	public void setSubindex(int subindex);
	
	public int getType();
	
	public void setType(int type);
	
	public String getUm();
	
	public void setUm(String um);
	
	public float getScale();
	
	public void setScale(float scale);
	
	public float getOffs();
	
	public void setOffs(float offs);
	
	public String getShortDescr();
	
	public void setShortDescr(String shortDescr);
	
	String getDescr();
	
	void setDescr(String descr);
	
	public int getBitNumber();
	
	void setBitNumber(int bitNumber);
	
	/**
	 * The origin is a separate ISoftScopeDeviceOrigin object that holds only a device id.
	 */
	public ISoftScopeDeviceOrigin getOrigin();
	
	public void setOrigin(ISoftScopeDeviceOrigin origin);
	
}
