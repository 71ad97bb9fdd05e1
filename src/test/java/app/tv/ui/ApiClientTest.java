/*
 * Exercises ApiClient's fetch, parseXml and getElementText against a local HttpServer. The server
 * answers every path with a fixed login XML, except /broken, which gets a 500 with an error body.
 * Each test starts and stops its own server, so no port or state carries over between tests.
 */
package app.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port; base is then built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean broken = exchange.getRequestURI().getPath().equals("/broken");
            byte[] body = (broken ? "<error>down</error>"
                    : "<login><user><user_loggedsession><![CDATA[abc123]]></user_loggedsession><user_name>Somchai</user_name></user></login>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            // The length passed must match body.length exactly, since the body is written in one
            // piece right after.
            exchange.sendResponseHeaders(broken ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fetchesAndReadsElements() {
        ApiClient client = new ApiClient();
        Document doc = client.parseXml(client.fetch(base + "/api-m/user/loginnew/?user_email=a"));
        Element user = (Element) doc.getElementsByTagName("user").item(0);
        // The session sits in a CDATA section, and getElementText returns its content as plain
        // text.
        assertEquals("abc123", client.getElementText(user, "user_loggedsession"));
        assertEquals("Somchai", client.getElementText(user, "user_name"));
        // An element missing from the parent gives an empty string, not null.
        assertEquals("", client.getElementText(user, "user_points"));
    }

    @Test
    public void serverErrorGivesItsBody() {
        // A 500 status does not make fetch fail: it still returns the response body.
        assertEquals("<error>down</error>", new ApiClient().fetch(base + "/broken"));
    }

    @Test
    public void doctypeIsRefused() {
        // Input with a DOCTYPE that declares an external entity makes parseXml return null instead
        // of a document.
        assertNull(new ApiClient().parseXml("<!DOCTYPE x [<!ENTITY e SYSTEM \"file:///etc/passwd\">]><x>&e;</x>"));
    }
}
