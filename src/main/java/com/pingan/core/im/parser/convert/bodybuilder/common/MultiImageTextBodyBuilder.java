/*
 * Fills a ChatMessage's multi_image_text_body from a packet whose body holds one or more link
 * elements. The body is written back to text and parsed with DOM, with DOCTYPE declarations
 * refused, and each link becomes one ImageTextItem in document order. Any parse or other exception
 * is printed and swallowed, and the message is left without this body.
 */
package com.pingan.core.im.parser.convert.bodybuilder.common;

import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.convert.bodybuilder.BodyBuilder;
import com.pingan.core.im.parser.protobuf.chat.ChatMessage;
import com.pingan.core.im.parser.protobuf.chat.ImageTextItem;
import com.pingan.core.im.parser.protobuf.chat.MultiImageTextBody;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MultiImageTextBodyBuilder extends BodyBuilder {

	/* xml结构说明：
	 * <body>
	        <links>
	                多条情况：多个（<link>子节点）
	                单条情况：一个（<link>子节点）
	        </links>
		</body>
		
	*/
	//单个link-节点
        private static final String LINK = "link";
        //title - 标题
        private static final String TITLE = "title";
        //desc  -描述
        private static final String DESC = "desc";
        //album -缩略图
        private static final String ALBUM = "album";
        //URL -URL
        private static final String URL = "url";
	
	@Override
	public void initializeMessageBodyBuilder(ChatMessage.Builder messageBuilder, PAPacket p) {
		
		ChatMessage.Builder builder = messageBuilder;

		//获取body节点
		String bodyContent = p.getChild("body").toStringWithNoEncode();
		
		MultiImageTextBody.Builder multBuilder = new MultiImageTextBody.Builder();
		
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DTDs so the packet body cannot pull in external entities
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not know this feature
		}
		
		List<ImageTextItem> multIT = new ArrayList<ImageTextItem>();
		
		try {
			
			final DocumentBuilder builderD = factory.newDocumentBuilder();
			final Document doc = builderD.parse(new ByteArrayInputStream(bodyContent.getBytes()));

			//获取所有的LINK节点
			final Element rootElement = doc.getDocumentElement();
			// getElementsByTagName searches all descendants, so it collects link elements nested
			// anywhere under body, not only those directly under links.
			final NodeList links = rootElement.getElementsByTagName(LINK);
			
			//获取单个link的节点，并且每个link归属于一个ImageTextItem
			for (int i = 0; i < links.getLength(); i++) {
				
				final Element item = (Element) links.item(i);
				NodeList nodeList = item.getChildNodes();
				
				Node node;
				ImageTextItem.Builder itBuilder = new ImageTextItem.Builder();
				
				for (int j=0; j < nodeList.getLength(); j++) {
					
					node = nodeList.item(j);
					// The child list includes whitespace text nodes named #text, which match none
					// of the keys and are skipped. A key that appears twice overwrites its earlier
					// value.
					final String key = node.getNodeName();
					
					//判断key是否在适合的字符列表中
					if(key.equals(TITLE)) {
		        		itBuilder.title(getNodeValue(node));
		        	}else if(key.equals(DESC)) {
		        		itBuilder.description(getNodeValue(node));
		        	}else if(key.equals(ALBUM)) {
		        		itBuilder.album(getNodeValue(node));
		        	}else if(key.equals(URL)) {
		        		itBuilder.url(getNodeValue(node));
		        	}
				}
				
				//保存一个
				multIT.add(itBuilder.build());
			}
			//全部获取
			multBuilder.item(multIT);
			builder.multi_image_text_body(multBuilder.build());
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch(SAXException sa) {
			sa.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
        
	}
	
	/**
	 * For a plain text element this returns its text. An empty element yields null, and so does an
	 * element whose first child is another element.
	 */
	private String getNodeValue( Node node )
    {
        return node.getFirstChild()!=null ? node.getFirstChild().getNodeValue() : null ;
    }
}
