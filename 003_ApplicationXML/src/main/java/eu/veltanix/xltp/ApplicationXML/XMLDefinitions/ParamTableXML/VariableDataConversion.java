package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.IVariableDataConversion;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * One StringBuilder and Formatter serve every conversion. The conversion methods work only after
 * activate and before deactivate; while fmt is null they throw NullPointerException.
 */
@Component
public class VariableDataConversion implements IVariableDataConversion {
	
	/**
	 * This is the default format for converting integer numeric data types into a string
	 * if nothing had been specified, it will be used.
	 */
	private final String integerDefaultDataFormat = "%d";
	/**
	 * This is the default format for converting float/double data types into a string
	 * if nothing had been specified, it will be used.
	 */
	private final String floatDefaultDataFormat = "%G";
	
	private StringBuilder sbuf;
	private Formatter fmt;
	
	/**
	 * Used to match the qualifier specifying the variable type (always at the end of the number),
	 * as in the C/C++ syntax, if one has to write unsigned or long
	 * constants explicitly.
	 */
	private final static String typeQualifierMatch = "(U|u|L|l|f|F)";
	
	/**
	 * Reserve the space for storing the conversion format results before calling convert...Tostring
	 */
	@Activate
	synchronized public void activate() {
		this.sbuf =  new StringBuilder();
		// Locale.ROOT keeps output independent of the user's locale, so decimals always use '.'.
		// With the default "%G", 1.5 shows as "1.50000".
		this.fmt = new Formatter(sbuf, Locale.ROOT);
	}
	/**
	 * Close the formatter and defuse the corresponding data structures holding the formatted data
	 * from the previous conversion
	 */
	@Deactivate
	synchronized public void deactivate() {
		this.fmt.close();
		this.fmt = null;
		this.sbuf = null;
	}
	
   /**
    * Analyze the provided format string for the selected numeric type to obtain the default radix
    * 
    * @return radix used when there is no selection, decimal is returned; radix for supported format requests,
    * 8 for octal, 16 for hex
    */
	private int getFormatRadix(String dataFormat) {
		// A format starting with "%" sets the radix by its last character: x, X, a or A give 16,
		// and o gives 8. Anything else, or null, gives 10. So "%08X" gives 16 and "%5.2f" gives
		// 10.
		int result = 10;
		if ((dataFormat != null) && (dataFormat.startsWith("%"))) {
			// hexadecimal output?
			if ((dataFormat.endsWith("x")) || (dataFormat.endsWith("X")) ||
				(dataFormat.endsWith("a")) || (dataFormat.endsWith("A")) ) {
				result = 16;
			} else if (dataFormat.endsWith("o")) {
				result = 8;
			}
		}
		return result;
	}

	private String convertByteToString(byte value, String dataFormat) {
		String result = null;
		if (dataFormat != null) {
			try {
				//convert according to data format
				fmt.flush();
				// The Formatter appends to sbuf, so the buffer is emptied first. Otherwise
				// fmt.toString() would return this result joined to every earlier one.
				sbuf.delete(0, sbuf.length());
				fmt.format(dataFormat, value);
				// fmt.toString() returns the contents of sbuf. A conversion that does not fit the
				// argument, such as "%f" for an int, throws an IllegalFormatException and falls
				// back to plain decimal. A negative byte with "%x" prints its 8-bit two's
				// complement: -1 gives "ff".
				result = fmt.toString();		
			} catch (IllegalFormatException e) {
				//allow fallback mode for unsupported cases (display default but do not fail)
				result = Byte.toString(value);
			}
		}
		else {
			// A null format gives plain decimal here, the same text as "%d".
			result = Byte.toString(value);
		}
		return result;
	}
	
	private String convertShortToString(short value, String dataFormat) {
		String result = null;
		if (dataFormat != null) {
			try {
				//convert according to data format
				fmt.flush();
				sbuf.delete(0, sbuf.length());
				fmt.format(dataFormat, value);
				result = fmt.toString();		
			} catch (IllegalFormatException e) {
				//allow fallback mode for unsupported cases (display default but do not fail)
				result = Short.toString(value);
			}
		}
		else {
			result = Short.toString(value);
		}
		return result;
	}

