/*
 * Draws a file's details in a scrollable pane, in one of two layouts: a plain column of value
 * lines, or labeled Name, Type, Size and Last modified fields. These labeled fields read indexes
 * 1, 4, 2 and 3 of the values array. setDetails stores the array and picks the layout. getOffset
 * reports the content height for a width and, in the labeled layout, wraps the name into
 * wrappedLines for paint to draw.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import java.util.Vector;

public class FileDetailsView extends ScrollSource
{

  private static Logger log = LoggerFactory.getLogger( FileDetailsView.class );

  /**
   * Creates a new empty file details view.
   * @param parent the parent object in the view hierarchy
   */
  public FileDetailsView( ContainerPanel parent ) {
    super( parent );
  }

  private Font valueFont = MainScreen.fontNormal;
  private Font labelFont = Font.getFont( 64, 1, 8 );
  /**
   * Gap between blocks is half the label font height, for example 8 pixels for a 16-pixel label
   * font.
   */
  private int lineGap = labelFont.getHeight() / 2;

  String[] values;
  boolean  valuesOnly;

  /**
   * Wrapped lines of the name, built in getOffset; while this is null, paint draws values[1] as
   * one unwrapped line.
   */
  Vector   wrappedLines;

  /**
   * Computes the content height for width w. In detail mode it also rebuilds wrappedLines, which
   * paint draws, so this must run before painting after new details are set.
   */
  @Override
  public int getOffset( int w, int h ) {
    int result = 0;
    if( values != null ) {
      if( valuesOnly ) {
        // Matches paint, which leaves one gap after the first line only.
        result += values.length * valueFont.getHeight() + lineGap;
      } else {
        if( values.length >= 2 ) {
          wrappedLines = TextUtils.wrapText( values[1], valueFont, w );
        }
        // Counts four label rows, three one-line values (type, size, date) and four gaps, then
        // adds the name's line count. For example, with label 10, value 12 and gap 5 this is 40 +
        // 36 + 20 = 96, plus 24 for a two-line name, giving 120.
        result = labelFont.getHeight() * 4 + valueFont.getHeight() * 3 + lineGap * 4 + result;
        if( wrappedLines != null ) {
          result += wrappedLines.size() * valueFont.getHeight();
        } else {
          result += valueFont.getHeight();
        }
      }
    }
    return result;
  }

  @Override
  public final void layout() {
    // do nothing
  }

  @Override
  public final void paint( Graphics g ) {
    boolean isVisible = isVisible();
    try {
      if( isVisible ) {
        // Text starts at the panel's own top-left corner and each line advances drawY by the
        // height of the font used for it.
        int drawX = posX;
        int drawY = posY;
        g.setColor( Theme.iconAccent.getRgb() );
        if( values != null ) {
          if( valuesOnly ) {
            g.setFont( valueFont );
            g.drawString( values[ 0 ], drawX, drawY, 0 );
            drawY += valueFont.getHeight() + lineGap;
            for( int i = 1; i < values.length; i++ ) {
              g.drawString( values[ i ], drawX, drawY, 0 );
              drawY += valueFont.getHeight();
            }
          } else {
            g.setFont( labelFont );
            g.drawString( "Name:", drawX, drawY, 0 );
            drawY += labelFont.getHeight();
            g.setFont( valueFont );
            if( wrappedLines != null ) {
              for( int i = 0; i < wrappedLines.size(); i++ ) {
                g.drawString( (String)wrappedLines.elementAt( i ), drawX, drawY, 0 );
                drawY += valueFont.getHeight();
              }
              drawY += lineGap;
            } else {
              g.drawString( values[ 1 ], drawX, drawY, 0 );
              drawY += valueFont.getHeight() + lineGap;
            }

            g.setFont( labelFont );
            g.drawString( "Type:", drawX, drawY, 0 );
            drawY += labelFont.getHeight();
            g.setFont( valueFont );
            g.drawString( values[ 4 ], drawX, drawY, 0 );
            drawY += valueFont.getHeight() + lineGap;

            g.setFont( labelFont );
            g.drawString( "Size:", drawX, drawY, 0 );
            drawY += labelFont.getHeight();
            g.setFont( valueFont );
            g.drawString( values[ 2 ], drawX, drawY, 0 );
            drawY += valueFont.getHeight() + lineGap;

            g.setFont( labelFont );
            g.drawString( "Last modified:", drawX, drawY, 0 );
            drawY += labelFont.getHeight();
            g.setFont( valueFont );
            g.drawString( values[ 3 ], drawX, drawY, 0 );
            drawY += valueFont.getHeight() + lineGap;
          }
        }
        // Children are painted after the text, so they appear on top of it.
        super.paint( g );
      }
    } catch( Exception ex ) {
      // Any failure while drawing is logged and shown as a red ERROR marker at the graphics origin
      // instead of being passed to the caller.
      ex.printStackTrace();
      log.error( "paint(): exception: ", ex );
      g.setColor( 0xFF0000 );
      g.setFont( MainScreen.fontSmall );
      g.drawString( "ERROR", 0, 0, 0 );
    }
  }

  /**
   * localFile true selects the plain value list; false selects the labeled layout, which reads
   * indexes 1 through 4 and so needs at least five entries.
   */
  public final void setDetails( String[] strings, boolean localFile ) {
    values = strings;
    valuesOnly = localFile;
  }

}
