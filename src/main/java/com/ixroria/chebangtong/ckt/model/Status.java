/*
 * The terminal's binding status, held and compared as a string.
 */
package com.ixroria.chebangtong.ckt.model;

/**
 * 终端绑定状态, "1"为已绑定
 */
public class Status
{
	private String status;

	public String getStatus()
	{
		return status;
	}
}
