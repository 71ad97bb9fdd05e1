/*
 * Fetches text over HTTP(S) with OkHttp and reads values out of XML replies with the DOM parser.
 * fetch builds a new client on every call, runs the request synchronously on the calling thread,
 * and returns the body as a string, or null when the call or the body read fails. parseXml turns
 * that string into a Document, or null on any error. getElementText and getNodeText then take the
 * first text or CDATA child of the first matching element, falling back to "". Callers chain these
 * steps in that order.
 */
package app.tv.ui;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import okhttp3.ConnectionSpec;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiClient {

    /**
     * Blocking GET, so it must run off the main thread because execute() waits for the reply. The
     * HTTP status is not checked, so an error page's body is returned like any other.
     */
    public String fetch(String url) {
        Log.e("url", url.replaceFirst("\\?.*", "")); // the query carries sessions and passwords

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        builder.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
        builder.addInterceptor(new RetryInterceptor(this));

        OkHttpClient client = builder.build();

        Response response = null;
        Request.Builder requestBuilder = new Request.Builder();
        Objects.requireNonNull(url, "url == null");

        // WebSocket schemes are mapped to their HTTP equivalents
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }

        // HttpUrl.get throws IllegalArgumentException for a malformed or non-http(s) URL. That
        // exception is not caught here, so it reaches the caller.
        requestBuilder.url(HttpUrl.get(url));

        Request request = requestBuilder.build();

        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response == null) {
            return null;
        }

        try {
            // string() reads the whole body and closes it, decoding with the charset from
            // Content-Type and using UTF-8 when none is given.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null on any configuration, parse or read error, logging only the message. A document
     * that declares a DOCTYPE counts as a parse error.
     */
    public Document parseXml(String xml) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Refuse DOCTYPE declarations so no external entities are resolved
        try {
            // If the parser does not support this feature, the exception is swallowed and parsing
            // goes on without it.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource source = new InputSource();
            source.setCharacterStream(new StringReader(xml));
            return builder.parse(source);
        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        }
    }

    /**
     * Returns the value of the first direct text or CDATA child, skipping any elements or comments
     * before it. Only that one child is read, so "a", then <b/>, then "c" yields just "a". A null
     * node, or one with no children, gives "" rather than null.
     */
    public final String getNodeText(Node node) {
        if (node != null && node.hasChildNodes()) {
            Node child = node.getFirstChild();
            while (child != null) {
                // CDATA (4) or text (3) node
                if (child.getNodeType() == Node.CDATA_SECTION_NODE || child.getNodeType() == Node.TEXT_NODE) {
                    return child.getNodeValue();
                }
                child = child.getNextSibling();
            }
        }
        return "";
    }

    /**
     * Uses only the first descendant named tagName in document order, at any depth. When there is
     * none, item(0) is null and the result is "".
     */
    public String getElementText(Element element, String tagName) {
        return this.getNodeText(element.getElementsByTagName(tagName).item(0));
    }
}
