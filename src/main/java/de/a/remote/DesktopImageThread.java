/*
 * Runs in the background to receive compressed desktop frames from the connection, decode them and
 * hand each result to the sidebar's image view. It also holds the zoom and quality settings that
 * the server is told to use. submitFrame stores the latest bytes under the object lock and
 * notifies; run takes them, clears the slot, decodes outside the lock and then sends a ready
 * message so the next frame can follow. setPaused sends either the current view size, zoom,
 * quality and screen choice, or an all-zero request. Zoom and quality are stored by saveSettings
 * and read back in the constructor.
 */
package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;

import de.a.a.screens.MainScreen;
import de.a.a.c.desktop.Desktop;
import de.bravemex.platform.DisplayFacade;
import de.bravemex.platform.ImageWrapper;
import de.bravemex.platform.Preferences;
import de.bravemex.color.MathUtils;

public class DesktopImageThread extends Thread
{
    private static Logger log = LoggerFactory.getLogger(DesktopImageThread.class);
    /**
     * Discrete zoom steps in ascending order. zoomIn and zoomOut walk these steps, and
     * setZoomFactor clamps to the first and last entries, so zoom always stays within 0.25 to 4.
     */
    private static final float[] zoomLevels = new float[]
    {
        0.25f, 0.5f, 0.75f, 1f, 1.5f, 2.5f, 4f
    };
    /**
     * These fields are static, so the 10 to 13 range set by any constructor replaces the default 0
     * to 3 for every later instance as well.
     */
    private static int minQuality = 0,
            maxQuality = 3;
    private boolean paused;
    private ImageWrapper decoder = null;
    /**
     * Holds the latest frame that has not been decoded yet. A new submitFrame overwrites an unread
     * frame, so only the most recent one is ever decoded.
     */
    private byte[] pendingFrame = null;
    private float zoomFactor = 1;
    /**
     * Both stay -1 until the first frame reports its size.
     */
    private int imageWidth = -1, imageHeight = -1;
    private int quality = maxQuality;
    public boolean measureFps = false;
    private long frameCount = 0;
    public int fps = 0;
    private long lastFrameTime = -1;
    RemoteMidlet client;
    Desktop view;

    DesktopImageThread(RemoteMidlet client, Desktop view)
    {
        this.client = client;
        this.view = view;

        decoder = new ImageWrapper();

        setPriority(3);
        setPriority(1);

        // Small or low-density screens switch to the upper quality range. getQualityLabel
        // subtracts 10, so both ranges display as Q1 to Q4.
        if (MainScreen.shortSide <= 320
                || DisplayFacade.getDensity() > 0 && DisplayFacade.getDensity() < 200)
        {
            minQuality = 10;
            maxQuality = 13;
        }

        zoomFactor = Preferences.getFloat("DesktopImageZoomFactor");
        // The stored quality is clamped into the active range, and maxQuality is the default when
        // nothing is stored.
        setQuality(Preferences.getIntClamped("DesktopImageQuality", minQuality, maxQuality, maxQuality));
    }

    /**
     * Out-of-range values wrap rather than clamp. With the range 0 to 3, a quality of 4 becomes 0
     * and -1 becomes 3, so repeated decreaseQuality calls cycle through every level.
     */
    private synchronized void setQuality(int quality)
    {
        this.quality = quality;

        if (this.quality > maxQuality)
        {
            this.quality = minQuality;
        }
        else if (this.quality < minQuality)
        {
            this.quality = maxQuality;
        }

        if (view.getSidebar() != null)
        {
            view.getSidebar().getQualityField().setText(getQualityLabel());
        }
    }

    private synchronized String getZoomPercent()
    {
        // Rounds to the nearest 5 percent. A zoom of 0.75 gives round(15) * 5 = 75%, and 1.5 gives
        // 150%.
        return MathUtils.round(zoomFactor * 20) * 5 + "%";
    }

    private synchronized String getQualityLabel()
    {
        // Internal quality 12 becomes 13, which is above 10, so the label is "Q3". Internal
        // quality 2 also becomes "Q3" in the low range.
        int qualityLabel = quality + 1;
        return "Q" + (qualityLabel > 10 ? (qualityLabel - 10) : qualityLabel);
    }

    public final synchronized void clearFrame()
    {
        // Drops any unread frame and wakes run, so it does not sit out its one-second wait.
        pendingFrame = null;
        if (view.getSidebar() != null)
        {
            view.getSidebar().setLoading(false);
        }
        notify();
    }

    public final synchronized void setZoomFactor(float zoom)
    {
        zoomFactor = zoom;

        // Only clamps to 0.25..4 and does not snap to a step, so a server value such as 1.2 is
        // kept as it is.
        if (zoomFactor > zoomLevels[zoomLevels.length - 1])
        {
            zoomFactor = zoomLevels[zoomLevels.length - 1];
        }
        else if (zoomFactor < zoomLevels[0])
        {
            zoomFactor = zoomLevels[0];
        }

        if (view.getSidebar() != null)
        {
            view.getSidebar().getZoomField().setText(getZoomPercent());
        }
    }

