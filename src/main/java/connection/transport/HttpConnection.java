package connection.transport;

import java.io.IOException;

/**
 * An interface to handle connections using HTTP protocol.
 * 
 *
 */
public interface HttpConnection extends ContentConnection {
    /**
     * Gets one of the header field value
     *
     * @param name name of the header field to get
     *
     * @return the value of the header field
     */
    public String getHeader(String name);

    /**
     * Sets the value of a header field
     *
     * @param key name of the header
     * @param value header field value to set
     */
    public void setHeader(String key, String value);
    
    /**
     * Gets the URL of the connection
     *
     * @return URL
     */
    public String getUrl();
    
    /**
     * Gets the status code of the response
     *
     * @return numeric status code of the response
     *
     * @throws IOException if the response cannot be read
     */
    public int getResponseCode() throws IOException;
}
