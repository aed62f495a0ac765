/*
 * Serializable pair of strings, boardRoom and cornet, stored in PersonInfo's roomCornet list and
 * serialized along with it.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import java.io.Serializable;

public class RoomCornet implements Serializable {
	
	private String boardRoom;//群组号
	private String cornet;//群释群呼号
	
	public String getBoardRoom() {
		return boardRoom;
	}
	public void setBoardRoom(String boardRoom) {
		this.boardRoom = boardRoom;
	}
	public String getCornet() {
		return cornet;
	}
	public void setCornet(String cornet) {
		this.cornet = cornet;
	}
	
}
