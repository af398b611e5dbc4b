/*
 * Provides a touch pad for the home-cinema tab. A full-size ScaledPanel receives gestures, with a
 * message label near the top and a volume slider along the bottom. handleScaledGesture turns each
 * gesture into at most one "HC." command string and sends it with ConnectionManager.sendEncrypted.
 * Drags are not sent directly: their scaled distance is added to per-direction accumulators, and a
 * command fires once an accumulator reaches its step. Hiding or showing the pad clears the
 * accumulators.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import de.valleria.ConnectionManager;
import java.util.Vector;

public class HomeCinemaPad
   extends MenuPanel implements EventHandler
{

    RemoteMidlet                app;
    HomeCinemaPage              page;
    ScaledPanel                 surface;
    MessageLabel                textPad;
    VolumeSlider                bottomBar;
    /**
     * Reported by getEventMask. With the current bit values it equals
     * 0x2|0x4|0x8|0x10|0x20|0x40|0x100 = 0x17E.
     */
    private static final int    FLAGS =
                                       BaseComponent.FLAG_BIT_6
                                       | BaseComponent.FLAG_BIT_7
                                       | BaseComponent.FLAG_BIT_9
                                       | BaseComponent.FLAG_BIT_2
                                       | BaseComponent.FLAG_BIT_4
                                       | BaseComponent.FLAG_BIT_3
                                       | BaseComponent.FLAG_BIT_5;
    /**
     * Distance collected in each drag direction. A drag in one direction zeroes the other three,
     * so reversing a drag starts counting from 0.
     */
    private int                 volumeAccum;
    private int                 upAccum;
    private int                 downAccum;
    private int                 volumeDownAccum;
    /**
     * Converts screen distance back to a 360-unit reference. Example: if MainScreen.scale(360)
     * returns 720, the factor is 0.5 and a 40-pixel drag counts as 20.
     */
    private float               scrollFactor       = 360f
                                                       / (float) MainScreen
                                                          .scale(360);
    private float               volumeFactor       = 360f
                                                       / (float) MainScreen
                                                          .scale(360);
    /**
     * Accumulated distance needed for one volume or channel command. It is measured in the
     * reference units made by volumeFactor and scrollFactor.
     */
    private int                 volumeStep         = 25;
    private int                 channelStep        = 25;
    private static Logger       log                = LoggerFactory
                                                      .getLogger(HomeCinemaPad.class);

    public HomeCinemaPad(RemoteMidlet midlet, HomeCinemaPage homecinemapage)
    {
        super(homecinemapage);
        setTitle("Pad");
        app = midlet;
        page = homecinemapage;
        setFlag(1, false);
        helpPage = "help_homecinema_pad";
        // The pad passes itself as both constructor arguments, being both the container and the
        // EventHandler.
        surface = new ScaledPanel(this, this);
        surface.setVisible(true);
        addChild(surface);
        // Configured for vertical alignment 3 and alignment 0, with a gradient from Theme.selected
        // to Theme.selectedEdge.
        textPad = new MessageLabel(this, 3);
        textPad.setVerticalAlign(3);
        textPad.setEndColor(Theme.selectedEdge);
        textPad.setStartColor(Theme.selected);
        textPad.setAlignment(0);
        textPad.animated = true;
        textPad.setVisible(true);
        addChild(textPad);
        bottomBar = new VolumeSlider(this, homecinemapage, true);
        bottomBar.setVisible(true);
        addChild(bottomBar);
    }

    @Override
    public final void layout()
    {
        // The margin is 5% of the width, or 3% when aspectRatio is below 1.5. Example: a width of
        // 400 gives 20, or 12 on the narrower ratio.
        int i = (int) ((double) width * 0.050000000000000003D);
        if (MainScreen.aspectRatio < 1.5F)
        {
            i = (int) ((double) width * 0.029999999999999999D);
        }
        surface.setBounds(posX, posY, width, height);
        // The label is inset by the margin on both sides and gets twice the height it reports for
        // that width.
        textPad.setSize(surface.width - i * 2, textPad
                .getHeight(surface.width - i * 2) * 2);
        textPad.setPosition(surface.posX + i, surface.posY + i);
        bottomBar.setSize(width - i * 2, MainScreen.scale(70));
        // The slider is placed at the bottom of the surface, one margin above its lower edge.
        bottomBar.setPosition(surface.posX + i, surface.posY + surface.height
                - i - bottomBar.height);
    }

    @Override
    public final void handleScaledGesture(GestureEvent gestureevent)
    {
        String s = null;
        // Gesture types 16, 18, 1, 2, 3 and 4 map straight to a command. Types 13 and 10 go
        // through the accumulators. Any other type leaves s null, and nothing is sent.
        if (gestureevent.type == 16)
        {
            s = "HC.Up";
            RemoteMidlet.sleepFor(1);
        } else if (gestureevent.type == 18)
        {
            s = "HC.Down";
            RemoteMidlet.sleepFor(1);
        } else if (gestureevent.type == 13)
        {
            // vertical drag: accumulate distance until a channel step is reached
            int i = (int) ((float) gestureevent.endY * scrollFactor);
            // Example with scrollFactor 0.5: endY of -30 gives -15, so upAccum grows by 15. A
            // second such event brings it to 30, which is at least 25, so "HC.Up" is sent and
            // upAccum goes back to 0.
            if (i < 0)
            {
                upAccum = upAccum - i;
                volumeAccum = 0;
                volumeDownAccum = 0;
                downAccum = 0;
                if (upAccum >= channelStep)
                {
                    s = "HC.Up";
                    RemoteMidlet.sleepFor(1);
                    upAccum = 0;
                }
            } else
            {
                // A zero distance also lands here: it adds nothing but still clears the other
                // three accumulators.
                downAccum = downAccum + i;
                volumeAccum = 0;
                volumeDownAccum = 0;
                upAccum = 0;
                if (downAccum >= channelStep)
                {
                    s = "HC.Down";
                    RemoteMidlet.sleepFor(1);
                    downAccum = 0;
                }
            }
        } else if (gestureevent.type == 10)
        {
            // horizontal drag: accumulate distance until a volume step is reached
            int j = (int) ((float) gestureevent.endX * volumeFactor);
            // Negative horizontal distance feeds volumeDownAccum and sends "HC.VolDown". Positive
            // or zero distance feeds volumeAccum and sends "HC.VolUp", both at volumeStep.
            if (j < 0)
            {
                volumeDownAccum = volumeDownAccum - j;
                volumeAccum = 0;
                downAccum = 0;
                upAccum = 0;
                if (volumeDownAccum >= volumeStep)
                {
                    s = "HC.VolDown";
                    RemoteMidlet.sleepFor(1);
                    volumeDownAccum = 0;
                }
            } else
            {
                volumeAccum = volumeAccum + j;
                volumeDownAccum = 0;
                downAccum = 0;
                upAccum = 0;
                if (volumeAccum >= volumeStep)
                {
                    s = "HC.VolUp";
                    RemoteMidlet.sleepFor(1);
                    volumeAccum = 0;
                }
            }
        } else if (gestureevent.type == 1)
        {
            s = "HC.Epg";
            RemoteMidlet.sleepFor(1);
        } else if (gestureevent.type == 2)
        {
            s = "HC.Ok";
            RemoteMidlet.sleepFor(1);
        } else if (gestureevent.type == 3)
        {
            s = "HC.Info";
            RemoteMidlet.sleepFor(1);
        } else if (gestureevent.type == 4)
        {
            s = "HC.Osd";
            RemoteMidlet.sleepFor(1);
        }
        // Each event sends at most one command string.
        if (s != null)
            ConnectionManager.sendEncrypted(s);
    }

    @Override
    public final void collectTargets(Vector vector, int i, int j)
    {
        // Only the surface is offered as a target, and only when the point lies inside both the
        // pad's inclusive bounds and the surface.
        if (i >= posX && j >= posY && i <= posX + width && j <= posY + height
                && surface.containsPoint(i, j))
            vector.addElement(surface);
    }

    @Override
    public final int getEventMask()
    {
        return FLAGS;
    }

    @Override
    public final void setVisible(boolean flag)
    {
        // Clearing the accumulators here means a partly finished drag cannot carry over into the
        // next time the pad is shown.
        super.setVisible(flag);
        volumeAccum = 0;
        volumeDownAccum = 0;
        downAccum = 0;
        upAccum = 0;
    }

    public final MessageLabel getMessageLabel()
    {
        return textPad;
    }

    public final VolumeSlider getBottomBar()
    {
        return bottomBar;
    }
}
