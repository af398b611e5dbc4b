/*
 * Help dialog that loads an HTML page from the classpath for a language, falls back to English
 * with a translated notice, and wraps the text in a fixed HTML head and foot before showing it.
 * Any command closes it.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.bravemex.platform.PlatformFacade;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.Localizer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class HelpPage extends ScreenWithPanel 
{
	private static Logger log = LoggerFactory.getLogger(HelpPage.class);
	private static String HTML_HEAD = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html><head><title>TouchRemote Help</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body><font size=\"1\">";
	private static String HTML_FOOT = "</font></body></html>";
    
    public HelpPage(RemoteMidlet app)
    { 
  	  super(app);
  	  this.title = "Help";
    }
    
    /**
     * Reads the whole resource in 4 KB chunks and decodes it as UTF-8; a missing resource (null
     * stream) or any read error ends in the catch and yields null.
     */
    private static String loadResource(String fileName)
    {
    	String res = null;
    	try
    	{
    		InputStream in = HelpPage.class.getResourceAsStream(fileName);
    		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    		byte[] b = new byte[4096]; 
    		while (true)
    		{
    			int len = in.read(b);
    			if (len < 0)
    				break;
    			bytes.write(b, 0, len);
    		}
    		res = new String(bytes.toByteArray(), "UTF-8");
    	}
    	catch (Exception ex)
    	{
    		// missing or unreadable resource: return null
    	}
    	return res;
    }
    
    @Override
    public final void layout()
    {
    	super.layout();
    	
    }

    public final void showHelp(String shortPageName, String lang)
    {
  	  String[] html = null;
  	  // Pages live at /lang/<lang>/<name>.html, e.g. "help_homecinema_navi" with "de" loads
  	  // /lang/de/help_homecinema_navi.html.
  	  String page = loadResource("/lang/" + lang + "/" + shortPageName + ".html");
  	  if (page == null)
  	  {
  		  page = loadResource("/lang/en/" + shortPageName + ".html");
  		if (page != null) page = "<b>" + Localizer.translate("This page is only available in English") + "</b><br><br>" + page;
  	  }
  	  // With no page in either language the dialog still opens, showing a "Help page not found"
  	  // body.
  	  if (page != null) html = new String[] { HTML_HEAD + page + HTML_FOOT }; else html = new String[] { HTML_HEAD + "Help page not found" + HTML_FOOT };
	  showOptions(2, "Help", "Help", html, null);
    }

    @Override
    public final boolean onCommand(String btn)
    {
      // Every button closes the dialog; the id is ignored.
      MainScreen.dialogs.closeDialog(this);
     
      return false;
    }
}
