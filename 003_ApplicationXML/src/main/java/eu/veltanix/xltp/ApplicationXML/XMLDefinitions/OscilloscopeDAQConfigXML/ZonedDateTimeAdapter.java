package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.OscilloscopeDAQConfigXML;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts a time stamp to and from its ISO text form (nanoseconds and zone kept)
 */
public class ZonedDateTimeAdapter extends XmlAdapter<String, ZonedDateTime> {

	@Override
	public ZonedDateTime unmarshal(String value) throws Exception {
		return value != null ? ZonedDateTime.parse(value, DateTimeFormatter.ISO_ZONED_DATE_TIME) : null;
	}

	@Override
	public String marshal(ZonedDateTime value) throws Exception {
		return value != null ? value.format(DateTimeFormatter.ISO_ZONED_DATE_TIME) : null;
	}

}
