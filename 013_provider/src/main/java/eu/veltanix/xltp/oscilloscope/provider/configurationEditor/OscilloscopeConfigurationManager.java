/*
 * Converts oscilloscope setups between a device-side description and the local configuration
 * model, and compares, copies, resets and hashes such model configurations. The device description
 * is an IDigitalScopeRoot holding arm, trigger and channel entries plus acquired sample data.
 * Channels in the model are reached through visitor objects from the visitors service: each lookup
 * gets a fresh visitor, which the root configuration accepts and which is then read for its
 * result. That result is a single channel found by remote index or full name, or the set of
 * channels currently selected for triggering or acquisition. The remote index ties device entries,
 * data channels and model channels together, and a negative value means no channel throughout. The
 * cross-check methods reduce trigger timing, trigger selection and acquisition selection to one
 * matching level each, then combine the three into a single verdict.
 */
package eu.veltanix.xltp.oscilloscope.provider.configurationEditor;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigArm;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigChannel;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfigTrigger;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeConfiguration;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeData;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeDataChannel;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;
import eu.veltanix.xltp.ApplicationXML.IMD5Calculator;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EConfigCrossCheckLevel;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EConfigMatchingLevel;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerPolicy;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerType;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeDAQConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeXMLManager;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeConfigModelChannelNameVisitor;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeConfigModelRemoteIndexVisitor;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeConfigModelSelectedChannelVisitor;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeConfigModelTriggerChannelVisitor;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeXMLVisitorsService;
import eu.veltanix.xltp.Oscilloscope.configuration.IOscilloscopeConfigurationManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.resources.IProject;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component
public class OscilloscopeConfigurationManager implements IOscilloscopeConfigurationManager {

    /** The md 5 calculator service. */
    private IMD5Calculator md5CalculatorService;
    
    /** The oscilloscope XML manager. */
    private IOscilloscopeXMLManager oscilloscopeXMLManager;
    
    /** The oscilloscope visitors service. */
    private IOscilloscopeXMLVisitorsService oscilloscopeVisitorsService;

    
    /**
     * Sets the md 5 calculator service.
     *
     * @param service the new md 5 calculator service
     */
    @Reference
    public synchronized void setMd5CalculatorService(IMD5Calculator service) {
        // Replaces any instance held before; this service is only needed by
        // assignConfigurationHash.
        this.md5CalculatorService = service;
    }
    
    /**
     * Unset md 5 calculator service.
     *
     * @param service the service
     */
    public synchronized void unsetMd5CalculatorService(IMD5Calculator service) {
        // The identity check clears the field only when the service going away is the one
        // currently held, so a late unbind of an older instance cannot wipe a newer one already
        // set.
        if (this.md5CalculatorService == service) {
            this.md5CalculatorService = null;
        }
    }
    
    /**
     * Sets the oscilloscope XML manager.
     *
     * @param service the new oscilloscope XML manager
     */
    @Reference
    public synchronized void setOscilloscopeXMLManager(IOscilloscopeXMLManager service) {
        // The XML manager is used only to create the empty configuration that
        // importRemoteDeviceConfiguration then fills.
        this.oscilloscopeXMLManager = service;
    }
    
    /**
     * Unset oscilloscope XML manager.
     *
     * @param service the service
     */
    public synchronized void unsetOscilloscopeXMLManager(IOscilloscopeXMLManager service) {
        // Same identity rule as unsetMd5CalculatorService: only the instance currently held is
        // cleared.
        if (this.oscilloscopeXMLManager == service) {
            this.oscilloscopeXMLManager = null;
        }
    }

    /**
     * Sets the oscilloscope visitors service.
     *
     * @param service the new oscilloscope visitors service
     */
    @Reference
    public synchronized void setOscilloscopeVisitorsService(IOscilloscopeXMLVisitorsService service) {
        // Every channel lookup and selection query below goes through this service, so almost all
        // public methods depend on it being bound.
        this.oscilloscopeVisitorsService = service;
    }
    
    /**
     * Unset oscilloscope visitors service.
     *
     * @param service the service
     */
    public synchronized void unsetOscilloscopeVisitorsService(IOscilloscopeXMLVisitorsService service) {
        // Same identity rule as the other unset methods.
        if (this.oscilloscopeVisitorsService == service) {
            this.oscilloscopeVisitorsService = null;
        }
    }

    // Methods implementation
    
