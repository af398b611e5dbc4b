/*
 * Shows a named image rendered by ImageCache at a size taken from the bounds, padding and scale,
 * and tinted with imageSource's RGB value. updateImage re-renders when the size changes through
 * setBounds, when padding or scale change, and during paint when the source colour differs from
 * the last one used. paint optionally fills a background, then draws the image aligned left, right
 * or centred. A grey box is drawn when no image is available.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.bravemex.color.MathUtils;
import de.bravemex.platform.Colour;
import de.bravemex.platform.ImageCache;

public class SvgImageComponent
    extends BaseComponent
{
    private String            imageName;
    private float             scale           = 1.0F;
    protected int             padding         = 0;
    protected Colour        background      = null;
    protected Colour        imageSource     = Theme.white;
    private Image           image;
    /**
     * The RGB value used for the current image. -1 starts it out of step, so the first paint with
     * a valid size renders the image.
     */
    protected int             lastSourceState = -1;
    private int               alignment;
    public static int         ALIGN_CENTER    = 0;
    public static int         ALIGN_LEFT      = 1;
    public static int         ALIGN_RIGHT     = 2;
    public static String      IMAGE_PATH      = "/images/";
    public static String      IMAGE_EXTENSION = ".svg";
    private static Logger     log = LoggerFactory
                                .getLogger(SvgImageComponent.class);
    private String            altText;

    /**
     * Used by clone. Shares the cached image and copies the colours and alignment, so the copy
     * needs no re-render until its size or colour changes.
     */
    private SvgImageComponent(SvgImageComponent svgimagecomponent)
    {
        super(svgimagecomponent);
        alignment = ALIGN_CENTER;
        imageName = svgimagecomponent.imageName;
        scale = svgimagecomponent.scale;
        padding = svgimagecomponent.padding;
        background = svgimagecomponent.background;
        imageSource = svgimagecomponent.imageSource;
        image = svgimagecomponent.image;
        alignment = svgimagecomponent.alignment;
        lastSourceState = svgimagecomponent.lastSourceState;
    }

    public SvgImageComponent(String imageName, ContainerPanel panel)
    {
        super(panel);
        alignment = ALIGN_CENTER;
        this.imageName = imageName;
        altText = null;
    }

    private void updateImage()
    {
        try
        {
            // Skipped when the size is not positive or there is no name. A failure sets image to
            // null, so paint shows the grey box.
            if (width > 0 && height > 0 && imageName != null)
            {
                lastSourceState = imageSource.getRgb();
                // Example: width 100, padding 10 and scale 0.75 request round(80*0.75) = 60
                // pixels.
                int i = MathUtils.round((float)(width - padding * 2) * scale);
                int j = MathUtils.round((float)(height - padding * 2) * scale);
                image = ImageCache.getImage(imageName, altText, i, j, lastSourceState);
            }
        } 
        catch (Exception exception)
        {
            log.error("updateContents(): ", exception);
            image = null;
        }
    }

    public final void resetScale()
    {
        // Re-renders only when the scale actually changes and the size is already known.
        if (0.75F != scale)
        {
            scale = 0.75F;
            if (width > 0 && height > 0)
                updateImage();
        }
    }

    public final void setPadding(int i)
    {
        // Same rule as resetScale: an unchanged padding does not re-render.
        if (i != padding)
        {
            padding = i;
            if (width > 0 && height > 0)
                updateImage();
        }
    }

    @Override
    public final void paint(Graphics g)
    {
        // Painting is skipped entirely when hidden or outside the clip.
        if (isVisible() && overlapsClip(g))
            
            try
            {
                // re-render when the source colour has changed
                if (lastSourceState != imageSource.getRgb())
                    updateImage();
                int i = posX;
                int j = posY;
                if (background != null)
                    MainScreen.fillRegion(g, background, i + padding, j + padding, width - padding * 2, height - padding * 2);
                // k is half the space the scale leaves free on the smaller axis. Example: a padded
                // width of 80 at scale 0.75 gives 80*0.25/2 = 10.
                int k = MathUtils.round(Math.min((float)(width - padding * 2) * (1.0F - scale) / 2.0F, (float)(height - padding * 2) * (1.0F - scale) / 2.0F));
                if (image != null)
                {
                    int l;
                    // With padding 10, width 100 and a 60-pixel image, left alignment gives
                    // posX+10 and right gives posX+80-60-10 = posX+10. Centre uses the full width:
                    // posX+(100-60)/2 = posX+20. The image is always centred vertically.
                    if (alignment == ALIGN_LEFT)
                        l = i + k;
                    else
                    if (alignment == ALIGN_RIGHT)
                        l = (i + (width - padding * 2) - image.getWidth()) - k;
                    else
                        l = (width - image.getWidth()) / 2 + i;
                    g.drawImage(image, l, j + (height - image.getHeight()) / 2, 20);                    
                }
                else
                {
                    g.setColor(0x808080);
                    g.fillRect(i, j, width, height);
                }
            } 
            catch (Exception exception)
            {
                exception.printStackTrace();
                log.error("paint(): exception: ", exception);
                g.setColor(0xff0000);
                g.setFont(MainScreen.fontSmall);
                g.drawString("ERROR", 0, 0, 0);
            }
    }

    /**
     * Does not re-render here: the next paint notices the new RGB value and calls updateImage.
     */
    public final void setImageSource(Colour color)
    {
        imageSource = color;
    }

    @Override
    public final boolean setBounds(int i, int j, int k, int l)
    {
        // Only a change of size triggers a new render. Moving the component does not, and the
        // result also reports any change signalled by the superclass.
        boolean flag = k != width || l != height;
        boolean flag1 = super.setBounds(i, j, k, l);
        if (flag)
            updateImage();
        return flag | flag1;
    }

    public final void setBackground(Colour color)
    {
        background = color;
    }

    @Override
    public Object clone()
    {
        return new SvgImageComponent(this);
    }

}
