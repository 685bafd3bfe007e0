package com.xy.gm.entity.bean;

import java.io.Serializable;

/**
 * GM reply: code 0 ok, 1 player or item not found, 3 mail too long, 4 bad format.
 */
public class ReturnMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	private short code;

	public ReturnMsg() {
	}

	public ReturnMsg(short code) {
		this.code = code;
	}

	public short getCode() {
		return code;
	}

	public void setCode(short code) {
		this.code = code;
	}
}
