/*
 * Builds a tree of FrameParam values from SAX events. A dict or array element pushes a new
 * container on a stack when it opens, and the container is attached to its parent when it closes.
 * Every other element except plist becomes a scalar value, built from the text collected since its
 * start tag. A key element's text is kept and used for the next value put into a dict. The
 * outermost value ends up in the Root.
 */
package com.zendetor.tool.plist;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 解析时接收PlistParser的SAX事件, 建出plist的值树。
 */
public class PlistBuilder extends DefaultHandler {

    /** plist根元素, 持有最外层的值 */
    public static class Root {
        private FrameParam value;

        public FrameParam getArray() {
            return value;
        }
    }

    private final Root root = new Root();
    private final Deque<FrameParam> containers = new ArrayDeque<>();
    private final StringBuilder text = new StringBuilder();
    private String key;

    public Root getRoot() {
        return root;
    }

    /** 不去网上取plist的DTD */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // Every external entity, not only the DTD, resolves to empty input.
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing at each start tag drops the whitespace between tags, so a scalar's text holds
        // only its own content.
        text.setLength(0);
        if (qName.equals("dict")) {
            containers.push(new PlistDict());
        } else if (qName.equals("array")) {
            containers.push(new PlistArray());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("key")) {
            key = text.toString();
        } else if (qName.equals("dict") || qName.equals("array")) {
            add(containers.pop());
        } else if (!qName.equals("plist")) {
            add(new FrameParam(qName, text.toString()));
        }
        text.setLength(0);
    }

    private void add(FrameParam value) {
        FrameParam parent = containers.peek();
        if (parent == null) {
            // With no open container the value becomes the root, and any later top-level value
            // replaces it.
            root.value = value;
        } else if (parent instanceof PlistArray) {
            ((PlistArray) parent).add(value);
        } else {
            ((PlistDict) parent).put(key, value);
        }
    }
}
