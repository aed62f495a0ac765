/*
 * Chooses the family of body builders for a message from the domains of its two ends. Two factory
 * instances are created once, in a static map keyed by domain string. factory returns the CRM
 * instance when either domain is CRM and the common instance otherwise. Subclasses then map a
 * content type to a BodyBuilder.
 */
package com.pingan.core.im.parser.convert.factory;

import android.support.v4.util.ArrayMap;

import com.pingan.core.im.parser.convert.bodybuilder.BodyBuilder;
import com.pingan.core.im.parser.protobuf.chat.ChatMessage;
import com.pingan.core.im.parser.protobuf.common.Domain;

import java.util.Map;

/**
 * 消息构建工厂，根据构建条件
 * 
 * 
 */
public abstract class BodyBuilderFactory {

	public static final String DEFAULT_DOMAIN = "chat.example";
	public static final String CRM_DOMAIN = "crm.chat.example";

	private static Map<String, BodyBuilderFactory> bodyBuilderFactories = new ArrayMap<String, BodyBuilderFactory>();

	static {
		bodyBuilderFactories.put(CRM_DOMAIN, new CrmBodyBuilderFactory());
		bodyBuilderFactories.put(DEFAULT_DOMAIN, new CommonBodyBuilderFactory());
	}

	public static BodyBuilderFactory factory(Domain domain, Domain domain2) {
		final BodyBuilderFactory bodyBuilderFactory;
		// The order of the two arguments does not matter: MAIN to CRM and CRM to MAIN both get the
		// CRM factory.
		if (Domain.CRM == domain || Domain.CRM == domain2) {
			bodyBuilderFactory = BodyBuilderFactory.bodyBuilderFactories.get(BodyBuilderFactory.CRM_DOMAIN);
		} else {
			bodyBuilderFactory = BodyBuilderFactory.bodyBuilderFactories.get(BodyBuilderFactory.DEFAULT_DOMAIN);
		}
		return bodyBuilderFactory;
	}

	public abstract BodyBuilder getBodyBuilder(ChatMessage.ContentType contentType);
}