	private String convertIntToString(int value, String dataFormat) {
		String result = null;
		if (dataFormat != null) {
			try {
				//convert according to data format
				fmt.flush();
				sbuf.delete(0, sbuf.length());
				fmt.format(dataFormat, value);
				result = fmt.toString();		
			} catch (IllegalFormatException e) {
				//allow fallback mode for unsupported cases (display default but do not fail)
				result = Integer.toString(value);
			}
		}
		else {
			result = Integer.toString(value);
		}
		return result;
	}

	private String convertLongToString(long value, String dataFormat) {
		String result = null;
		String formatToApply = (dataFormat != null) ? dataFormat : integerDefaultDataFormat;
		try {
			//convert according to data format
			fmt.flush();
			sbuf.delete(0, sbuf.length());
			fmt.format(formatToApply, value);
			result = fmt.toString();		
		} catch (IllegalFormatException e) {
			//allow fallback mode for unsupported cases (display default but do not fail)
			result = Long.toString(value);
		}
		return result;
	}

	private String convertUnsignedLongToString(long value, String dataFormat) {
		String result = null;
		String formatToApply = (dataFormat != null) ? dataFormat : integerDefaultDataFormat;
		try {
			//convert according to data format
			fmt.flush();
			sbuf.delete(0, sbuf.length());
			// Values of 2^63 and above arrive as negative longs, so they are formatted through a
			// BigInteger holding the unsigned value. For -1L, %d gives "18446744073709551615" and
			// %x gives "ffffffffffffffff". Non-negative values are passed unchanged.
			Object formatArg = (value < 0) ? new BigInteger(Long.toUnsignedString(value)) : (Object) value;
			fmt.format(formatToApply, formatArg);
			result = fmt.toString();		
		} catch (IllegalFormatException e) {
			//allow fallback mode for unsupported cases (display default but do not fail)
			result = Long.toUnsignedString(value);
		}
		return result;
	}

	private String convertFloatToString(float value, String dataFormat) {
		String result = null;
		String formatToApply = (dataFormat != null) ? dataFormat : floatDefaultDataFormat;
		try {
			//convert according to data format
			fmt.flush();
			sbuf.delete(0, sbuf.length());
			fmt.format(formatToApply, value);
			result = fmt.toString();	
		} catch (IllegalFormatException e) {
			//allow fallback mode for unsupported cases (display default but do not fail)
			result = Float.toString(value);
		}
		return result;
	}
	
	private String convertDoubleToString(double value, String dataFormat) {
		String result = null;
		String formatToApply = (dataFormat != null) ? dataFormat : floatDefaultDataFormat;
		try {
			//convert according to data format
			fmt.flush();
			sbuf.delete(0, sbuf.length());
			fmt.format(formatToApply, value);
			result = fmt.toString();		
		}catch (IllegalFormatException e) {
			//allow fallback mode for unsupported cases (display default but do not fail)
			result = Double.toString(value);
		}
		
		return result;
	}
	
