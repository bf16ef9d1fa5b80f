/*
 * Holds the index, sub-index, bit size, description and access mode of one mappable object. It is
 * built from explicit values, from a parameter-table variable definition, or from an
 * object-dictionary node. Each constructor fills a different subset of fields and leaves the rest
 * null, so which getters return null depends on how the element was made.
 */
package eu.veltanix.xltp.RemoteDevice.provider.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.EAccessMode;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsCANOpen;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceMappableElement;

import java.nio.ByteBuffer;

public class RemoteDeviceMappableElement implements IRemoteDeviceMappableElement {
	// Element index
	private Short index;
	// Element sub-index
	private Byte subIndex;
	// Element size in bits
	private Byte size;
	// Element description
	private String description;
	private EAccessMode accessMode;

	/*
	 * Build the element from explicit values
	 */
	public RemoteDeviceMappableElement(Short index, Byte subIndex, Byte size, String description) {
		// Access mode is not set here, so isReadOnly reports false for elements built this way.
		this.index = index;
		this.subIndex = subIndex;
		this.size = size;
		this.description = description;
	}

	/*
	 * Take a IXmlVariableDefinition from a parameter table as argument and
	 * populate this element
	 */
	public RemoteDeviceMappableElement(IXmlVariableDefinition item) {
		IXmlAnnotationsCANOpen canOpenNote = item.getXltpCANOpenNote();
		// The annotation values are narrowed by cast, keeping only the low 16 and 8 bits
		// respectively.
		index = (short) canOpenNote.getIndex();
		subIndex = (byte) canOpenNote.getSubIndex();
		description = item.getXltpNote() != null? item.getXltpNote().getDescription(): null;
		size = computeDataSize(item.getType());
		// Without an Xltp note the description stays null and the access mode defaults to
		// ReadWrite.
		accessMode = item.getXltpNote() != null? item.getXltpNote().getAccessMode(): EAccessMode.ReadWrite;
	}

	/*
	 * Take a IObjectDictionaryObjectXMLNode from an ODSYS file as argument and
	 * populate this element
	 */
	public RemoteDeviceMappableElement(IObjectDictionaryObjectXMLNode item) {
		// The first two bytes are read big-endian, so {0x16,0x00} gives 0x1600. Size, description
		// and access mode stay null.
		index = ByteBuffer.wrap(item.getIndex()).getShort();
		subIndex = ByteBuffer.wrap(item.getSubIndex()).get();
	}

	private byte computeDataSize(String dataType) {
		// Type names must match exactly. Any name not listed, such as "uint8" or a name with extra
		// spaces, yields 0, and a null type throws.
		byte result = 0x00;
		if (dataType.equals("char") || dataType.equals("unsigned char") || dataType.equals("int8_t") || dataType.equals("uint8_t")) {
			result = 8;
		} else if (dataType.equals("short") || dataType.equals("short int") || dataType.equals("unsigned short") || dataType.equals("unsigned short int") ||
				dataType.equals("int16_t") || dataType.equals("uint16_t")) {
			result = 16;
		} else if (dataType.equals("int") || dataType.equals("unsigned") || dataType.equals("unsigned int") ||
				dataType.equals("int32_t") || dataType.equals("uint32_t") || dataType.equals("float")) {
			result = 32;
		} else if (dataType.equals("long") || dataType.equals("long int") || dataType.equals("unsigned long") || dataType.equals("unsigned long int") ||
				dataType.equals("int64_t") || dataType.equals("uint64_t") || dataType.equals("double")) {
			result = 64;
		}
		return result;
	}

	public String getDescription() {
		return description;
	}

	public Short getIndex() {
		return index;
	}

	public Byte getSubIndex() {
		return subIndex;
	}

	public Byte getSize() {
		return size;
	}

	public boolean isReadOnly() {
		if (accessMode != null) {
			if (accessMode.equals(EAccessMode.ReadOnly)) {
				return true;
			}
		}
		return false;
	}
}