    public IOscilloscopeSelectableChannel findChannelByRemoteIndex(final IOscilloscopeRootConfiguration dataSource,
        final int remoteIndex) {
        // Null is returned both for a negative index and when no channel in dataSource carries the
        // index.
        IOscilloscopeSelectableChannel result = null;
        // Negative indices are the "no mapping" value produced by findRemoteIndex and are rejected
        // here without walking the configuration.
        if (remoteIndex >= 0) {
            // The visitor holds the searched index; its result is only meaningful after accept has
            // walked the whole configuration.
            IOscilloscopeConfigModelRemoteIndexVisitor visitor = this.oscilloscopeVisitorsService.getRemoteIndexVisitor(remoteIndex);
            dataSource.accept(visitor);
            result = visitor.getVisitResult();
        }
        return result;
    }
    
    public IOscilloscopeSelectableChannel findChannelByName(final IOscilloscopeRootConfiguration dataSource, final String targetChannelName) {
        IOscilloscopeSelectableChannel result = null;
        // Matching follows whatever rule the channel-name visitor applies; the callers in this
        // class pass the channel's full name. Null comes back when nothing matches.
        IOscilloscopeConfigModelChannelNameVisitor visitor = this.oscilloscopeVisitorsService.getChannelNameFinderVisitor(targetChannelName);
        dataSource.accept(visitor);
        result = visitor.getVisitResult();
        return result;
    }

    public IOscilloscopeRootConfiguration importRemoteDeviceConfiguration(IProject project, final IDigitalScopeRoot configRoot) {
        // A new configuration is created for the project in every case; if the device root holds
        // no configuration, that empty configuration is returned with no remote settings applied.
        IOscilloscopeRootConfiguration result = this.oscilloscopeXMLManager.createNewConfiguration(project);
        IDigScopeConfiguration config = configRoot.getConfiguration();
        if (config != null) {
            IDigScopeConfigArm triggerArm = config.getArm();
            List<IDigScopeConfigTrigger> triggers = config.getTriggers();
            List<IDigScopeConfigChannel> channels = config.getChannels();
            // Arm, triggers and channels are each optional and imported independently, so a
            // description carrying only channel entries still marks acquisition channels.
            if (triggerArm != null || triggers != null || channels != null) {
                if (triggerArm != null) {
                    // The arm entry sets the DAQ-wide trigger policy and timing; triggers and
                    // channels that follow only touch individual channels.
                    importArmTrigger(result, triggerArm);
                }
                if (triggers != null) {
                    importConfigTriggers(result, triggers);
                }
                if (channels != null) {
                    // Channels are looked up in the freshly created configuration, so only
                    // channels that configuration already contains can be marked.
                    importConfigChannels(result, channels);
                }
            }
        }
        return result;
    }
    
    public void importAcquiredData(IOscilloscopeRootConfiguration target, final IDigitalScopeRoot configRoot) {
        IDigScopeConfiguration config = configRoot.getConfiguration();
        // A missing configuration or channel list becomes an empty list so the data import still
        // runs; with no channel entries no data channel can be mapped, and only the trigger time
        // gets written.
        List<IDigScopeConfigChannel> channels = config != null ? config.getChannels() : null;
        if (channels == null) {
            channels = Collections.emptyList();
        }
        IDigScopeData data = configRoot.getData();
        // Channels are located in target by remote index, so target must already hold the matching
        // channel setup, for example one built by importRemoteDeviceConfiguration.
        importAcquisitionData(target, channels, data);
    }
    
    
    private void importArmTrigger(final IOscilloscopeRootConfiguration target, final IDigScopeConfigArm triggerArm) {
        IOscilloscopeDAQConfiguration config = target.getDaqConfiguration();
        // The device's filler value is mapped to a policy through the enum's own lookup; capture
        // and pre-trigger times are copied unchanged.
        config.setTriggerPolicy(EOscilloscopeTriggerPolicy.getTriggerPolicyByFillerValue(triggerArm.getFiller()));
        config.setCaptureTime(triggerArm.getCapturetime());
        config.setPreTriggerTime(triggerArm.getPretriggertime());
    }
    
