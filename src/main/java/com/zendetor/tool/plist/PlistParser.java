/*
 * Runs a SAX parse of an XML plist stream into the builder given by setBuilder, which must be set
 * before parse is called. getResult returns that same builder, whose getRoot holds the parsed
 * value.
 */
package com.zendetor.tool.plist;

import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * XML plist解析器: 把文件交给设置的PlistBuilder, 结果就是这个builder。
 */
public class PlistParser {

    private PlistBuilder builder;

    public void setBuilder(PlistBuilder builder) {
        this.builder = builder;
    }

    /**
     * @throws IllegalStateException 没有设置builder, 或者不是合法的XML
     */
    public void parse(InputStream inputStream) throws IOException {
        if (builder == null) {
            throw new IllegalStateException("no PlistBuilder set");
        }
        try {
            // A new SAX parser is created on each call. IOException from the stream propagates
            // unchanged.
            SAXParserFactory.newInstance().newSAXParser().parse(inputStream, builder);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object getResult() {
        // The result is typed Object, so callers cast it back to PlistBuilder.
        return builder;
    }
}
