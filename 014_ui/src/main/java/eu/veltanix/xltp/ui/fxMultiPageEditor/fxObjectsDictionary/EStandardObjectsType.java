package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary;

/**
 * Enum class represents standard objects of CANOpen protocol. Includes number of objects, subindexes and name.
 *
 */
public enum EStandardObjectsType {
    ERROR_REGISTER((short) 0x1001, (byte) 0x00, "Error Register", "", 8),
    MANUFACTURER_STATUS_REGISTER((short) 0x1002, (byte) 0x00, "Manufacturer Status Register", "", 32),
    COB_ID_SYNC_MESSAGE((short) 0x1005, (byte) 0x00, "COB-ID Sync Message", "hex", 32),
    COMMUNICATION_CYCLE_PERIOD((short) 0x1006, (byte) 0x00, "Communication Cycle Period", "\u00B5s", 32),
    GUARD_TIME((short) 0x100C, (byte) 0x00, "Guard Time", "ms", 16),
    LIFE_TIME_FACTOR((short) 0x100D, (byte) 0x00, "Life Time Factor", "", 8),
    COB_ID_EMCY((short) 0x1014, (byte) 0x00, "COB-ID EMCY", "hex", 32),
    INHIBIT_TIME_EMCY((short) 0x1015, (byte) 0x00, "Inhibit Time EMCY", "x100\u00B5s", 16),
    PRODUCER_HEARTBEAT_TIME((short) 0x1017, (byte) 0x00, "Producer Heartbeat Time", "ms", 16),
    TIMESTAMP_OBJECT((short) 0x10F8, (byte) 0x00, "Timestamp Object", "", 64),
    OUTPUT_SYNC_MANAGER_PARAMETER((short) 0x1C32, (byte) 0x20, "Output Sync Manager Parameter", "", 264),
    INPUT_SYNC_MANAGER_PARAMETER((short) 0x1C33, (byte) 0x20, "Input Sync Manager Parameter", "", 264);

    private Short index;
    private String name;
    private Integer sizeInBit;
    private Byte subIndex;
    private String suffix;

    /**
     * @param index      CANOpen object index
     * @param subIndex   CANOpen object subIndex
     * @param name       Description of object
     * @param suffix     Units of the value
     * @param sizeInBits Total size in bits.
     */
    private EStandardObjectsType(Short index, Byte subIndex, String name, String suffix, int sizeInBits) {
        this.index = index;
        this.subIndex = subIndex;
        this.name = name;
        this.sizeInBit = sizeInBits;
        this.suffix = suffix;
    }

    @Override
    public String toString() {
        return Integer.toHexString(index).toUpperCase() + "h: " + name;
    }

    /**
     * @return CANOpen object index
     */
    public Short getIndex() {
        return index;
    }

    /**
     * @return CANOpen object subindex
     */
    public Byte getSubIndex() {
        return subIndex;
    }

    /**
     * @return the total size of object in bits.
     */
    public int getSizeInBit() {
        return sizeInBit;
    }

    /**
     * Finds the object with provided parameters
     *
     * @param index    number of object to find
     * @param subIndex number of subIndex to find
     * @return the matching object, otherwise null.
     */
    public static EStandardObjectsType getObjectByParams(Short index, Byte subIndex) {
        EStandardObjectsType result = null;
        for (EStandardObjectsType item : EStandardObjectsType.values()) {
            if (item.getIndex().equals(index) && item.getSubIndex().equals(subIndex)) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * @return units of the value
     */
    public String getSuffix() {
        return suffix;
    }
}
