/*
 * Marks a node with the success-store or failed-store CSS pseudo class for five seconds; one
 * Timeline per node adds the class at zero seconds and removes it at five, and the play methods
 * choose which.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Used to set css pseudo class on a node for 5 seconds.
 *
 */
public class ButtonAnimation {
    private static final PseudoClass successStore = PseudoClass.getPseudoClass("success-store");
    private static final PseudoClass failedStore = PseudoClass.getPseudoClass("failed-store");

    /**
     * Key frame handlers read isSuccess only when they fire, so each frame uses whatever the flag
     * holds at that moment.
     */
    private Timeline timeline;
    private Node node;
    private boolean isSuccess;

    public ButtonAnimation(Node node) {
        this.node = node;
        timeline = new Timeline(
                new KeyFrame(Duration.seconds(0),
                        event -> node.pseudoClassStateChanged(isSuccess ? successStore : failedStore, true)),
                new KeyFrame(Duration.seconds(5),
                        event -> node.pseudoClassStateChanged(isSuccess ? successStore : failedStore, false)));
    }

    public void playSuccess() {
        // Set before play so the zero-second frame adds the success class.
        isSuccess=true;
        timeline.play();
    }

    public void playFailure() {
        isSuccess=false;
        timeline.play();
    }
}
