/*
 * Maps the ismappable attribute: true is written as "1", and false yields null so the attribute is
 * omitted. Only the exact text "1" reads back as true.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ObjectDictionary;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class isMappableAdapter extends XmlAdapter<String, Boolean> {

  @Override
  public String marshal(Boolean value) throws Exception {
    return value?"1":null;
  }

  @Override
  public Boolean unmarshal(String value) throws Exception {
    return value.contentEquals("1");
  }

}