    private void importConfigTriggers(IOscilloscopeRootConfiguration target, final List<IDigScopeConfigTrigger> triggers) {
        for (IDigScopeConfigTrigger item : triggers) {
            // Device trigger entries name their channel by remote index; entries whose index is
            // negative or absent from target are skipped without error.
            IOscilloscopeSelectableChannel channel = findChannelByRemoteIndex(target, item.getRemoteIndex());
            if (channel != null) {
                channel.setTriggerSelected(true);
                channel.setTriggerType(EOscilloscopeTriggerType.getTriggerByValue(item.getType()));
                // Only a "hex" threshold is decoded, two hex digits per byte, so "0A1F" becomes a
                // two-byte array; text of odd length or with non-hex characters makes
                // parseHexBinary throw IllegalArgumentException, ending the import. For any other
                // format the channel is still marked as trigger with its type, but its threshold
                // stays as it was.
                if(item.getThreshold().getFormat().equals("hex")){
                    byte[] thresholdValueBA = DatatypeConverter.parseHexBinary(item.getThreshold().getValue());
                    channel.setTriggerThreshold(thresholdValueBA);
                }
            }
        }
    }

    private void importConfigChannels(IOscilloscopeRootConfiguration target, final List<IDigScopeConfigChannel> channels) {
        for (IDigScopeConfigChannel item : channels) {
            // Same lookup rule as for triggers: device channel entries without a model channel are
            // ignored.
            IOscilloscopeSelectableChannel channel = findChannelByRemoteIndex(target, item.getRemoteIndex());
            if (channel != null) {
                channel.setAcquisitionSelected(true);
                // Marking a channel for acquisition also takes over the device's sample time for
                // it.
                channel.setSamplingTime(item.getSampleTime().getTime());
            }
        }
    }

    private void importAcquisitionData(final IOscilloscopeRootConfiguration target, final List<IDigScopeConfigChannel> channels,
        final IDigScopeData data) {
        IOscilloscopeDAQConfiguration config = target.getDaqConfiguration();
        // NaN rather than 0 keeps "no trigger entry in the data" distinct from a trigger at time
        // zero.
        config.setTriggerTime(data.getTrigger() != null ? data.getTrigger().getTime() : Float.NaN);
        int daqIndex;
        int remoteIndex;
        // Two-step mapping: a data channel carries a DAQ index (getIdx), a config channel maps
        // that DAQ index (getIndex) to a remote index, and the remote index finds the model
        // channel. For example, a data channel with idx 2 and a config channel with index 2 and
        // remoteIndex 7 send their samples to the model channel whose remote index is 7.
        for (IDigScopeDataChannel item : data.getChannels()) {
            daqIndex = item.getIdx();
            remoteIndex = findRemoteIndex(channels, daqIndex);
            // Data channels with no config entry yield -1 and are dropped.
            if (remoteIndex >= 0) {
                IOscilloscopeSelectableChannel channel = findChannelByRemoteIndex(target, remoteIndex);
                if (channel != null) {
                    // Each channel receives the data-wide sample format together with its own
                    // samples.
                    channel.addAcquisitionSamples(data.getFormat(), item.getSamples());
                }
            }
        }
    }
    
    private int findRemoteIndex(final List<IDigScopeConfigChannel> channels, int daqIndex) {
        // -1 is returned when no config channel has daqIndex, the same sentinel
        // findChannelByRemoteIndex rejects.
        int remoteIndex = -1;
        for (IDigScopeConfigChannel item : channels) {
            // The first entry with the DAQ index wins; later entries with the same index are
            // ignored.
            if (item.getIndex() == daqIndex) {
                remoteIndex = item.getRemoteIndex();
                break;
            }
        }
        return remoteIndex;
    }
    
