package connection.transport;

/**
 * An interface for connections with content.
 * 
 *
 */
public interface ContentConnection extends IOConnection {
    /**
     * @return type of the connected content
     */
    public String getContentType();

    /**
     * @return length of the connected content
     */
    public long getContentLength();
}
