/*
 * Read-only detailed profile of a master: uid, name, address, grade, workername and the
 * descriptive fields, all strings.
 */
package com.ixroria.chebangtong.ckt.model;

/**
 * 师傅详情
 */
public class MasterExt
{
	/**
	 * Keyed by uid, unlike Master, which carries both mid and a numeric id.
	 */
	private String uid;
	private String name;
	private String address;
	private String grade;
	private String workername;
	private String wendanum;
	private String repairmodels;
	private String introduction;
	private String goodfielddesc;
	private String goodnum;
	/**
	 * avatar is a plain string, and nothing here loads or checks it.
	 */
	private String avatar;

	public String getUid()
	{
		return uid;
	}

	public String getName()
	{
		return name;
	}

	public String getAddress()
	{
		return address;
	}

	public String getGrade()
	{
		return grade;
	}

	public String getWorkername()
	{
		return workername;
	}

	public String getWendanum()
	{
		return wendanum;
	}

	public String getRepairmodels()
	{
		return repairmodels;
	}

	public String getIntroduction()
	{
		return introduction;
	}

	public String getGoodfielddesc()
	{
		return goodfielddesc;
	}

	public String getGoodnum()
	{
		return goodnum;
	}

	public String getAvatar()
	{
		return avatar;
	}
}
