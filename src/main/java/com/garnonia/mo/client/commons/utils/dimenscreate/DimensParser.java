/*
 * Reads a dimens.xml stream with SAX into a list of name/value pairs, in document order and
 * keeping duplicates. An anonymous handler holds the entry being built and a text buffer between
 * callbacks. Start fills the name, characters collect the text, and end stores the trimmed value.
 * The stream is closed whether or not parsing succeeds.
 */
package com.garnonia.mo.client.commons.utils.dimenscreate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * 解析dimens.xml，每个&lt;dimen name="x"&gt;value&lt;/dimen&gt;得到一个DimenValues
 */
public class DimensParser {

    public List<DimenValues> parse(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        final List<DimenValues> list = new ArrayList<DimenValues>();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                // Non-null only between a dimen's start and end tags, so text outside dimen
                // elements is ignored.
                private DimenValues current;
                // SAX may deliver one element's text in several chunks, so they are collected
                // here.
                private final StringBuilder text = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if ("dimen".equals(qName)) {
                        current = new DimenValues();
                        // A dimen without a name attribute gets a null name.
                        current.name = attributes.getValue("name");
                        // The buffer is cleared at each dimen start, so one entry's text never
                        // leaks into the next.
                        text.setLength(0);
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    if (current != null) {
                        // Text of any nested elements inside a dimen is appended too.
                        text.append(ch, start, length);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    if ("dimen".equals(qName) && current != null) {
                        // Trimming drops the indentation and line breaks around the value, e.g.
                        // "\n  30px\n" becomes "30px".
                        current.value = text.toString().trim();
                        list.add(current);
                        current = null;
                    }
                }
            });
        } finally {
            // Closed here even when parsing throws.
            in.close();
        }
        return list;
    }
}