    public final void setPaused(boolean paused)
    {
        this.paused = paused;

        // Resumes only while the sidebar is both visible and not hidden. In every other case,
        // including a resume request, control falls through to the paused branch.
        if (!this.paused && view.getSidebar() != null && view.getSidebar().isVisible() && !view.getSidebar().isHidden())
        {
            this.paused = false;

            if (RemoteMidlet.connection != null && view.getSidebar() != null && view.getSidebar().imageView != null)
            {
                // The fields follow in this order: view width, view height, zoom, quality, screen
                // index and the entire-screen flag. For example,
                // "SY.desktopimage=480,320,1.0,3,0,false".
                String value = "SY.desktopimage=";
                value += view.getSidebar().imageView.getWidth() + ",";
                value += view.getSidebar().imageView.getHeight() + ",";
                value += zoomFactor + ",";
                value += quality + ",";
                value += view.getSidebar().getScreenIndex() + ",";
                value += view.getSidebar().isEntireScreen();
                RemoteMidlet.connection.sendPlain(value);
            }
        }
        else
        {
            this.paused = true;

            if (RemoteMidlet.connection != null)
            {
                RemoteMidlet.connection.sendPlain("SY.desktopimage=0,0,0,0,0,false");
            }

            // Restarts the 20-frame window used for the fps measurement.
            frameCount = 0;
        }
    }

    public final synchronized void submitFrame(byte[] byteImage, int imageW, int imageH, float zoom)
    {
        pendingFrame = byteImage;

        // A zoom of 0 or less means the frame carries no zoom value, so the current zoom is kept.
        if (zoom > 0)
        {
            setZoomFactor(zoom);
        }
        // Re-applying the current quality rewrites the sidebar's quality label.
        setQuality(quality);

        imageWidth = imageW;
        imageHeight = imageH;
        notify();
    }

    public final void saveSettings()
    {
        // Both values are stored as strings; the constructor reads them back with getFloat and
        // getIntClamped.
        Preferences.putString("DesktopImageZoomFactor", String.valueOf(zoomFactor));
        Preferences.putString("DesktopImageQuality", String.valueOf(quality));
    }

    public final synchronized void zoomIn()
    {
        // Chooses the first step strictly above the current zoom. From 1.2 it moves to 1.5; at 4
        // no step is larger, so the last step is set again.
        for (int i = 0; i < zoomLevels.length; i++)
        {
            if (zoomFactor < zoomLevels[i])
            {
                setZoomFactor(zoomLevels[i]);
                return;
            }
        }
        setZoomFactor(zoomLevels[zoomLevels.length - 1]);
    }

    public final synchronized void zoomOut()
    {
        // Scans from the top for the first step strictly below the current zoom. From 1.2 it moves
        // to 1.0; at 0.25 the first step is set.
        for (int i = zoomLevels.length - 1; i >= 0; i--)
        {
            if (zoomFactor > zoomLevels[i])
            {
                setZoomFactor(zoomLevels[i]);
                return;
            }
        }

        setZoomFactor(zoomLevels[0]);
    }

    public final synchronized void resetZoom()
    {
        setZoomFactor(1);
        // Re-applying the current paused state sends the new zoom to the server when the view is
        // not paused.
        setPaused(paused);
    }

    /**
     * Horizontal centre of the last desktop image, in the size the server reported for it.
     */
    public final synchronized int getOffsetX()
    {
        return imageWidth / 2;
    }

    /**
     * Vertical centre of the last desktop image, in the size the server reported for it.
     */
    public final synchronized int getOffsetY()
    {
        return imageHeight / 2;
    }

    public final synchronized float getZoomFactor()
    {
        return zoomFactor;
    }

    public final synchronized void decreaseQuality()
    {
        setQuality(quality - 1);
    }

    public final synchronized int getWidth()
    {
        return imageWidth;
    }

    public final synchronized int getHeight()
    {
        return imageHeight;
    }

    @Override
    public void run()
    {
        while (true)
        {
            byte[] byteImage = null;

            try
            {
                synchronized (this)
                {
                    // Waits at most one second. After the timeout or a notify, it takes whatever
                    // is in the slot, even null, and still sends the ready message further below.
                    if (pendingFrame == null || paused)
                    {
                        wait(1000);
                    }

                    // Taking and clearing the frame under the lock means a frame submitted during
                    // decoding is kept for the next pass.
                    byteImage = pendingFrame;
                    pendingFrame = null;
                }

                if (byteImage != null)
                {
                    // Decoding runs outside the lock, so submitFrame and the setters are not
                    // blocked while it works.
                    boolean loaded = decoder.load(byteImage);

                    if (view.getSidebar() != null)
                    {
                        if (!loaded)
                        {
                            view.getSidebar().showDecodeError();
                        }
                        else
                        {
                            view.getSidebar().getImageView().setOverlayImage(decoder.getImage());
                        }

                        view.getSidebar().getImageView().repaint();

                        if (measureFps)
                        {
                            // frames per second, measured over every 20 frames
                            if (frameCount % 20 == 0)
                            {
                                if (lastFrameTime > -1)
                                {
                                    // For example, 20 frames over 2500 ms give 20 * 1000 / 2500 =
                                    // 8 fps. The first window only records its start time.
                                    fps = (int) (20 * 1000L / (System.currentTimeMillis() - lastFrameTime));
                                    view.getSidebar().overlayText = fps + "";
                                }
                                lastFrameTime = System.currentTimeMillis();
                            }
                            frameCount++;
                        }
                    }
                }

                // Sent after every pass of the loop, including passes that had no frame to decode.
                RemoteMidlet.connection.sendEncrypted("SY.readyForImage");
            }
            catch (Exception ex)
            {
                // Exceptions and Errors alike are logged, then the loop backs off for half a
                // second and continues, so the loop never ends.
                log.error("run()", ex);
                synchronized (this)
                {
                    try
                    {
                        wait(500);
                    }
                    catch (Exception ex2)
                    {
                    }
                }
            }
            catch (Error ex)
            {
                log.error("run()", ex);
                synchronized (this)
                {
                    try
                    {
                        wait(500);
                    }
                    catch (Exception ex2)
                    {
                    }
                }
            }
        }
    }
}
