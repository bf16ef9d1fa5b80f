package eu.veltanix.xltp.Oscilloscope.configuration;

/**
 * Management interface for the waveform editor (ui component).
 */
public interface IWaveformEditorManager {
}
