/*
 * Base class for SAX handlers. A subclass overrides the DefaultHandler callbacks, and parseData
 * runs a namespace-aware parse of a byte array with the subclass itself as the handler.
 */
package com.pingan.core.im.http.datahandle;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * SAX 数据处理基类: parseData 用子类作为处理器解析 XML 字节
 */
public abstract class DataHandler extends DefaultHandler {

	public void parseData(byte[] data) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// With namespace awareness on, callbacks receive the namespace URI and the local name
		// separately.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new ByteArrayInputStream(data)), this);
	}
}
