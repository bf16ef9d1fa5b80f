/*
 * Holds a set of channel names as serializable clipboard content, identified by a JavaFX
 * DataFormat key for clipboard transfer.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javafx.scene.input.DataFormat;

public class FXDisplayStackClipboardContent implements Serializable {

    public final static DataFormat waveformsFormat = new DataFormat(new String[]{"fxStackableDisplay"});

    private static final long serialVersionUID = -1232406911170776471L;

    /**
     * A set, so adding a name twice keeps one entry and size counts distinct names.
     */
    private Set<String> dataContent = new HashSet<String>();

    public void add(String channelName) {
        dataContent.add(channelName);
    }

    public void remove(String channelName) {
        dataContent.remove(channelName);
    }

    public int size() {
        return dataContent.size();
    }

    /**
     * Serializes only the name set; readObject must read it back as the same single object.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(dataContent);
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        dataContent = (Set<String>) in.readObject();
    }

    /**
     * Returns the live set, so changes made by callers alter this content.
     */
    public Set<String> getContent() {
        return dataContent;
    }

    public void clear() {
        dataContent.clear();
    }
}
