/*
 * Draws up to two images, a base image and then an overlay on top, each centred in the component's
 * bounds and clipped to them. setImage and setOverlayImage only store the images, and nothing is
 * drawn while the component is hidden.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;

public class ImageComponent
    extends BaseComponent
{

    protected Image image = null;
    protected Image overlayImage = null;
    float scaleX = 1.0F;
    float scaleY = 1.0F;
    private static Logger log;

    public ImageComponent(ContainerPanel panel)
    {
        super(panel);
    }

    @Override
    public void paint(Graphics g)
    {
        if (isVisible())
        {
            try
            {
                applyClip(g);
                // Centring uses integer halves. Example: width 100 and an image 40 wide place it
                // at posX+50-20 = posX+30.
                if (image != null)
                    g.drawImage(image, posX + width / 2
                            - image.getWidth() / 2, posY
                            + height / 2 - image.getHeight() / 2, 0);
                if (overlayImage != null)
                    g.drawImage(overlayImage, posX + width / 2
                            - overlayImage.getWidth() / 2, posY
                            + height / 2 - overlayImage.getHeight() / 2, 0);
                restoreClip(g);
            } catch (Exception exception)
            {
                exception.printStackTrace();
                log.error("paint(): exception: ", exception);
                g.setColor(0xff0000);
                g.setFont(MainScreen.fontSmall);
                g.drawString("ERROR", 0, 0, 0);
            }
        }
    }

    public final void setImage(Image image)
    {
        this.image = image;
    }

    public final void setOverlayImage(Image image)
    {
        overlayImage = image;
    }

    static 
    {
        log = LoggerFactory
            .getLogger(de.a.a.screens.ImageComponent.class);
    }
}
