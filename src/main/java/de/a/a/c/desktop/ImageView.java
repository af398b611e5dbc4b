/*
 * Paints an image component that shows its overlay image centred in its bounds, or a filled
 * placeholder with a loading message while no image is set. Drawing is clipped to the component,
 * and any exception is logged and replaced by a red ERROR marker at the origin.
 */
package de.a.a.c.desktop;

import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.ImageComponent;
import de.a.a.screens.MainScreen;
import de.a.a.screens.Theme;

public class ImageView
  extends ImageComponent
{
  private static Logger log = LoggerFactory.getLogger(ImageView.class);
  
  public ImageView(ContainerPanel owner)
  {
    super(owner);
  }
  
  @Override
  public final void paint(Graphics g)
  {
    boolean paintComponent = isVisible();
    try
    {
      // While the component is hidden nothing is drawn, not even the placeholder.
      if (paintComponent)
      {
        applyClip(g);
        if (overlayImage != null)
        {
          // image is drawn centred in the component
          int x = posX + width / 2 - overlayImage.getWidth() / 2;
          // Centring uses integer halves, so an image larger than the component starts left of or
          // above posX and posY.
          int y = posY + height / 2 - overlayImage.getHeight() / 2;
          g.drawImage(overlayImage, x, y, 0);
        }
        else
        {
          g.setColor(Theme.frameLight.getRgb());
          g.fillRect(posX, posY, width, height);
          g.setColor(Theme.iconAccent.getRgb());
          g.setFont(MainScreen.fontSmall);
          g.drawString("loading image...", posX + width / 2, posY + height / 2, 17);
        }
        restoreClip(g);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("paint(): exception: ", e);
      g.setColor(16711680);
      g.setFont(MainScreen.fontSmall);
      g.drawString("ERROR", 0, 0, 0);
    }
  }
}
