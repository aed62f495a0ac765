/*
 * Holds one connection's settings: service name, host, port, compression flag, keep-alive interval
 * and reply timeout, plus a packet factory whose version is set in place. Login session, encrypt
 * key and username are not stored here; each call reads them again from the IMClientConfig
 * singleton, so they follow whatever that singleton currently holds.
 */
package com.pingan.core.im.server;

import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.protocol.packet.IMProtocolPacketFactory;

/**
 * 
* @ClassName: ConnectionConfiguration 
* 帐号连接配置管理
 */
public class ConnectionConfiguration {

	private String serviceName;
	private String host;
	private int port;
	private boolean usingCompression;

	private long keepAliveInterval;// 心跳包发送频率
	private long packetReplyTimeout;// 消息交互超时时间

	/**
	 * Created with version 1; setProtocolVersion changes this same instance, so callers holding
	 * the result of getProtocolVersion see the change.
	 */
	private IMProtocolPacketFactory protocolVersion = new IMProtocolPacketFactory(1);

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isUsingCompression() {
		return usingCompression;
	}

	public void setUsingCompression(boolean usingCompression) {
		this.usingCompression = usingCompression;
	}

	public long getKeepAliveInterval() {
		return keepAliveInterval;
	}

	public void setKeepAliveInterval(long keepAliveInterval) {
		this.keepAliveInterval = keepAliveInterval;
	}

	public long getPacketReplyTimeout() {
		return packetReplyTimeout;
	}

	public void setPacketReplyTimeout(long packetReplyTimeout) {
		this.packetReplyTimeout = packetReplyTimeout;
	}

	public void setProtocolVersion(int version) {
		// -1 is turned into 1, the factory's starting version; every other value is passed on
		// unchanged.
		if (version == -1) {
			version = 1;
		}
		this.protocolVersion.setVersion(version);
	}
	
	public IMProtocolPacketFactory getProtocolVersion() {
		return protocolVersion;
	}

	public String getLoginSession() {
		return IMClientConfig.getInstance().getLoginSession();
	}

	public String getEncryptkey() {
		return IMClientConfig.getInstance().getEncryptkey();
	}
	
	public String getUsername() {
		return IMClientConfig.getInstance().getUsername();
	}
	
	public long getUsernameToLong(){
		// Long.parseLong throws NumberFormatException when the username is null or not a decimal
		// number.
		return Long.parseLong(IMClientConfig.getInstance().getUsername());
	}
	
	@Override
	public String toString() {
		
		// Only the stored fields are printed; session, key and username are left out.
		return "服务器名称："+ this.serviceName+"\r\n主机地址："+this.host
				+ ", \r\n主机端口号："+ "port="+this.port
				+ ", \r\n是否使用压缩："+this.usingCompression
				+ "\r\n心跳包发送频率："+this.keepAliveInterval
				+ "\r\n消息交互超时时间："+this.packetReplyTimeout;
	}

}
