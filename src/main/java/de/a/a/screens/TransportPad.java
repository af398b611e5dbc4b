/*
 * Lays out a ScaledPanel with a volume slider, a progress bar and two labels in one of two
 * arrangements chosen by the panel's aspect ratio. handleScaledGesture turns gesture events into
 * text commands that start with prefix and sends them through
 * RemoteMidlet.connection.sendEncrypted. layout recomputes the volume and seek scales from the
 * slider height and the bar width, so a drag across the whole control maps to 25500 volume units
 * or 100000 seek units. collectTargets offers only the pane as a touch target.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import java.util.Vector;

/**
 * Touch pad which turns gestures into transport and volume commands.
 */
public class TransportPad extends MenuPanel implements EventHandler {
    private static final int FLAGS = BaseComponent.FLAG_BIT_6 | BaseComponent.FLAG_BIT_7
            | BaseComponent.FLAG_BIT_9 | BaseComponent.FLAG_BIT_2
            | BaseComponent.FLAG_BIT_3;

    private static Logger log = LoggerFactory.getLogger(TransportPad.class);

    /**
     * Starting value until layout runs: 25500 spread over the short side, e.g. about 70.8 per
     * pixel at 360 px.
     */
    float volumeScale = 25500f / MainScreen.shortSide;

    /**
     * Seek units per pixel of the progress bar width.
     */
    float seekScale = 100000f / MainScreen.scale(360);

    RemoteMidlet host;

    BaseTab source;

    /**
     * Command prefix.
     */
    String prefix;

    /**
     * Content pane.
     */
    ScaledPanel pane;

    MessageLabel volumeBar;

    TimeLabel seekBar;

    VolumeSlider playButton;

    ProgressBar jogWheel;

    public TransportPad(RemoteMidlet host, String prefix, BaseTab source) {

        super(source);

        setTitle("Pad");

        this.host = host;

        this.source = source;

        this.prefix = prefix;

        setFlag(1, false);

        // Key of the help page for this screen.
        this.helpPage = "help_application_pad";

        // setup pane
        pane = new ScaledPanel(this, this);

        pane.setVisible(true);

        addChild(pane);

        volumeBar = new MessageLabel(this, 2);
        volumeBar.setEndColor(Theme.selectedEdge);
        volumeBar.setStartColor(Theme.selected);
        volumeBar.animated = true;
        volumeBar.setVisible(true);

        addChild(volumeBar);

        seekBar = new TimeLabel(this);
        seekBar.setEndColor(Theme.selectedEdge);
        seekBar.setFont(MainScreen.fontSmall);
        seekBar.setVisible(true);

        addChild(seekBar);

        playButton = new VolumeSlider(this, source, true);

        playButton.setVisible(true);

        addChild(playButton);

        jogWheel = new ProgressBar(this);

        jogWheel.setVisible(true);

        addChild(jogWheel);
    }

