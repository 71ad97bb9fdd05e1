/*
 * Returns the node at an index, or null when the index is out of range.
 */
package app.tv.ui;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/* NodeList helper */
public class NodeListUtil {

    public static Node itemAt(NodeList nodeList, int index) {
        return nodeList.item(index);
    }
}
