package connection.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Implementation of {@link HttpConnection} using HTTP protocol.
 * 
 *
 */
public final class HttpUrlConnection implements HttpConnection {

    private HttpURLConnection connection;

    /**
     * Creates a new HTTP connection
     *
     * @param URL peer's URL to connect to with HTTP
     *
     * @throws IOException if connection cannot be established
     */
    public HttpUrlConnection(String URL) throws IOException {
        // openConnection only prepares the request; nothing is sent until a stream, header or
        // response code is requested. The cast holds for the http and https URLs, the only schemes
        // ConnectionOpener passes here.
        connection = (HttpURLConnection) new URL(URL).openConnection();
    }

    /**
     * @see {@link HttpConnection#getInputStream()}
     */
    @Override
    public final InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    /**
     * @see {@link HttpConnection#getHeader(String)}
     */
    @Override
    public final String getHeader(String name) {
        // Returns null when the response has no such header.
        return connection.getHeaderField(name);
    }

    /**
     * @see {@link HttpConnection#setHeader(String, String)}
     */
    @Override
    public final void setHeader(String key, String value) {
        // Request headers must be set before the request is sent, otherwise setRequestProperty
        // throws IllegalStateException.
        connection.setRequestProperty(key, value);
    }

    /**
     * @see {@link HttpConnection#getOutputStream()}
     */
    @Override
    public final OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    /**
     * @see {@link HttpConnection#close()}
     */
    @Override
    public final void close() {
        connection.disconnect();
    }

    /**
     * @see {@link HttpConnection#getContentType()}
     */
    @Override
    public final String getContentType() {
        return connection.getContentType();
    }

    /**
     * @see {@link HttpConnection#getContentLength()}
     */
    @Override
    public final long getContentLength() {
        // The int result is -1 when the length is unknown or too large for an int.
        return connection.getContentLength();
    }

    /**
     * @see {@link HttpConnection#getUrl()}
     */
    @Override
    public final String getUrl() {
        return connection.getURL().toString();
    }

    /**
     * @see {@link HttpConnection#getResponseCode()}
     */
    @Override
    public final int getResponseCode() throws IOException {
        // Sends the request first if it has not been sent yet.
        return connection.getResponseCode();
    }
}