    public EConfigCrossCheckLevel crossCheckConfigurations(IOscilloscopeRootConfiguration local, IOscilloscopeRootConfiguration remote) {
        EConfigCrossCheckLevel result = null;
        // All three aspect checks run on every call, with no short-circuit after an early
        // mismatch.
        EConfigMatchingLevel triggerSetupMatch = crossCheckTriggerSetup(local, remote);
        EConfigMatchingLevel triggerConfigMatch = crossCheckTriggerSelection(local, remote);
        EConfigMatchingLevel selectionConfigMatch = crossCheckChannelSelection(local, remote);
        // The verdict is BOTH_EMPTY only when all three aspects are empty on both sides.
        // CONFIG_MATCH needs every aspect to be FULL_MATCH or BOTH_EMPTY with at least one
        // FULL_MATCH; OVERRIDE_LOCAL and OVERRIDE_REMOTE follow the same pattern with LOCAL_EMPTY
        // or REMOTE_EMPTY. Anything else is MISMATCH, including any specific mismatch level and
        // any mix: setup FULL_MATCH, trigger selection LOCAL_EMPTY and channel selection
        // FULL_MATCH give MISMATCH.
        if ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY) && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
            && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)) {
            // BOTH EMPTY
            result = EConfigCrossCheckLevel.BOTH_EMPTY;
        } else if (((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_FULL_MATCH)
            && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_FULL_MATCH) && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_FULL_MATCH))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_FULL_MATCH)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_FULL_MATCH))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_FULL_MATCH)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_FULL_MATCH))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_FULL_MATCH)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_FULL_MATCH)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_FULL_MATCH))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_FULL_MATCH)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_FULL_MATCH)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY))) {
            // CONFIG MATCH
            result = EConfigCrossCheckLevel.CONFIG_MATCH;
        } else if (((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_LOCAL_EMPTY)
            && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_LOCAL_EMPTY) && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_LOCAL_EMPTY))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_LOCAL_EMPTY)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_LOCAL_EMPTY))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_LOCAL_EMPTY)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_LOCAL_EMPTY))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_LOCAL_EMPTY)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_LOCAL_EMPTY)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_LOCAL_EMPTY))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_LOCAL_EMPTY)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_LOCAL_EMPTY)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY))) {
            // OVERRIDE LOCAL
            result = EConfigCrossCheckLevel.OVERRIDE_LOCAL;
        } else if (((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_REMOTE_EMPTY)
            && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_REMOTE_EMPTY) && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_REMOTE_EMPTY))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_REMOTE_EMPTY)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_REMOTE_EMPTY))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_REMOTE_EMPTY)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_REMOTE_EMPTY))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_REMOTE_EMPTY)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_REMOTE_EMPTY)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_REMOTE_EMPTY))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_REMOTE_EMPTY)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY))
            || ((triggerSetupMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY)
                && (triggerConfigMatch == EConfigMatchingLevel.CROSSCHECK_REMOTE_EMPTY)
                && (selectionConfigMatch == EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY))) {
            // OVERRIDE REMOTE
            result = EConfigCrossCheckLevel.OVERRIDE_REMOTE;
        } else {
            // MISMATCH
            result = EConfigCrossCheckLevel.MISMATCH;
        }
        return result;
    }
    
    
    private EConfigMatchingLevel crossCheckTriggerSetup(IOscilloscopeRootConfiguration local, IOscilloscopeRootConfiguration remote) {
        // The initial value is always overwritten, since the four branches below cover every pair
        // of emptiness results.
        EConfigMatchingLevel result = EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY;
        EConfigMatchingLevel localEmpty = checkEmptyTriggerSetup(local);
        EConfigMatchingLevel remoteEmpty = checkEmptyTriggerSetup(remote);
        // Emptiness is judged by the two times only (see checkEmptyTriggerSetup), so a setup
        // carrying just a trigger policy still counts as empty.
        if ((localEmpty == EConfigMatchingLevel.SINGLE_EMPTY) && (remoteEmpty == EConfigMatchingLevel.SINGLE_EMPTY)) {
            result = EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY;
        } else if ((localEmpty == EConfigMatchingLevel.SINGLE_EMPTY) && (remoteEmpty != EConfigMatchingLevel.SINGLE_EMPTY)) {
            result = EConfigMatchingLevel.CROSSCHECK_LOCAL_EMPTY;
        } else if ((localEmpty != EConfigMatchingLevel.SINGLE_EMPTY) && (remoteEmpty == EConfigMatchingLevel.SINGLE_EMPTY)) {
            result = EConfigMatchingLevel.CROSSCHECK_REMOTE_EMPTY;
        } else if ((localEmpty != EConfigMatchingLevel.SINGLE_EMPTY) && (remoteEmpty != EConfigMatchingLevel.SINGLE_EMPTY)) {
            // A true result means the setups differ, which maps to CROSSCHECK_MISMATCH.
            if (compareTriggerSetup(local, remote)) {
                result = EConfigMatchingLevel.CROSSCHECK_MISMATCH;
            } else {
                result = EConfigMatchingLevel.CROSSCHECK_FULL_MATCH;
            }
        }
        return result;
    }
    
    
    // Returns true when the two trigger setups differ.
    private boolean compareTriggerSetup(final IOscilloscopeRootConfiguration local, final IOscilloscopeRootConfiguration remote) {
        IOscilloscopeDAQConfiguration localConfig = local.getDaqConfiguration();
        IOscilloscopeDAQConfiguration remoteConfig = remote.getDaqConfiguration();
        // Capture times may differ by up to the local base sample size: local 10.0, remote 10.4
        // and base 0.5 give 0.4, which is not above 0.5, so no difference; a remote 10.6 would
        // count as one.
        boolean result = Math.abs(localConfig.getCaptureTime() - remoteConfig.getCaptureTime()) > localConfig.getBaseSampleSize();
        // Pre-trigger times get no tolerance and are compared exactly as floats.
        result |= localConfig.getPreTriggerTime() != remoteConfig.getPreTriggerTime();
        // A remote ALWAYS policy is accepted against any local policy; any other remote policy
        // must equal the local one.
        result |= (remoteConfig.getTriggerPolicy() != EOscilloscopeTriggerPolicy.ALWAYS) && (localConfig.getTriggerPolicy() != remoteConfig.getTriggerPolicy());
        return result;
    }
    
    private EConfigMatchingLevel checkEmptyTriggerSetup(final IOscilloscopeRootConfiguration config) {
        IOscilloscopeDAQConfiguration daqConfig = config.getDaqConfiguration();
        // A configuration without a DAQ part counts as empty.
        EConfigMatchingLevel result = EConfigMatchingLevel.SINGLE_EMPTY;
        if (daqConfig != null) {
            // Either nonzero time makes the setup initialized, and the policy is ignored; after
            // resetConfiguration both times are 0, so a reset configuration reads as empty here.
            if ((daqConfig.getCaptureTime() != 0.0f) || (daqConfig.getPreTriggerTime() != 0.0f)) {
                result = EConfigMatchingLevel.SINGLE_INITIALIZED;
            }
        }
        return result;
    }

    private EConfigMatchingLevel crossCheckTriggerSelection(IOscilloscopeRootConfiguration local, IOscilloscopeRootConfiguration remote) {
        // Overwritten by one of the four exhaustive branches below.
        EConfigMatchingLevel result = EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY;
        IOscilloscopeSelectableChannel[] localTriggers = getTriggerSelection(local);
        IOscilloscopeSelectableChannel[] remoteTriggers = getTriggerSelection(remote);
        // A side counts as empty when none of its channels is trigger-selected.
        if ((localTriggers.length == 0) && (remoteTriggers.length == 0)) {
            result = EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY;
        } else if ((localTriggers.length != 0) && (remoteTriggers.length == 0)) {
            result = EConfigMatchingLevel.CROSSCHECK_REMOTE_EMPTY;
        } else if ((localTriggers.length == 0) && (remoteTriggers.length != 0)) {
            result = EConfigMatchingLevel.CROSSCHECK_LOCAL_EMPTY;
        } else if ((localTriggers.length != 0) && (remoteTriggers.length != 0)) {
            // Different counts end in TRIGGER_LENGTHS_MISMATCH, which crossCheckConfigurations
            // turns into MISMATCH; equal counts go to the per-channel check.
            if (localTriggers.length != remoteTriggers.length) {
                result = EConfigMatchingLevel.TRIGGER_LENGTHS_MISMATCH;
            } else {
                result = validateTriggerLists(localTriggers, remoteTriggers);
            }
        }
        return result;
    }
    
    
    private EConfigMatchingLevel validateTriggerLists(IOscilloscopeSelectableChannel[] localTriggers, IOscilloscopeSelectableChannel[] remoteTriggers) {
        // The FULL_MATCH start value is only returned unchanged for empty arrays, which the caller
        // never passes.
        EConfigMatchingLevel result = EConfigMatchingLevel.CROSSCHECK_FULL_MATCH;
        IOscilloscopeSelectableChannel currentLocal;
        IOscilloscopeSelectableChannel currentRemote;
        
        // The arrays come from sets, so their order carries no meaning; each local trigger is
        // therefore searched across the whole remote array.
        for (int index = 0; index < localTriggers.length; index++) {
            currentLocal = localTriggers[index];
            for (int indexRemote = 0; indexRemote < remoteTriggers.length; indexRemote++) {
                currentRemote = remoteTriggers[indexRemote];
                // compareTriggers gives REMOTE_INDEX_MISMATCH for a different index, so the search
                // moves on; it stops at the first remote with the same index, whether or not the
                // thresholds match.
                result = compareTriggers(currentLocal, currentRemote);
                if (result != EConfigMatchingLevel.REMOTE_INDEX_MISMATCH) {
                    break;
                }
            }
            // Any outcome other than FULL_MATCH ends the check. For local indices {3, 5} against
            // remote {5, 4}, index 3 finds no partner and REMOTE_INDEX_MISMATCH is returned.
            if (result != EConfigMatchingLevel.CROSSCHECK_FULL_MATCH) {
                return result;
            }
        }
        return result;
    }
    
    private EConfigMatchingLevel crossCheckChannelSelection(IOscilloscopeRootConfiguration local, IOscilloscopeRootConfiguration remote) {
        // Overwritten by one of the four exhaustive branches below.
        EConfigMatchingLevel result = EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY;
        IOscilloscopeSelectableChannel[] localAcquisition = getAcquisitionSelection(local);
        IOscilloscopeSelectableChannel[] remoteAcquisition = getAcquisitionSelection(remote);
        // A side counts as empty when none of its channels is selected for acquisition.
        if ((localAcquisition.length == 0) && (remoteAcquisition.length == 0)) {
            result = EConfigMatchingLevel.CROSSCHECK_BOTH_EMPTY;
        } else if ((localAcquisition.length != 0) && (remoteAcquisition.length == 0)) {
            result = EConfigMatchingLevel.CROSSCHECK_REMOTE_EMPTY;
        } else if ((localAcquisition.length == 0) && (remoteAcquisition.length != 0)) {
            result = EConfigMatchingLevel.CROSSCHECK_LOCAL_EMPTY;
        } else if ((localAcquisition.length != 0) && (remoteAcquisition.length != 0)) {
            if (localAcquisition.length != remoteAcquisition.length) {
                // Different counts end in SELECTION_LENGTHS_MISMATCH, which
                // crossCheckConfigurations turns into MISMATCH.
                result = EConfigMatchingLevel.SELECTION_LENGTHS_MISMATCH;
            } else {
                result = validateSelectionLists(localAcquisition, remoteAcquisition);
            }
        }
        return result;
    }
    
    private EConfigMatchingLevel validateSelectionLists(IOscilloscopeSelectableChannel[] localAcquisition, IOscilloscopeSelectableChannel[] remoteAcquisition) {
        EConfigMatchingLevel result = EConfigMatchingLevel.CROSSCHECK_FULL_MATCH;
        IOscilloscopeSelectableChannel currentLocal;
        IOscilloscopeSelectableChannel currentRemote;
        
        for (int index = 0; index < localAcquisition.length; index++) {
            currentLocal = localAcquisition[index];
            // Same search as validateTriggerLists: the remote array is scanned for the local
            // channel's remote index.
            for (int indexRemote = 0; indexRemote < remoteAcquisition.length; indexRemote++) {
                currentRemote = remoteAcquisition[indexRemote];
                // compareSelection also returns REMOTE_INDEX_MISMATCH for a different index, which
                // keeps the inner search going.
                result = compareSelection(currentLocal, currentRemote);
                if (result != EConfigMatchingLevel.REMOTE_INDEX_MISMATCH) {
                    break;
                }
            }
            // Stops at the first local channel that lacks a partner or whose sampling time does
            // not match.
            if (result != EConfigMatchingLevel.CROSSCHECK_FULL_MATCH) {
                return result;
            }
        }
        return result;
    }

    public IOscilloscopeSelectableChannel[] getTriggerSelection(final IOscilloscopeRootConfiguration configRoot) {
        // A fresh visitor collects the trigger-selected channels into a set.
        IOscilloscopeConfigModelTriggerChannelVisitor visitor = this.oscilloscopeVisitorsService.getTriggerSelectedVisitor();
        configRoot.accept(visitor);
        Set<IOscilloscopeSelectableChannel> triggers = visitor.getVisitResult();
        // The array is sized to the set, so its length equals the number of selected channels,
        // which the emptiness checks above rely on.
        return triggers.toArray(new IOscilloscopeSelectableChannel[triggers.size()]);
    }
    
    @Override
    public IOscilloscopeSelectableChannel[] getAcquisitionSelection(IOscilloscopeRootConfiguration configRoot) {
        // Same pattern as getTriggerSelection, collecting acquisition-selected channels instead.
        IOscilloscopeConfigModelSelectedChannelVisitor visitor = this.oscilloscopeVisitorsService.getAcquisitionSelectedVisitor();
        configRoot.accept(visitor);
        Set<IOscilloscopeSelectableChannel> selection = visitor.getVisitResult();
        return selection.toArray(new IOscilloscopeSelectableChannel[selection.size()]);
    }

    public void importConfiguration(final IOscilloscopeRootConfiguration sourceConfig, IOscilloscopeRootConfiguration targetConfig) {
        // The reset runs first so that target channels selected before, but not in the source, end
        // up cleared; the setup steps only set channels that the source selects.
        resetConfiguration(targetConfig);
        setupTriggers(sourceConfig, targetConfig);
        setupChannels(sourceConfig, targetConfig);
        // Identifiers come last and are copied verbatim, so target carries the source's stored
        // hash rather than one recomputed by assignConfigurationHash.
        setupIdentifiers(sourceConfig, targetConfig);
    }

    
    private void setupIdentifiers(final IOscilloscopeRootConfiguration sourceConfig, final IOscilloscopeRootConfiguration targetConfig) {
        IOscilloscopeModelIdentifier sourceIdentifier = sourceConfig.getModelIdentifier();
        IOscilloscopeModelIdentifier targetIdentifier = targetConfig.getModelIdentifier();
        targetIdentifier.setConfigurationName(sourceIdentifier.getConfigurationName());
        targetIdentifier.setConfigurationHash(sourceIdentifier.getConfigurationHash());
        targetIdentifier.setConfigSaveTime(sourceIdentifier.getConfigSaveTime());
        targetIdentifier.setFileName(sourceIdentifier.getFileName());
    }

    /**
     * Setup triggers.
     *
     * @param sourceConfig the source config
     * @param targetConfig the target config
     */
    private void setupTriggers(final IOscilloscopeRootConfiguration sourceConfig, final IOscilloscopeRootConfiguration targetConfig) {
        IOscilloscopeDAQConfiguration sourceDaqConfig = sourceConfig.getDaqConfiguration();
        IOscilloscopeDAQConfiguration targetDaqConfig = targetConfig.getDaqConfiguration();
        // Policy and times are copied even when the source setup is empty.
        targetDaqConfig.setTriggerPolicy(sourceDaqConfig.getTriggerPolicy());
        targetDaqConfig.setCaptureTime(sourceDaqConfig.getCaptureTime());
        targetDaqConfig.setPreTriggerTime(sourceDaqConfig.getPreTriggerTime());
        
        IOscilloscopeSelectableChannel modelChannel;
        for (IOscilloscopeSelectableChannel item : getTriggerSelection(sourceConfig)) {
            // Channels are matched across the two configurations by full name; a target channel is
            // skipped when it is absent or has a negative remote index.
            modelChannel = findChannelByName(targetConfig, item.getChannelFullName());
            if ((modelChannel != null) && (modelChannel.getRemoteIndex() >= 0)) {
                modelChannel.setTriggerType(item.getTriggerType());
                // Type and threshold are set before the selection flag.
                modelChannel.setTriggerThreshold(item.getTriggerThreshold());
                modelChannel.setTriggerSelected(item.getTriggerSelected());
            }
        }
    }

    /**
     * Setup channels.
     *
     * @param sourceConfig the source config
     * @param targetConfig the target config
     */
    private void setupChannels(final IOscilloscopeRootConfiguration sourceConfig, final IOscilloscopeRootConfiguration targetConfig) {
        IOscilloscopeSelectableChannel modelChannel;
        for (IOscilloscopeSelectableChannel item : getAcquisitionSelection(sourceConfig)) {
            // Same name-based matching and skip rule as for triggers.
            modelChannel = findChannelByName(targetConfig, item.getChannelFullName());
            if ((modelChannel != null) && (modelChannel.getRemoteIndex() >= 0)) {
                modelChannel.setSamplingTime(item.getSamplingTime());
                modelChannel.setAcquisitionSelected(item.getAcquisitionSelected());
            }
        }
    }

    public void resetConfiguration(final IOscilloscopeRootConfiguration config) {
        IOscilloscopeDAQConfiguration daqConfig = config.getDaqConfiguration();
        // ALWAYS plus zero times is the state checkEmptyTriggerSetup reports as empty.
        daqConfig.setTriggerPolicy(EOscilloscopeTriggerPolicy.ALWAYS);
        daqConfig.setCaptureTime(0.0f);
        daqConfig.setPreTriggerTime(0.0f);
        // Only the selection flags of currently selected channels change; thresholds, trigger
        // types and sampling times are kept.
        for (IOscilloscopeSelectableChannel channel : getTriggerSelection(config)) {
            channel.setTriggerSelected(false);
        }
        for (IOscilloscopeSelectableChannel channel : getAcquisitionSelection(config)) {
            channel.setAcquisitionSelected(false);
        }
    }
    
    /**
     * Compare triggers.
     *
     * @param firstTrigger the first trigger
     * @param secondTrigger the second trigger
     * @return the e config matching level
     */
    private EConfigMatchingLevel compareTriggers(IOscilloscopeSelectableChannel firstTrigger, IOscilloscopeSelectableChannel secondTrigger) {
        // The default value is what is returned when the remote indices agree but the thresholds
        // differ.
        EConfigMatchingLevel result = EConfigMatchingLevel.TRIGGER_THRESHOLD_MISMATCH;
        if (firstTrigger.getRemoteIndex() == secondTrigger.getRemoteIndex()) {
            // Arrays.equals compares contents element by element; two null arrays are equal, and
            // null against non-null is not.
            if (Arrays.equals(firstTrigger.getTriggerThresholdValue(), secondTrigger.getTriggerThresholdValue())) {
                result = EConfigMatchingLevel.CROSSCHECK_FULL_MATCH;
            }
        } else {
            // This level tells validateTriggerLists to keep searching rather than to fail.
            result = EConfigMatchingLevel.REMOTE_INDEX_MISMATCH;
        }
        return result;
    }
    
    /**
     * Compare selection.
     *
     * @param currentLocal the current local
     * @param currentRemote the current remote
     * @return the e config matching level
     */
    private EConfigMatchingLevel compareSelection(IOscilloscopeSelectableChannel currentLocal, IOscilloscopeSelectableChannel currentRemote) {
        // The default value is what is returned when the indices agree but neither sampling-time
        // rule matches.
        EConfigMatchingLevel result = EConfigMatchingLevel.SELECTION_SAMPLING_TIME_MISMATCH;
        if (currentLocal.getRemoteIndex() == currentRemote.getRemoteIndex()) {
            if (currentLocal.getSamplingTime() == currentRemote.getSamplingTime()) {
                result = EConfigMatchingLevel.CROSSCHECK_FULL_MATCH;
            } else if (currentLocal.getMaxSamplingTime() == currentRemote.getSamplingTime()) {
                result = EConfigMatchingLevel.CROSSCHECK_FULL_MATCH;
            }
        } else {
            // Lets validateSelectionLists continue to the next remote channel.
            result = EConfigMatchingLevel.REMOTE_INDEX_MISMATCH;
        }
        return result;
    }

    public void assignConfigurationHash(final IOscilloscopeRootConfiguration config) {
        IOscilloscopeModelIdentifier identifier = config.getModelIdentifier();
        IOscilloscopeDAQConfiguration daqConfig = config.getDaqConfiguration();

        // The text is concatenated without separators in a fixed order: parameter table
        // identifier, policy label, pre-trigger time, capture time, triggers, then acquisition
        // channels. A missing identifier or policy adds nothing.
        String plainText = "";
        plainText += identifier.getParamTableIdentifier() != null ? identifier.getParamTableIdentifier() : "";
        
        plainText += daqConfig.getTriggerPolicy() != null ? daqConfig.getTriggerPolicy().getLabel() : "";
        // Float.toString output is appended directly, so pre-trigger 0.5 and capture 2.0 add
        // "0.52.0".
        plainText += Float.toString(daqConfig.getPreTriggerTime());
        plainText += Float.toString(daqConfig.getCaptureTime());
        
        // The loop follows the order in which the visitor's set yields channels, so the text
        // depends on that order.
        IOscilloscopeSelectableChannel[] triggers = getTriggerSelection(config);
        if (triggers != null) {
            for (IOscilloscopeSelectableChannel item : triggers) {
                // Each trigger adds its short channel name, its threshold as Arrays.toString text
                // such as "[10, -1]", and the enum name of its type.
                plainText += item.getChannelName() + Arrays.toString(item.getTriggerThresholdValue()) + item.getTriggerType().name();
            }
        }
        
        IOscilloscopeSelectableChannel[] selected = getAcquisitionSelection(config);
        if (selected != null) {
            for (IOscilloscopeSelectableChannel item : selected) {
                // Each acquisition channel adds its name and the string form of its sampling time.
                plainText += item.getChannelName() + item.getSamplingTime();
            }
        }
        
        // The MD5 of the text replaces any hash stored before; setupIdentifiers later copies this
        // stored value between configurations.
        identifier.setConfigurationHash(this.md5CalculatorService.computeMd5(plainText));
    }

}
