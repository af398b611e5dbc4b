/*
 * Status object for a media player panel. Incoming strings for title, position, duration, level
 * and play status are stored, and each one triggers a redraw of one part of the panel. updateGui
 * redraws one part: 1 is the track text, 2 the times and jog wheel, 3 the mute indicator and play
 * button, and 4 the play/pause button swap. It does nothing until the panel is loaded, and handle
 * redraws all four parts. On disconnect every value is reset to a placeholder.
 */
package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;

import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.ZoomPlayerPanel;

public class ZoomPlayerTask extends StatusTask
{
    private static Logger log = LoggerFactory.getLogger(ZoomPlayerTask.class);
    private int level;
    ZoomPlayerPanel player = null;
    private String track = "";
    private int position, duration;
    private String status = "";

    public ZoomPlayerTask(RemoteMidlet client, ZoomPlayerPanel player)
    {
        // The code "ZP" makes startProgram send "ZP.Start", and the panel also serves as the
        // repaint listener.
        super(client, "ZP", "Zoom Player", player);
        this.player = player;

        // Both are -1, meaning unknown, until values arrive.
        duration = -1;
        position = -1;

        player.setView(this);
    }

    private void updateGui(int part)
    {
        // Updates made before the panel is loaded are dropped; handle later redraws every part
        // from the stored values.
        if (player.isLoaded())
        {
            try
            {
                switch (part)
                {
                case 1:
                {
                    if ((track != null))
                    {
                        if (player.getMainControl() != null)
                        {
                            player.getMainControl().getVolumeBar().setText(track);
                            player.getMainControl().getVolumeBar().requestRepaint();
                        }
                        if (player.getSeekControl() != null)
                        {
                            player.getSeekControl().getProgressBar().setText(track);
                            player.getSeekControl().getProgressBar().requestRepaint();
                        }
                    }
                    break;
                }
                // PROGRESS
                case 2:
                {
                    if (player.getMainControl() != null)
                    {
                        player.getMainControl().getSeekBar().setTimes(position, duration);
                        player.getMainControl().getSeekBar().requestRepaint();
                        // A duration of 0 or less resets the wheel. For example, position 30 of
                        // 120 gives a fraction of 0.25. An unknown position with a known duration
                        // leaves the wheel unchanged.
                        if (duration <= 0)
                        {
                            player.getMainControl().getJogWheel().setFraction(0);
                        }
                        else if (position >= 0)
                        {
                            player.getMainControl().getJogWheel().setFraction(position / (float) duration);
                        }
                        player.getMainControl().getJogWheel().requestRepaint();
                    }
                    if (player.getSeekControl() != null)
                    {
                        player.getSeekControl().getVolumeBar().setTimes(position, duration);
                        player.getSeekControl().getVolumeBar().requestRepaint();
                    }
                    break;
                }
                //LEVEL:
                case 3:
                {
                    if (player.getSeekControl() != null)
                    {
                        // Only level 0 shows the volume slider as muted; any other level,
                        // including -1, clears it.
                        if (level == 0)
                        {
                            player.getSeekControl().getTimeLabel().muted = true;
                        }
                        else
                        {
                            player.getSeekControl().getTimeLabel().muted = false;
                        }
                        player.getSeekControl().getTimeLabel().requestRepaint();
                    }
                    if (player.getMainControl() != null)
                    {
                        player.getMainControl().getPlayButton().requestRepaint();
                    }
                    break;
                }
                //STATUS:
                case 4:
                {
                    if (player.getSeekControl() != null)
                    {
                        // Status "PL" shows Pause, and any other status shows Play. The pressed
                        // state is copied to the button that becomes visible.
                        if (status.equals("PL"))
                        {
                            player.getSeekControl().findButton("ZP.Pause").pressed
                                    = player.getSeekControl().findButton("ZP.Play").pressed;
                            player.getSeekControl().findButton("ZP.Play").setVisible(false);
                            player.getSeekControl().findButton("ZP.Pause").setVisible(true);
                            player.getSeekControl().findButton("ZP.Pause").requestRepaint();
                            player.requestRepaint();
                        }
                        else
                        {
                            player.getSeekControl().findButton("ZP.Play").pressed
                                    = player.getSeekControl().findButton("ZP.Pause").pressed;
                            player.getSeekControl().findButton("ZP.Play").setVisible(true);
                            player.getSeekControl().findButton("ZP.Pause").setVisible(false);
                            player.getSeekControl().findButton("ZP.Play").requestRepaint();
                            player.requestRepaint();
                        }
                    }
                    break;
                }
                }
            }
            catch (Exception ex)
            {
                // An error in one part is logged and does not stop later updates.
                log.error("updateGui(" + part + "): error", ex);
            }
        }
    }

    @Override
    public final void handle(HelpSettingsPage view)
    {
        view.requestRepaint();

        updateGui(1);
        updateGui(2);
        updateGui(3);
        updateGui(4);
    }

    @Override
    public final void setTitle(String title)
    {
        // The title passes through MessageRouter.splitTrackName before it is displayed.
        this.track = MessageRouter.splitTrackName(title);
        updateGui(1);
    }

    @Override
    public final void onConnectionChanged(boolean connected)
    {
        super.onConnectionChanged(connected);
        if (!connected)
        {
            // Each reset redraws its own part: the empty status shows Play, the title becomes a
            // placeholder, and the numeric values become -1.
            setStatus("");
            setTitle("<not connected>");
            setLevel("-1");
            setPosition("-1");
            setDuration("-1");
        }
    }

    public final void setDuration(String value)
    {
        try
        {
            // Non-numeric or null input gives -1, which the progress part treats as unknown.
            duration = Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            duration = -1;
        }
        updateGui(2);
    }

    public final void setPosition(String position)
    {
        try
        {
            this.position = Integer.parseInt(position);
        }
        catch (NumberFormatException e)
        {
            this.position = -1;
        }

        updateGui(2);
    }

    @Override
    public final int getLevel()
    {
        return level;
    }

    public final void setLevel(String level)
    {
        try
        {
            this.level = Integer.parseInt(level);
        }
        catch (NumberFormatException e)
        {
            this.level = -1;
        }
        updateGui(3);
    }

    @Override
    public final int getMaxLevel()
    {
        // The level scale is fixed at 0 to 100.
        return 100;
    }

    public final void setStatus(String status)
    {
        this.status = status;
        updateGui(4);
    }
}
