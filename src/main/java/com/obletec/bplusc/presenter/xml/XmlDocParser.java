/*
 * Turns a UTF-8 XML stream into a ResponseTree with the platform pull parser. A stack holds the
 * elements still open: each start tag becomes a child of the stack's top, or the root when the
 * stack is empty, and each end tag pops it. Text is buffered between tag boundaries, and only
 * elements without children keep it as their value. Parser errors and a document with no element
 * both surface as an IOException that names the source.
 */
package com.obletec.bplusc.presenter.xml;

import android.util.Xml;

import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads an XML server reply into a ResponseTree.
 */
public class XmlDocParser {

    /**
     * Parses a UTF-8 XML stream.
     *
     * @param source where the stream comes from, for the error message
     */
    public ResponseTree parse(InputStream in, String source) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            Deque<ResponseNode> open = new ArrayDeque<ResponseNode>();
            ResponseNode root = null;
            // The buffer is cleared at every start and end tag, so a leaf's value is only the text
            // between its own tags, with several TEXT events for one leaf joined together.
            StringBuilder text = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    ResponseNode node = new ResponseNode(parser.getName());
                    if (open.isEmpty()) {
                        root = node;
                    } else {
                        open.peek().addChild(node);
                    }
                    open.push(node);
                    text.setLength(0);
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    ResponseNode node = open.pop();
                    // An element with children gets no value, even when text sits between them; an
                    // empty leaf gets "".
                    if (node.getChildren().isEmpty()) {
                        node.setValue(text.toString());
                    }
                    text.setLength(0);
                }
            }
            if (root == null) {
                throw new IOException("no XML element in " + source);
            }
            return new ResponseTree(root);
        } catch (XmlPullParserException e) {
            throw new IOException("bad XML in " + source + ": " + e.getMessage());
        }
    }
}
