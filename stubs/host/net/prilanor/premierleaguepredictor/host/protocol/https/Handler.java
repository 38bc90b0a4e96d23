// Part of the host (named by -Djava.protocol.handler.pkgs): Android's HttpURLConnection lets a
// request without a body keep a chunked streaming mode, the JDK's refuses it ("cannot write to a
// URLConnection if doOutput=false"), and the Facebook SDK sets that mode on every request. HTTPS
// connections here are the JDK's, given the streaming mode only once a body is asked for.
package net.prilanor.premierleaguepredictor.host.protocol.https;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        try {
            URLStreamHandler jdk = (URLStreamHandler) Class.forName("sun.net.www.protocol.https.Handler")
                    .getDeclaredConstructor().newInstance();
            return new Connection((HttpsURLConnection) new URL(null, url.toString(), jdk).openConnection());
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    /**
     * Only the methods overridden below reach the JDK connection. Others, such as getHeaderFields,
     * getResponseMessage, setFixedLengthStreamingMode or addRequestProperty, act on this wrapper's
     * own unconnected state. So getHeaderFields gives an empty map and getResponseMessage gives
     * null, unlike a plain HttpsURLConnection.
     */
    private static class Connection extends HttpsURLConnection {
        private final HttpsURLConnection jdk;
        private int chunkLength = -1;

        Connection(HttpsURLConnection jdk) {
            super(jdk.getURL());
            this.jdk = jdk;
        }

        @Override
        public void setChunkedStreamingMode(int chunkLength) {
            // Unlike HttpURLConnection, this throws no IllegalStateException when already
            // connected or after a fixed-length mode was set.
            this.chunkLength = chunkLength;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            if (chunkLength >= 0)
                jdk.setChunkedStreamingMode(chunkLength);
            return jdk.getOutputStream();
        }

        @Override public void setDoOutput(boolean doOutput) { jdk.setDoOutput(doOutput); }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { jdk.setRequestMethod(method); }
        @Override public String getRequestMethod() { return jdk.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { jdk.setRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return jdk.getRequestProperty(key); }
        @Override public void setConnectTimeout(int timeout) { jdk.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { jdk.setReadTimeout(timeout); }
        @Override public int getResponseCode() throws IOException { return jdk.getResponseCode(); }
        @Override public InputStream getInputStream() throws IOException { return jdk.getInputStream(); }
        @Override public InputStream getErrorStream() { return jdk.getErrorStream(); }
        @Override public String getHeaderField(String name) { return jdk.getHeaderField(name); }
        @Override public void connect() throws IOException { jdk.connect(); }
        @Override public void disconnect() { jdk.disconnect(); }
        @Override public boolean usingProxy() { return jdk.usingProxy(); }
        @Override public String getCipherSuite() { return jdk.getCipherSuite(); }
        @Override public Certificate[] getLocalCertificates() { return jdk.getLocalCertificates(); }
        @Override public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException { return jdk.getServerCertificates(); }
    }
}
