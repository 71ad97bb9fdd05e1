/*
 * XML writer of the local replacement of the Uflix app's backend: elements and escaped text only
 * (no attributes, no DOCTYPE), the way the app's DOM reader takes them.
 */
package uflix.backend;

final class Xml {
    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

    Xml open(String tag) {
        sb.append('<').append(tag).append('>');
        return this;
    }

    Xml close(String tag) {
        sb.append("</").append(tag).append(">\n");
        return this;
    }

    /** One element holding text; empty text gives an empty element. */
    Xml el(String tag, Object value) {
        String s = value == null ? "" : String.valueOf(value);
        sb.append('<').append(tag).append('>');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                default -> sb.append(c);
            }
        }
        sb.append("</").append(tag).append('>');
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