    @Override
    public final void layout() {

        // For a tall, narrow panel, the slider fills the left edge at full height, and the bar and
        // the two labels stack to its right. Otherwise everything stacks vertically with the
        // slider at the bottom. For example, a 720 px short side gives a 36 px margin, or 21 px
        // when the screen's aspect ratio is below 1.5.
        if (aspectRatio < 0.8f) {

            int margin = (int) (MainScreen.shortSide * 0.05);

            if (MainScreen.aspectRatio < 1.5f) {

                margin = (int) (MainScreen.shortSide * 0.03);
            }

            pane.setBounds(posX, posY, width, height);

            playButton.setPosition(pane.posX + margin, pane.posY + margin);

            // The slider is 70/360 of the short side wide, e.g. 140 px on a 720 px short side.
            playButton.setSize((MainScreen.shortSide * 70) / 360, pane.height - margin * 2);

            // A full-height drag maps to 25500; e.g. a 500 px slider gives 51 per pixel.
            volumeScale = 25500f / (float) playButton.getHeight();

            jogWheel.setSize(pane.width - playButton.width - margin * 3, (MainScreen.shortSide * 10) / 360);
            jogWheel.setPosition(playButton.posX + playButton.width + margin, pane.posY + margin);

            // The full bar width maps to 100000; e.g. a 400 px bar gives 250 per pixel.
            seekScale = 100000f / (float) jogWheel.getWidth();

            volumeBar.setSize(jogWheel.width, volumeBar.getHeight(jogWheel.width));
            seekBar.setSize(jogWheel.width, seekBar.computeHeight(1));

            volumeBar.setPosition(jogWheel.posX, jogWheel.posY + jogWheel.height + margin);
            seekBar.setPosition(volumeBar.posX, volumeBar.posY + volumeBar.height + margin);

        } else {

            // Here the margins derive from the panel width rather than the screen's short side.
            int margin = (int) (width * 0.05);

            if (MainScreen.aspectRatio < 1.5f) {
                margin = (int) (width * 0.03);
            }

            pane.setBounds(posX, posY, width, height);

            volumeBar.setSize(pane.width - margin * 2, volumeBar.getHeight(pane.width - margin * 2));

            seekBar.setSize(pane.width - margin * 2, seekBar.computeHeight(1));

            volumeBar.setPosition(pane.posX + margin, pane.posY + margin);

            seekBar.setPosition(volumeBar.posX, volumeBar.posY + volumeBar.height + margin);

            jogWheel.setBounds(pane.posX + margin, seekBar.posY + seekBar.height + margin, width - margin * 2,
                    MainScreen.scale(10));

            seekScale = 100000f / (float) jogWheel.getWidth();

            playButton.setPosition(pane.posX + margin, jogWheel.posY + jogWheel.height + margin);

            // The slider height fills what remains below the bar down to the bottom margin.
            playButton.setSize((width * 70) / 360, pane.posY + pane.height - playButton.posY - margin);

            volumeScale = 25500f / (float) playButton.getHeight();
        }
    }

    @Override
    public final void handleScaledGesture(GestureEvent event) {

        String command = null;

        if (event.type == 18) {

            command = prefix + ".Next";

            RemoteMidlet.sleepFor(1);

        } else if (event.type == 16) {

            command = prefix + ".Prev";

            RemoteMidlet.sleepFor(1);

        } else if (event.type == 13) {

            // vertical movement changes the volume
            int delta = (int) (event.endY * volumeScale);

            // For example, endY -4 with scale 51 gives -204, which is sent as IT.VolUp=204; a
            // positive delta sends VolDown.
            if (delta < 0) {

                command = prefix + ".VolUp=" + -delta;

            } else {

                command = prefix + ".VolDown=" + delta;
            }

        } else if (event.type == 10) {

            // horizontal movement seeks
            int delta = (int) ((float) event.endX * seekScale);

            // The cast truncates toward zero, so a tiny movement sends Forward=0; e.g. endX 3 at
            // scale 250 sends IT.Forward=750.
            if (delta < 0) {

                command = prefix + ".Rewind=" + -delta;

            } else {

                command = prefix + ".Forward=" + delta;
            }

        } else if (event.type == 1) {

            command = prefix + ".PlayPause";

            RemoteMidlet.sleepFor(1);

        } else if (event.type == 2) {

            command = prefix + ".PlayStop";

            RemoteMidlet.sleepFor(1);
        }

        // Event types not handled above send nothing.
        if (command != null) {

            RemoteMidlet.connection.sendEncrypted(command);
        }
    }

    @Override
    public final void collectTargets(Vector cycle, int absX, int absY) {
        // The bounds test is inclusive on all four edges, and only the pane is offered as a
        // target, never the other children.
        if ((absX >= posX) && (absY >= posY) && (absX <= posX + width) && (absY <= posY + height)) {

            if (pane.containsPoint(absX, absY)) {
                cycle.addElement(pane);
            }
        }
    }

    @Override
    public final int getEventMask() {
        return FLAGS;
    }

    /**
     * @return the volume bar
     */
    public final MessageLabel getVolumeBar() {
        return volumeBar;
    }

    /**
     * @return the seek bar
     */
    public final TimeLabel getSeekBar() {
        return seekBar;
    }

    /**
     * @return the progress bar used to seek.
     */
    public final ProgressBar getJogWheel() {
        return jogWheel;
    }

    /**
     * @return the volume slider.
     */
    public final VolumeSlider getPlayButton() {
        return playButton;
    }
}
