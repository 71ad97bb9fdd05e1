package app.tv.ui;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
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

public class ApiClient {

    public String fetch(String url) {
        Log.e("url", url);

        z3.t_2 client = new z3.t_2(new z3.t_2.b_2());

        z3.t_2.b_2 builder = new z3.t_2.b_2();
        builder.s = a4.c.d("timeout", 5L, TimeUnit.SECONDS);
        builder.t = a4.c.d("timeout", 10L, TimeUnit.SECONDS);
        builder.u = a4.c.d("timeout", 10L, TimeUnit.SECONDS);
        builder.c_3 = a4.c.p(Arrays.asList(z3.h_2.f, z3.h_2.e, z3.h_2.g));
        builder.d.add(new RetryInterceptor(this));

        client = new z3.t_2(builder);

        z3.y_2 response = null;
        z3.w_2.a_2 requestBuilder = new z3.w_2.a_2();
        Objects.requireNonNull(url, "url == null");

        // WebSocket schemes are mapped to their HTTP equivalents
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }

        z3.q_2.a_2 urlBuilder = new z3.q_2.a_2();
        urlBuilder.c(null, url);
        requestBuilder.d(urlBuilder.a());

        z3.w_2 request = requestBuilder.a();

        try {
            z3.v_2 call = new z3.v_2(client, request, false);
            call.e = ((z3.n_2) client.g).a;
            response = call.b();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response == null) {
            return null;
        }

        try {
            z3.a0_2 body = response.h;
            j4.f_2 source = body.C();
            try {
                z3.s_2 contentType = body.B();
                Charset charset = a4.c.i;
                if (contentType != null) {
                    try {
                        String charsetName = contentType.b;
                        if (charsetName != null) {
                            charset = Charset.forName(charsetName);
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }

                String result = source.x(a4.c.b(source, charset));
                return result;
            } finally {
                a4.c.f(source);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Document parseXml(String xml) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Refuse DOCTYPE declarations so no external entities are resolved
        try {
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

    public final String getNodeText(Node node) {
        if (node != null && node.hasChildNodes()) {
            Node child = node.getFirstChild();
            while (child != null) {
                // CDATA (4) or text (3) node
                if (child.getNodeType() == 4 || child.getNodeType() == 3) {
                    return child.getNodeValue();
                }
                child = child.getNextSibling();
            }
        }
        return "";
    }

    public String getElementText(Element element, String tagName) {
        return this.getNodeText(element.getElementsByTagName(tagName).item(0));
    }
}