	/**
	 * The byte[] received as a value has its least significant bytes set
	 * to the beginning of the array, i.e. it is interpreted as an array of
	 * little endian ordered bytes.
	 * 
	 * We ignore the endianness of the underlying platform on this method and assume that
	 * it will be formatted as low endian.
	 */
	@Override
	public String convertValueToDisplay(String type, String dataFormat, Object value) throws BufferUnderflowException {
		// Stays empty for an unknown type or a failed decode; a null type throws
		// NullPointerException.
		String result = "";
		byte[] currentValue = (byte[]) value; 
		// Bytes are read little-endian from index 0, and bytes beyond the width of the type are
		// ignored. A shorter array makes getShort, getInt, getLong, getFloat and getDouble throw
		// BufferUnderflowException. An empty array makes get(0) throw IndexOutOfBoundsException.
		ByteBuffer convertedValue = ByteBuffer.wrap(currentValue).order(ByteOrder.LITTLE_ENDIAN);
		convertedValue.rewind();
		// A char stored in more than one byte is shown as UTF-8 text cut at the first NUL. A
		// one-byte char falls through and is shown as a signed number, e.g. 0xC8 gives -56.
		if ((type.equals("char")) && (convertedValue.array().length > 1) ) {
			try {
				byte[] tmp = convertedValue.array();
				result = new String(tmp, 0, tmp.length, "UTF-8");
				if (result.contains("\0")) {
					// cut the string at the first null terminator
					result = result.substring(0, result.indexOf('\0'));
				}
			} catch (UnsupportedEncodingException e) {
				//writes the error to Eclipse's log
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		} //now the case when the character type is used for storing just one character, not number
		else 
		//char has to be converted to an integer value
		if ((type.equals("char")) || //not really standard here, unsigned char is usually used
			(type.equals("int8_t") )) {
			result = convertByteToString(convertedValue.get(0), dataFormat);			
		} else if ((type.equals("int16_t")) ||
				   (type.equals("short")) || 
				   (type.equals("short int"))) {
			// Reads the first two bytes little-endian: {0x34, 0x12} gives 4660.
			result = convertShortToString(convertedValue.getShort(), dataFormat);
		}else if ((type.equals("int32_t")) ||
				   (type.equals("int")) || 
				   (type.equals("long int")) ) {
			result =convertIntToString(convertedValue.getInt(), dataFormat);
			
		} else if ((type.equals("int64_t")) ||
				   (type.equals("long long int"))) {
			result= convertLongToString(convertedValue.getLong(), dataFormat);
		} else if ((type.equals("uint8_t")) || 
				   (type.equals("unsigned char"))) {
			// one more digit is needed in a long to represent an unsigned byte
			long val = Byte.toUnsignedLong( convertedValue.get(0) );
			// Widening to long keeps the byte unsigned, so 0xFF shows as 255 instead of -1.
			result = convertUnsignedLongToString(val, dataFormat);
		} else if ((type.equals("uint16_t")) || 
				   (type.equals("unsigned short")) ||
				   (type.equals("unsigned short int"))) {
			long val = Short.toUnsignedLong(convertedValue.getShort());
			result = convertUnsignedLongToString(val, dataFormat);
		} else if ((type.equals("uint32_t")) ||
				   (type.equals("unsigned int")) ||
				   (type.equals("unsigned long int"))) {
			long val = Integer.toUnsignedLong(convertedValue.getInt());
			result = convertUnsignedLongToString(val, dataFormat);
		} else if ((type.equals("uint64_t")) ||
				   (type.equals("unsigned long long int"))) {
			result = convertUnsignedLongToString( convertedValue.getLong(), dataFormat);
		} else if (type.equals("float")) {
			result = convertFloatToString(convertedValue.getFloat(), dataFormat);
		} else if (type.equals("double")) {
			result = convertDoubleToString(convertedValue.getDouble(), dataFormat);
		}
		// trim drops padding from width specifiers, so "%5d" with 42 gives "42".
		return result.trim();
	}
	
	/**
	 * Calls a more general method, which allows to specify, if
	 * signed-to-unsigned implicit conversion from negative values will be
	 * allowed. Here it is not allowed.
	 */
	@Override
	public byte[] convertValueToByteArray(String type, String dataFormat, String stringValue)
			throws NumberFormatException, ArithmeticException {
		// With false, negative text for unsigned types throws NumberFormatException.
		return convertValueToByteArray(type, dataFormat, stringValue, false);	
	}
	
	@Override
	public byte[] convertValueToByteArray(String type, String dataFormat, String stringValue, boolean negativeToUnsignedImplicitConversion)
			throws NumberFormatException, ArithmeticException {
		byte[] result = null;
		int radix = getFormatRadix(dataFormat);
		
		//make a case selection
		if (type != null) {
			// A char with a format other than "%s" is parsed as a number, while a null format or
			// "%s" stores the text. BigInteger.toByteArray is big-endian two's complement of
			// minimal length, so 200 gives {0x00, 0xC8} and -1 gives {0xFF}.
			if (type.equals("char")) {
				// don't remove the qualifier if a string should be read
				if ((dataFormat != null) && (!dataFormat.equals("%s"))) { 
					// ensure that the qualified written for specifying the unsigned format will be removed
					String value = stringValue.replaceAll((radix == 16) ? "(U|u|L|l)" : typeQualifierMatch, "");				
					//char should be treated as signed, i.e. BigInteger
					result = (new BigInteger(value, radix)).toByteArray();
				}				
				else {
					//this is used for a string, and the string has to be NULL terminated
					//so the appropriate array has to be extended
					String nullTerminated = stringValue.concat("\0");
					// The appended NUL makes the array at least one byte long. An empty string
					// gives {0}, which convertValueToDisplay treats as a one-byte number and shows
					// as "0". getBytes uses the platform default charset, while
					// convertValueToDisplay decodes UTF-8.
					result = nullTerminated.getBytes();
				}
			} else {
				String value;
				
				// Type qualifiers are stripped only for decimal formats, and every occurrence is
				// removed, not just a trailing one. In hex, f and F are digits. In hex or octal, a
				// u or l left in the text makes the parse below throw NumberFormatException.
				if (radix == 10) {
					// ensure that the qualified written for specifying the unsigned format will be removed
					value = stringValue.replaceAll(typeQualifierMatch, "");
				} else {
					value = stringValue;
				}
				
				// Byte.parseByte rejects values outside -128..127 in every radix, so "FF" in hex
				// fails and must be written "-1".
				if (type.equals("int8_t")) {
					//signed values can stored with a strict parse
					result = ByteBuffer.allocate(1).put(Byte.parseByte(value, radix)).array();
				} else if ((type.equals("int16_t")) ||
						   (type.equals("short")) ||
						   (type.equals("short int"))){
					//signed values can stored with a strict parse
					result = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(Short.parseShort(value, radix)).array();
				} else if ((type.equals("int32_t")) ||
						   (type.equals("int")) ||
						   (type.equals("long int"))) {
					//signed values can stored with a strict parse
					result = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(Integer.parseInt(value, radix)).array();
				} else if ((type.equals("int64_t")) ||
						   (type.equals("long long int"))) {
					// BigInteger.longValueExact() will be used - in order to throw an exception in case of
					//	overflow
					BigInteger BIvalue = new BigInteger(value, radix);
					// Throws ArithmeticException when the value needs more than 64 bits, e.g.
					// "9223372036854775808". Malformed text fails earlier with
					// NumberFormatException.
					long longValue = BIvalue.longValueExact();
					result = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(longValue).array();
				} else if ((type.equals("uint8_t")) ||
						   (type.equals("unsigned char"))) {
					// Parsing as a full long lets values such as "256" reach the range check below
					// instead of failing here.
					long unsignedValue = Long.parseLong(value, radix);
					
					// With the flag set, a negative value keeps only its low 8 bits and so wraps
					// modulo 256: -1 becomes 255, and -257 also becomes 255. Without the flag,
					// negatives are rejected below.
					if (negativeToUnsignedImplicitConversion) {
						//unsigned byte, enlarge byte to N-bits as per C rules, avoids sign extension in the mask
						if (unsignedValue < 0) {
							// use always 64 bits, as for larger numbers it would be a runtime error
							long mask = 0x00000000000000FFL;
							//unsigned byte, enlarge byte to N-bits as per C rules
							unsignedValue = 0xFFFFFFFFFFFFFFFFL & unsignedValue & mask;
							}
					}
					// reject values outside of the unsigned byte range
					if ((unsignedValue > 255) || (unsignedValue < 0)) {
						throw new NumberFormatException();
					}					
					
					result = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN).put((byte)  (unsignedValue & 0xFF)).array();
				} else 
					if ((type.equals("uint16_t")) || 
						(type.equals("unsigned short")) ||
						(type.equals("unsigned short int"))) {
						// unsigned integer, enlarge byte to 16-bits as per C rules, avoid sign extension in the mask
						// all calculations in 64 bit arithmetic to allow the correct calculation when overflows occurs
						long unsignedValue = Long.parseLong(value, radix);
						//negative values have to be also accepted
						if (negativeToUnsignedImplicitConversion) {
							if (unsignedValue < 0) {
								long mask = 0x00000000000000FFFFL;
								// Only the low 16 bits survive: -1 becomes 65535, and -65537 also
								// becomes 65535.
								unsignedValue = 0xFFFFFFFFFFFFFFFFL & unsignedValue & mask;		
							}
						}
						if ( (unsignedValue > 0xFFFFL) || (unsignedValue < 0) ) {
							throw new NumberFormatException();
						}
						result = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) (unsignedValue & 0xFFFFL)).array();
					} else 
						if ((type.equals("uint32_t")) ||
							(type.equals("unsigned int")) ||
							(type.equals("unsigned long int"))) {
							long unsignedValue = Long.parseLong(value, radix);
							//negative values have to be also accepted
							if (negativeToUnsignedImplicitConversion) {
								//unsigned integer, enlarge to 32-bits as per C rules, avoids sign extension in the mask
								if (unsignedValue < 0) {
									long mask = 0x00000000FFFFFFFFL;
									// The same wrap on 32 bits: -1 becomes 4294967295.
									unsignedValue = 0xFFFFFFFFFFFFFFFFL & unsignedValue & mask;		
								}
							}
							// avoid passing a negative value here
							if ((unsignedValue > 0xFFFFFFFFL) || (unsignedValue < 0)) {
								throw new NumberFormatException();
							}
							result = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) (unsignedValue & 0xFFFFFFFFL)).array();
						} else if ((type.equals("uint64_t")) ||
								   (type.equals("unsigned long long int"))){
							//do not let breach the border of the largest possible integer value
							BigInteger unsignedValueBI = new BigInteger(value, radix);	
							// 2^64 - 1, the largest uint64 value.
							BigInteger limit = new BigInteger("18446744073709551615");
							if (unsignedValueBI.compareTo(limit) == 1) {
								throw new NumberFormatException();
							}
							
							// longValue keeps the low 64 bits, so inputs above Long.MAX_VALUE
							// become negative longs with the same bit pattern. For example,
							// 18446744073709551615 becomes -1L and is written as eight 0xFF bytes.
							long unsignedValue = unsignedValueBI.longValue();
							//negative values have to be also accepted
							if (negativeToUnsignedImplicitConversion) {
								//unsigned long long, enlarge to 64-bits as per C rules, avoid extension in the mask
								if (unsignedValue < 0) {
									long mask =0xFFFFFFFFFFFFFFFFL;
									unsignedValue = 0xFFFFFFFFFFFFFFFFL & unsignedValue & mask;		
								}
							}
							
							// avoid passing the negative value here (they are not represented on 64 bits)
							if ((unsignedValueBI.signum() < 0)) {
								// The sign is taken from the parsed BigInteger, so negative text
								// is refused here whatever negativeToUnsignedImplicitConversion
								// holds.
								throw new NumberFormatException();
							}
							result = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(unsignedValue & 0xFFFFFFFFFFFFFFFFL).array();
						} else if (type.equals("float")) {
							// Float.valueOf ignores the radix and also accepts hexadecimal
							// floating text such as "0x1.8p1", which is what "%a" produces.
							result = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(Float.valueOf(value)).array();
						}else if (type.equals("double")) {
							result = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(Double.valueOf(value)).array();
						}
			}
		}
		// null when type is null or not one of the listed names.
		return result;
	}
	/**
	 * The method is called to retrieve the list of the types that this service implements
	 * 
	 * @return The list of the types, which are supported by the converter
	 */
	@Override
	public List<String> getConvertibleTypes() {
		// Each name here needs a matching branch in all three conversion methods. An unmatched
		// name yields "" from convertValueToDisplay and null from the other two.
		String [] result = {
				"char",	"int8_t", 					// byte type, unlikely to happen, but possible
				"int16_t", "short", "short int",	//2 bytes signed types
				"int32_t", "int", "long int",		 //4 bytes signed types
				"int64_t", "long long int",			//8 bytes signed types
				"unsigned char", "uint8_t",				// 1 byte unsigned types	
				"uint16_t", "unsigned short", "unsigned short int",				// 2 bytes unsigned types
				"uint32_t", "unsigned int", "unsigned long int",			// 4 bytes unsigned type
				"uint64_t", "unsigned long long int",			// 8 bytes unsigned type
				
				"float", "double"
		};
		return Arrays.asList(result);
	}
	@Override
	public Number convertValueToNumber(String type, String dataFormat, byte[] valueBA) throws BufferUnderflowException {
		// Stays null for an unknown type and for a char of more than one byte. The boxed class
		// depends on the type: Byte, Short, Integer or Long for signed types, Long for unsigned
		// types up to 32 bits, BigInteger for uint64, and Float or Double.
		Number result = null;
		// prepare for a conversion
		ByteBuffer convertedValue = ByteBuffer.wrap(valueBA).order(ByteOrder.LITTLE_ENDIAN);
		convertedValue.rewind();
		
		// do not refer to char as numeric, except when requested to be treated as a byte
		if ((type.equals("char")) && (convertedValue.array().length > 1) ) {
			//if the char was defined as a singlebyte -> treat is as a number, otherwise exit
			result = null;
		} else 
		//char has to be converted to an integer value
		if ((type.equals("char")) || //not really standard here, unsigned char is usually used
			(type.equals("int8_t")) ) {
			result = convertedValue.get(0); // boxed as byte
		} else if ((type.equals("int16_t")) ||
				   (type.equals("short")) ||
				   (type.equals("short int"))){
			result = convertedValue.getShort(); // boxed as short
		}else if ((type.equals("int32_t")) ||
				   (type.equals("int")) ||
				   (type.equals("long int"))) {
			result =convertedValue.getInt(); // boxed to int
			
		} else if ((type.equals("int64_t")) ||
				   (type.equals("long long int"))) {
			result= convertedValue.getLong(); // boxed to long
		} else if ((type.equals("uint8_t")) ||
				   (type.equals("unsigned char"))) {
			// one more digit is needed in a long to represent an unsigned byte
			result = Byte.toUnsignedLong( convertedValue.get(0) );
		} else if ((type.equals("uint16_t")) || 
					(type.equals("unsigned short")) ||
					(type.equals("unsigned short int"))) {
			result = Short.toUnsignedLong(convertedValue.getShort());
		} else if ((type.equals("uint32_t")) ||
					(type.equals("unsigned int")) ||
					(type.equals("unsigned long int"))) {
			result = Integer.toUnsignedLong(convertedValue.getInt());
		} else if ((type.equals("uint64_t")) ||
				   (type.equals("unsigned long long int"))) {
			//uses a big value; BigInteger expects big endian order, so the bytes are reversed
			byte[] bigEndian = new byte[valueBA.length];
			// This branch uses the whole array rather than eight bytes, so it never underflows:
			// {0x01, 0x00} gives 1 and an empty array gives 0.
			for (int i = 0; i < valueBA.length; i++) {
				bigEndian[i] = valueBA[valueBA.length - 1 - i];
			}
			// Signum 1 reads the bytes as an unsigned magnitude, so eight 0xFF bytes give
			// 18446744073709551615 rather than -1.
			BigInteger value = new BigInteger(1, bigEndian);
			result = value;
		} else if (type.equals("float")) {
			result = convertedValue.getFloat();
		} else if (type.equals("double")) {
			result = convertedValue.getDouble();
		}
		
		return result;
	}

}
