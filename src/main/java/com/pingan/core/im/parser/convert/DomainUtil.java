/*
 * Converts between the four known server domain strings and the Domain enum, in both directions.
 * For those four values, getDomain and domainDesc undo each other. Both throw
 * IllegalArgumentException for null or any other input instead of returning a fallback.
 */
package com.pingan.core.im.parser.convert;

import com.pingan.core.im.parser.protobuf.common.Domain;

public class DomainUtil {

	private static final String MAIN = "chat.example";
	private static final String PUBLIC = "publicservice.chat.example";
	private static final String GROUP = "conference.chat.example";
	private static final String CRM = "crm.chat.example";

	/**
	 * Matching uses equals, so it is exact and case-sensitive: a full JID with a node or resource,
	 * or a domain in upper case, is rejected.
	 */
	public static Domain getDomain(String domainJid) {
		if (domainJid == null)
			throw new IllegalArgumentException("jid is null");

		Domain domain;
		if (MAIN.equals(domainJid)) {
			domain = Domain.MAIN;
		} else if (PUBLIC.equals(domainJid)) {
			domain = Domain.PUBLIC;
		} else if (GROUP.equals(domainJid)) {
			domain = Domain.GROUP;
		} else if (CRM.equals(domainJid)) {
			domain = Domain.CRM;
		} else {
			throw new IllegalArgumentException("unknown domain, " + domainJid);
		}

		return domain;
	}

	public static String domainDesc(Domain domain) {
		if (domain == null)
			throw new IllegalArgumentException("domain is null");

		String domainDesc;
		switch (domain) {
		case MAIN:
			domainDesc = MAIN;
			break;
		case PUBLIC:
			domainDesc = PUBLIC;
			break;
		case GROUP:
			domainDesc = GROUP;
			break;
		case CRM:
			domainDesc = CRM;
			break;
		default:
			throw new IllegalArgumentException("unknown domain, " + domain);
		}

		return domainDesc;
	}

}
