/*
 * Mutable user record with public fields and no methods; all int fields start at zero, username,
 * password, mobile, email and icon start empty, and sid, location, access and Message start null.
 */
package com.ixroria.chebangtong.client.model;

/**
 * User 
 *
 */

public class User{
	
	public int staffid;
	
	public int uid;
	
	public String username = "";
	
	public String password = "";
	
	public String sid;
	
	public String mobile = "";
	
	public String email = "";
	
	public String icon = "";

	public int utype = 0;
	
	public int vipstatus = 0;
	
	public int userlevel = 0;
	
	public String location = null;
	
	public String access = null;
	
	public String Message;
	
}
