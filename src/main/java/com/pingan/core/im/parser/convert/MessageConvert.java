/*
 * Turns parsed XML packets into protobuf messages. toPbMessageChat copies the id, type, sender and
 * receiver JIDs and the named properties into a ChatMessage builder. It then picks a body builder
 * from the domains of both JIDs and the contentType property, and lets that builder fill in the
 * body. toPbMessageReceipt wraps the msgID text of a receipt body, and isReciptMessage recognises
 * such receipts by the body namespace. Both converters return null for a null packet.
 */
package com.pingan.core.im.parser.convert;

import android.text.TextUtils;

import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.parser.convert.bodybuilder.BodyBuilder;
import com.pingan.core.im.parser.convert.factory.BodyBuilderFactory;
import com.pingan.core.im.parser.protobuf.chat.ChatMessage;
import com.pingan.core.im.parser.protobuf.common.ClientReceipt;
import com.pingan.core.im.parser.protobuf.common.Jid;
import com.pingan.core.im.parser.protobuf.common.Property;

import java.util.ArrayList;
import java.util.List;

public class MessageConvert {

    public ChatMessage toPbMessageChat(PAPacket p){
    	ChatMessage.Builder builder=null;
    	ChatMessage message=null;
        if(p!=null){
        	ChatMessage.ContentType contentType=null;
        	// The type attribute goes to ChatMessage.Type.valueOf as it stands, so it must spell
        	// an enum constant exactly.
        	builder = new ChatMessage.Builder()
            		.msg_id(p.getPacketID())
            		.type(ChatMessage.Type.valueOf(p.getAttribute("type")));
        	
            String fromJid=p.getAttribute("from");
            String toJid=p.getAttribute("to");            
            Jid.Builder fromJidBuilder=getJidBuilder(fromJid);
            Jid.Builder toJidBuilder=getJidBuilder(toJid);
            Jid from=fromJidBuilder.build();
            Jid to=toJidBuilder.build();
            
            builder.from_jid(from)
            	.to_jid(to);
            
            //add properties
            ArrayList<XmlItem> propertyItemes = p.getChild("properties").getChildList("property");
    		List<Property> properties=new ArrayList<Property>();
    		for (XmlItem item:propertyItemes) {
    		    String prop_key_str = item.getValue("name");
    		    String value = item.getValue("value");
    		    // The contentType property is parsed as a decimal integer, so "3" becomes
    		    // ContentType.fromValue(3). The same value later chooses which body builder runs.
    		    if("contentType".equals(prop_key_str)) {
                    contentType = ChatMessage.ContentType.fromValue(Integer.parseInt(value));
                    builder.content_type(contentType);
                }
    		    Property.TYPE propType = Property.TYPE.valueOf(prop_key_str);
                if (propType != null && value != null) {
                    properties.add(new Property.Builder().prop_name(propType).value(value).build());
                }
    		}
    		builder.property(properties);
    		
    		// If either end is in the CRM domain, the CRM body builders are used, so both JIDs
    		// must be built before this lookup.
    		BodyBuilderFactory factory = BodyBuilderFactory.factory(from.domain, to.domain);
    		BodyBuilder bodyBuilder = factory.getBodyBuilder(contentType);
            // Runs last, so the body builder receives the shared builder with the id, type, JIDs
            // and properties already set.
            bodyBuilder.initializeMessageBodyBuilder(builder, p);
       
            message = builder.build();
        }
        return message;
    }
    
    public ClientReceipt toPbMessageReceipt(PAPacket p){
    	ClientReceipt.Builder builder=null;
    	ClientReceipt message=null;
    	if(p!=null){
    		// The text of body/msgID becomes the id of the message being acknowledged.
    		String msg_id=p.getChild("body").getChild("msgID").getValue();
    		builder = new ClientReceipt.Builder()
			.msg_id(msg_id);
    		message = builder.build();
    	}
    	return message;
    }
    
    /**
     * Splits a JID string into node, domain and resource. A node that does not parse as a long,
     * such as a plain name, is dropped and the Jid has no node. An unknown domain throws from
     * DomainUtil, which aborts the whole conversion.
     */
    private Jid.Builder getJidBuilder(String sjid){
        JidManipulator manipulator = JidManipulator.Factory.create();
        
        String node = manipulator.getUsername(sjid);
        Jid.Builder builder = new Jid.Builder();
        if(!TextUtils.isEmpty(node)) {
            try {
                long id = Long.parseLong(node);
                builder.node(id);
            } catch (Exception e) {}
        }
        
        builder.domain(DomainUtil.getDomain(manipulator.getServerName(sjid)));
              
        String resource = manipulator.getResource(sjid);
        if(!TextUtils.isEmpty(resource)) {
            builder.resource(resource);
        }
        return builder;
    }
    
    /**
     * True only when the packet has a body child whose namespace equals the receipt namespace; a
     * packet with no body is never a receipt.
     */
    public static boolean isReciptMessage(PAPacket message){
    	XmlItem xmlItem = message.getChild("body");
    	boolean isReceipt;
		if (xmlItem != null) {
			isReceipt = "paic:msg:state".equals(xmlItem
					.getNamespace());
		} else {
			isReceipt = false;
		}

		return isReceipt;
	}
}
