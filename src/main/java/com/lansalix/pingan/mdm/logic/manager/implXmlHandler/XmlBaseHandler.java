/*
 * SAX callbacks turn a flat plist into key-to-text pairs. The end of a key element remembers the
 * key. The next string, integer or real element, or an empty true or false element seen in
 * startElement, stores the value and clears the key.
 */
package com.lansalix.pingan.mdm.logic.manager.implXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;

/**
 * Reads a command plist: every {@code <key>} with the value element that follows it
 * ({@code <string>}, {@code <integer>}, {@code <true/>}, {@code <false/>}) into a map.
 */
public class XmlBaseHandler extends DefaultHandler {

    private final HashMap<String, String> data = new HashMap<String, String>();
    private final StringBuilder text = new StringBuilder();
    private String currentKey;

    public HashMap<String, String> getData() {
        return data;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Starting any element discards buffered text, so only the innermost element's characters
        // are kept.
        text.setLength(0);
        String name = qName != null && qName.length() > 0 ? qName : localName;
        // Empty true/false tags store their own name; e.g. key allowCamera followed by false gives
        // allowCamera = "false".
        if (currentKey != null && ("true".equals(name) || "false".equals(name))) {
            data.put(currentKey, name);
            currentKey = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = qName != null && qName.length() > 0 ? qName : localName;
        if ("key".equals(name)) {
            currentKey = text.toString().trim();
        } else if (currentKey != null && ("string".equals(name) || "integer".equals(name) || "real".equals(name))) {
            // A repeated key overwrites its earlier value.
            data.put(currentKey, text.toString().trim());
            currentKey = null;
        }
        text.setLength(0);
    }
}
