/*
 * Wraps one PDO of a remote device as JavaFX properties for an editor, covering its communication
 * parameters and its mapping list. The constructor creates every property and then calls
 * initializePdoHexValuesWrappers. That method wraps each byte[] HexValue of communication
 * sub-indices 1 to 6 in a JavaBean property, stored by sub-index in commParWrapperMap. The bind
 * methods decode those bytes into typed properties and pass the same wrapper to change listeners.
 * The mapping count at sub-index 0 decides how many entries of mappedElements are active, and
 * inserting or removing an entry rewrites raw values in place and adjusts that count.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceAbstractPdo;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.FXMappingObject;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners.BooleanChangeListener;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners.CobIdChangeListener;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.changeListeners.Unsigned16ChangeListener;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.JavaBeanObjectProperty;
import javafx.beans.property.adapter.JavaBeanObjectPropertyBuilder;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractPDOModel {

	// PDO Comm parameters
	protected StringProperty pdoName;
	protected StringProperty pdoNamePrefix;
	/**
	 * One-based display number: the device's zero-based PDO index plus one, so device index 0
	 * shows as 1.
	 */
	private ObjectProperty<Short> pdoIndex;
	private ObjectProperty<Long> cobID;
	private BooleanProperty valid;
	private BooleanProperty extId;
	private BooleanProperty rtrAllowed;
	private BooleanProperty isTXPDO;
	private BooleanProperty assignToSyncManager;
	/**
	 * Starts at 1 and is not changed by this class.
	 */
	private ObjectProperty<Integer> syncOrder;
	private ObjectProperty<Long> syncStart;
	private ObjectProperty<Long> eventTimer;
	private ObjectProperty<Long> inhibitTime;

	// Mapping parameters
	private ObservableList<FXMappingObject> mappedElements;

	protected IRemoteDeviceAbstractPdo pdo;

	private BooleanProperty cobIdPartsVisible;
	protected BooleanProperty pdoTypeVisible;
	private BooleanProperty inhibitTimerVisible;
	private BooleanProperty eventTimerVisible;
	protected BooleanProperty syncStartVisible;

	/**
	 * Wraps mapping sub-index 0. It stays null when there is no mapping part, sub-index 0 is
	 * missing or the wrapper build fails, so the count-based methods need a mapping part.
	 */
	protected JavaBeanObjectProperty<byte[]> mappedCount;
	/**
	 * Keys are communication sub-indices 1 to 6; a key is absent when that node or its hex value
	 * is null.
	 */
	protected Map<Integer, JavaBeanObjectProperty<byte[]>> commParWrapperMap;

	private BooleanProperty isMappingEmpty;

	protected AbstractPDOModel(IRemoteDeviceAbstractPdo pdo, boolean isTxPdo) {
		this.pdo = pdo;
		this.isTXPDO = new SimpleBooleanProperty(isTxPdo);
		this.commParWrapperMap = new HashMap<>();
		this.pdoIndex = new SimpleObjectProperty<>();
		pdoIndex.setValue((short) (this.pdo.getPdoIndex() + 1));
		this.pdoNamePrefix = new SimpleStringProperty();
		this.cobID = new SimpleObjectProperty<>();
		this.extId = new SimpleBooleanProperty();
		this.valid = new SimpleBooleanProperty();
		this.rtrAllowed = new SimpleBooleanProperty();
		this.assignToSyncManager = new SimpleBooleanProperty();
		this.syncOrder = new SimpleObjectProperty<>();
		syncOrder.setValue(1);
		this.syncStart = new SimpleObjectProperty<>();
		this.eventTimer = new SimpleObjectProperty<>();
		this.inhibitTime = new SimpleObjectProperty<>();

		this.mappedElements = FXCollections.observableArrayList();

		this.pdoName = new SimpleStringProperty();
		// Recomputed whenever the prefix or index changes; prefix "X" with index 3 gives "X3".
		pdoName.bind(pdoNamePrefix.concat(pdoIndex));
		this.cobIdPartsVisible = new SimpleBooleanProperty();
		this.pdoTypeVisible = new SimpleBooleanProperty();
		this.inhibitTimerVisible = new SimpleBooleanProperty();
		this.eventTimerVisible = new SimpleBooleanProperty();
		this.syncStartVisible = new SimpleBooleanProperty();
		this.isMappingEmpty = new SimpleBooleanProperty();
		// Must run after all properties above exist, because the bind methods write into them.
		// Subclass overrides of the abstract bind methods are called from here, before any
		// subclass constructor body runs.
		initializePdoHexValuesWrappers();
	}

	private Boolean computeMappingEmpty() {
		// The count is the first byte of sub-index 0, read as a signed byte.
		if (ByteBuffer.wrap(mappedCount.get()).get() == 0) {
			return true;
		}
		return false;
	}

	public int getMappedElementsSize() {
		// Sums sizes of only the active entries; a count of 2 with sizes 16 and 8 gives 24.
		byte mappedTotalCount = ByteBuffer.wrap(mappedCount.get()).get();
		int result = 0;
		for (int index = 0; index < mappedTotalCount; index++) {
			FXMappingObject item = mappedElements.get(index);
			result += item.getSize();
		}
		return result;
	}

	private void initializePdoHexValuesWrappers() {
		if (pdo.hasCommPart()) {
			initializeCommHexValuesWrappers();
		} else {
			cobIdPartsVisible.setValue(false);
			pdoTypeVisible.setValue(false);
			inhibitTimerVisible.setValue(false);
			eventTimerVisible.setValue(false);
			// A bound property rejects setValue, so any binding is dropped first.
			this.syncStartVisible.unbind();
			this.syncStartVisible.setValue(false);
		}
		// These still run without a communication part; the map is then empty, so the COB-ID,
		// inhibit and event-timer methods each find no wrapper and hide their controls.
		bindPdoCobId();
		bindTransmissionType();
		bindInhibitTime();
		bindEventTimer();
		bindSyncStartTime();

		if (pdo.hasMappPart()) {
			IObjectDictionaryObjectXMLNode node0 = pdo.getMappParBySubIndex((byte) 0);
			if (node0 != null) {
				try {
					mappedCount = JavaBeanObjectPropertyBuilder.<byte[]>create().bean(node0).name("HexValue").build();
					// Recomputed each time the count byte changes, true only when it is 0.
					isMappingEmpty.bind(Bindings.createBooleanBinding(this::computeMappingEmpty, mappedCount));
				} catch (NoSuchMethodException e) {
					// On failure the error goes to both the Eclipse log and the global logger, and
					// mappedCount is left null.
					IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
					ResourcesPlugin.getPlugin().getLog().log(status);
					Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);

				}
				// All mapped objects are added whatever the current count.
				List<IObjectDictionaryObjectXMLNode> mappedNodes = pdo.getMappedObjects();
				for (IObjectDictionaryObjectXMLNode node : mappedNodes) {
					mappedElements.add(new FXMappingObject(node));
				}
			}
		}
	}

	private void initializeCommHexValuesWrappers() {
		// 1 is the subindex for COB_ID
		for (int index = 1; index < 7; index++) {
			// Sub-index 0 is skipped here; only sub-indices 1 to 6 are wrapped.
			IObjectDictionaryObjectXMLNode node = pdo.getCommParBySubIndex((byte) index);
			if (node != null && node.getHexValue() != null) {
				try {
					JavaBeanObjectProperty<byte[]> property = JavaBeanObjectPropertyBuilder.<byte[]>create().bean(node)
							.name("HexValue").build();
					commParWrapperMap.put(index, property);
				} catch (NoSuchMethodException e) {
					IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
					ResourcesPlugin.getPlugin().getLog().log(status);
					Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}

	}

	private void bindPdoCobId() {
		JavaBeanObjectProperty<byte[]> hexValue = commParWrapperMap.get(1);

		cobIdPartsVisible.setValue(hexValue != null);
		if (hexValue != null) {
			byte[] rawValue = hexValue.get();
			// The COB-ID is read big-endian, so bit 29 is 0x20 of byte 0. With byte 0 equal to
			// 0xA0, extId is true and valid is false because 0x80 is also set.
			extIdProperty().setValue((rawValue[0] & 0b0010_0000) != 0);
			extIdProperty().addListener(new BooleanChangeListener(29, true, hexValue));
			// byte 0 bit 7
			validProperty().setValue((rawValue[0] & 0b1000_0000) == 0);
			// Validity is read inverted, a clear bit 31 meaning valid, while extId reads bit 29
			// directly.
			validProperty().addListener(new BooleanChangeListener(31, false, hexValue));
			// Keeps the low 29 bits; bytes 80 00 01 81 give 0x80000181, masked to 0x181 (385).
			cobIdProperty().setValue((long) (ByteBuffer.wrap(rawValue).getInt() & 0x1FFFFFFF));
			cobIdProperty().addListener(new CobIdChangeListener(commParWrapperMap.get(1)));
			// RTR bit 30 is decoded only for TX PDOs, again inverted.
			if (isTXPDO.getValue()) {
				rtrAllowedProperty().setValue((rawValue[0] & 0b0100_0000) == 0);
				rtrAllowedProperty().addListener(new BooleanChangeListener(30, false, hexValue));
			}
		}
	}

	/**
	 * Called from the constructor, after COB-ID decoding.
	 */
	protected abstract void bindTransmissionType();

	private void bindInhibitTime() {
		JavaBeanObjectProperty<byte[]> hexValue = commParWrapperMap.get(3);
		inhibitTimerVisible.set(hexValue != null);
		if (hexValue != null) {
			byte[] rawValue = hexValue.get();
			// Masks the signed short to unsigned; bytes FF FE give -2, then 65534.
			inhibitTimeProperty().setValue(ByteBuffer.wrap(rawValue).getShort() & 0xFFFFL);
			inhibitTimeProperty().addListener(new Unsigned16ChangeListener(hexValue));

		}
	}

	private void bindEventTimer() {
		JavaBeanObjectProperty<byte[]> hexValue = commParWrapperMap.get(5);
		eventTimerVisible.set(hexValue != null);
		if (hexValue != null) {
			byte[] rawValue = hexValue.get();
			// Same unsigned 16-bit decoding as the inhibit time, for sub-index 5.
			eventTimerProperty().setValue(ByteBuffer.wrap(rawValue).getShort() & 0xFFFFL);
			eventTimerProperty().addListener(new Unsigned16ChangeListener(hexValue));
		}
	}

	/**
	 * Called last from the constructor; when there is no communication part, syncStartVisible has
	 * already been unbound and set false.
	 */
	protected abstract void bindSyncStartTime();

	public StringProperty pdoNameProperty() {
		return this.pdoName;
	}

	public ObjectProperty<Long> cobIdProperty() {
		return this.cobID;
	}

	public ObjectProperty<Long> eventTimerProperty() {
		return this.eventTimer;
	}

	public ObjectProperty<Long> inhibitTimeProperty() {
		return this.inhibitTime;
	}

	public ObjectProperty<Integer> syncOrderProperty() {
		return this.syncOrder;
	}

	public ObjectProperty<Long> syncStartProperty() {
		return this.syncStart;
	}

	public BooleanProperty isTXPDOProperty() {
		return this.isTXPDO;
	}

	public BooleanProperty validProperty() {
		return this.valid;
	}

	public BooleanProperty extIdProperty() {
		return this.extId;
	}

	public BooleanProperty rtrAllowedProperty() {
		return this.rtrAllowed;
	}

	public BooleanProperty assignToSyncManagerProperty() {
		return this.assignToSyncManager;
	}

	public ObservableList<FXMappingObject> mappedElements() {
		// The count is captured once, so the returned list does not follow later count changes;
		// call again after inserting or removing.
		byte[] limit = mappedCount.getValue();
		return mappedElements.filtered(new Predicate<FXMappingObject>() {
			@Override
			public boolean test(FXMappingObject t) {
				// Positions are compared with the signed count byte; a count of 3 keeps positions
				// up to 3.
				if (t.getPosition() <= limit[0]) {
					return true;
				}
				return false;
			}
		});
	}

	public BooleanProperty cobIdPartsVisibleProperty() {
		return this.cobIdPartsVisible;
	}

	public BooleanProperty pdoTypeVisibleProperty() {
		return this.pdoTypeVisible;
	}

	public BooleanProperty inhibitTimerVisibleProperty() {
		return this.inhibitTimerVisible;
	}

	public BooleanProperty syncStartVisibleProperty() {
		return this.syncStartVisible;
	}

	public BooleanProperty eventTimerVisibleProperty() {
		return this.eventTimerVisible;
	}

	public Integer getPositionIndex() {
		// TX PDOs are offset by 0x1000, so TX PDO number 2 gives 4098 and RX PDO number 2 gives 2.
		Integer result = isTXPDO.getValue() ? 0x1000 : 0;
		result += (Short) pdoIndex.getValue();
		return result;
	}

	/**
	 * Returns the new count, or -1 without writing when it would exceed the available slots; with
	 * count 3 and 8 slots it writes 4 and returns 4.
	 */
	private byte increaseMappedCount() {
		ByteBuffer countBuffer = ByteBuffer.wrap(mappedCount.getValue());
		byte count = (byte) (countBuffer.get() + 1);
		if (count <= mappedElements.size()) {
			countBuffer.rewind().put(count);
			mappedCount.setValue(countBuffer.array());
		} else {
			count = -1;
		}
		return count;
	}

	public boolean insertNewObject(FXMappingObject object) {
		// The 64 total-size limit applies only when the COB-ID part is shown; otherwise only free
		// slots limit inserts.
		boolean isItemToAdd = !cobIdPartsVisible.get()
				|| getMappedElementsSize() + object.getSize() <= 64;
		if (isItemToAdd) {
			// Increase amount of mapped object to be able insert new object
			byte index = increaseMappedCount();
			if (index >= 0) {
				// The new count is one-based, so count 4 fills slot 3. Index 0x6040, sub-index 0
				// and size 16 encode as 60 40 00 10.
				FXMappingObject target = mappedElements.get(index - 1);
				byte[] value = new byte[4];
				value[0] = (byte) ((object.getIndex() & 0xFF00) >> 8); // Top byte of value
				value[1] = (byte) (object.getIndex() & 0xFF);
				value[2] = object.getSubIndex();
				value[3] = object.getSize();
				target.setRawValue(value);
				target.descriptionProperty().setValue(object.descriptionProperty().getValue());
			} else {
				isItemToAdd = false;
			}
		}
		return isItemToAdd;
	}

	private void decreaseMappedCount() {
		ByteBuffer countBuffer = ByteBuffer.wrap(mappedCount.getValue());
		byte count = (byte) (countBuffer.get() - 1);
		// The count never drops below 0.
		if (count >= 0) {
			countBuffer.rewind().put(count);
			mappedCount.setValue(countBuffer.array());
		}
	}

	public void removeObject(FXMappingObject object) {
		// Each later entry is copied one slot down over the removed one, across the whole list,
		// and the count then drops by one, so the last slot's old values fall outside the active
		// range.
		int startIndex = mappedElements.indexOf(object);
		for (int index = startIndex; index < mappedElements.size() - 1; index++) {
			FXMappingObject current = mappedElements.get(index);
			FXMappingObject next = mappedElements.get(index + 1);
			current.setRawValue(next.getRawValue());
			current.descriptionProperty().setValue(next.descriptionProperty().getValue());
		}
		decreaseMappedCount();
	}

	/**
	 * Supplied by subclasses.
	 */
	public abstract Short getMappingIndex();

	public BooleanProperty isMappingEmptyProperty() {
		return isMappingEmpty;
	}

	public boolean hasCommPart() {
		return pdo.hasCommPart();
	}

	public boolean hasMappPart() {
		return pdo.hasMappPart();
	}
}
