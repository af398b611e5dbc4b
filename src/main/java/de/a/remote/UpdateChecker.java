/*
 * Runs an update check on a background thread: after an optional delay it asks an update server
 * whether a newer build exists and, if the server offers a download link, shows a message on the
 * main screen. The constructor starts the thread at once. run builds a query URL from the app
 * version, beta setting and platform details, fetchFile downloads the response body, and run
 * parses that body line by line into the fields that decide whether the message appears.
 */
package de.a.remote;

import connection.transport.ConnectionOpener;
import connection.transport.HttpConnection;
import de.talrolor.text.Localizer;
import de.talrolor.text.Text;
import de.bravemex.platform.PlatformFacade;
import app.logging.Logger;
import app.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdateChecker extends Thread {
	
    private static Logger logger = LoggerFactory.getLogger(UpdateChecker.class);

    public static int AUTO_INSTALL = 0;
    public static int DOWNLOAD = 1;
    
    private int delaySeconds; 
    private boolean updateAvailable = false;
    private String newVersion = null;
    private int updateAction = -1;
    private String installUrl = null;
    
    private RemoteMidlet app;
    
    public UpdateChecker(RemoteMidlet app, int delaySeconds) {
    	this.delaySeconds = delaySeconds;
    	this.app = app;
    	// The check begins as soon as the object is built, so callers must not call start again,
    	// which would throw IllegalThreadStateException.
    	this.start();
    }

    /**
     * open an HTTP raw data stream, read all bytes and return them as Text or null if failed
     *
     * @param url String containing the URL to load ("https://" is added if it has no scheme)
     * @return Text or null if failed
     */
	private static Text fetchFile(String url) {
		InputStream in = null;
		HttpConnection conn = null;
		try {
			// open connection (without a scheme HTTPS is used, so the update data and install link can't be changed on the way)
			conn = (HttpConnection)ConnectionOpener.openConnection(url.indexOf("://") < 0 ? "https://" + url : url);

			// get the response value and/or file body length if possible
			int returnCode = conn.getResponseCode();
			if(returnCode == 200) {
				// receive file if HTTP_OK signal
				in = conn.getInputStream();
				// A length of zero or less, such as -1 when the server sends no length, leads to
				// the warning below and a null result.
				int len = (int)conn.getContentLength();
				if(len > 0) {
					int actual = 0;
					int remaining = len;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// The buffer is never larger than the body; for a length of 10000 it holds
					// 4096 bytes and the reads return 4096, 4096 and then 1808 bytes.
					byte[] chunk = new byte[Math.min(len, 4096)];
					// The loop stops at the declared length or at an early end of stream, in which
					// case only the bytes read so far are returned.
					while ((remaining > 0) && ((actual = in.read(chunk, 0, Math.min(chunk.length, remaining))) != -1))
					{
						out.write(chunk, 0, actual);
						remaining -= actual;
					}
					return new Text(out.toByteArray());
				} else {
					logger.warn("getFileViaHttp('" + url + "'): receiving files without length in header not supported!");
				}
			} else {
				logger.info("getFileViaHttp('" + url + "'): HTTP response code: " + returnCode);
			}

		} catch(Exception e) {
			logger.warn("getFileViaHttp('" + url + "'): " + e.toString());
		} finally {
			// clean up output / close connection
			try{if(in != null)in.close();}catch(IOException ioEx){}
			try{if(conn != null)conn.close();}catch(IOException ioEx){}
		}
		// Reached on a non-200 response, a missing length or any exception.
		return null;
	}
    
    @Override
    public void run() {
    	if (delaySeconds>0) {
	    	// Seconds become milliseconds for sleep; an interrupt only ends the wait early, and
	    	// the check still runs.
	    	delaySeconds *= 1000;
	    	try {
				sleep(delaySeconds);
			} catch (InterruptedException e) {
			}
    	}

		// Spaces in the version become underscores so the build value stays a single query token.
		String url = System.getProperty("remote.update.url", "https://update-server.example/update.php") + "?app=client&build=" + RemoteMidlet.appVersion.toString().replace(' ', '_');

		if (RemoteMidlet.preferences.isBetaNotifications() || (RemoteMidlet.appVersion.isBeta())) {
			url += "&beta=true";
		}
		
		url += "&platform=" + PlatformFacade.getPlatformName();
		
		// adding platform details 
		String platformDetail = "";
		// Known attribute values map straight to a suffix. Unknown or missing values fall back to
		// the facade checks, and if none match, nothing is added. The suffix is appended to the
		// platform name, e.g. "&platform=X_Asha".
		String platform = RemoteMidlet.getAppAttribute("Nokia-Platform");
		if (null != platform) {
	    	if (platform.equals("S40_TT")) {
	    		platformDetail += "_S40TT";
	    	} else {
    			if (platform.equals("S40_FT")) {
    				platformDetail += "_S40FT";
    			} else {
    				if (platform.equals("Asha")) {
    					platformDetail += "_Asha";
    				} else { // if no known Nokia-Platform detected
        				if (PlatformFacade.isPlatformTwoFlavorOne()) {
        					platformDetail += "_S40TT";
        				} else {       			
        					if (PlatformFacade.isPlatformTwoFlavorTwo()) {
        						platformDetail += "_S40FT";
        					} else {
            					if (PlatformFacade.isPlatformTwoFlavorThree()) {
            						platformDetail += "_Asha";
            					}
        					}
        				}
        			}
	    		}
	    	}
		} else { // if no "Nokia-Platform" header detected
			if (PlatformFacade.isPlatformTwoFlavorOne()) {
				platformDetail += "_S40TT";
			} else {       			
				if (PlatformFacade.isPlatformTwoFlavorTwo()) {
					platformDetail += "_S40FT";
				} else {
					if (PlatformFacade.isPlatformTwoFlavorThree()) {
						platformDetail += "_Asha";
					}
				}
			}
		}
		url += platformDetail;
		url += "&details=" + PlatformFacade.getPlatformProperty().replace(' ', '_');
		
		Text content = fetchFile(url);
    	
    	if (null != content) {
			// Expected body: line one "true", line two the version, line three "autoinstall" or
			// "download", line four the install URL; missing lines leave the defaults.
			Text[] updateData = content.split('\n');
			if (updateData.length > 0) {
				if (updateData[0].equalsIgnoreCase("true")) {
					updateAvailable = true;
				}
			}
			if (updateData.length >= 2) {
				newVersion  = updateData[1].toString();
			}
			if (updateData.length >= 3) {
				if (updateData[2].equalsIgnoreCase("autoinstall")) updateAction = AUTO_INSTALL;
				if (updateData[2].equalsIgnoreCase("download")) updateAction = DOWNLOAD;
			}
			if (updateData.length >= 4) {
				installUrl = updateData[3].toString();
			}
    	}
    	
		// A message appears only when the flag is true, the action is DOWNLOAD and a URL was
		// given; AUTO_INSTALL is parsed but nothing here acts on it.
		if (updateAvailable) {
			if (updateAction==DOWNLOAD) {
				if (installUrl != null) {
					String text = Localizer.translate("An update to version " + newVersion + " is available");
					RemoteMidlet.mainScreen.showMessage(3, "INSTALL=" + installUrl, text);
				}
			}
		}
    }

}
