/*
 * Maps a numeric report status string to a drawable id. getIconResource picks a bad, so-so or good
 * icon, while getBigIconResource returns the same big icon for every parsed value.
 */
package com.ixroria.chebangtong.ckt.util;

import com.ixroria.chebangtong.R;

/**
 * 诊断报告，状态图标
 *<p>
 *	设置图标
 *</p>
 *
 */
public class ReportIconUtil {
	/**
	 * 诊断报告，状态图标
	 * @param systemtype 状态类型
	 */
	public static int getIconResource(String systemtype){
		int rid = R.drawable.ic_sys_bad;
		if(systemtype != null)
		{
			// A non-numeric string makes parseInt throw NumberFormatException; null skips parsing
			// and keeps the default.
			int stInt = Integer.parseInt(systemtype);
			switch(stInt)
			{
			// Values map in pairs: 1–2 bad, 3–4 so-so, 5–6 good, and any other number bad. For
			// example, "4" gives ic_sys_soso.
			case 1:
				rid = R.drawable.ic_sys_bad;
				break;
			case 2:
				rid = R.drawable.ic_sys_bad;
				break;
			case 3:
				rid = R.drawable.ic_sys_soso;
				break;
			case 4:
				rid = R.drawable.ic_sys_soso;
				break;
			case 5:
				rid = R.drawable.ic_sys_good;
				break;
			case 6:
				rid = R.drawable.ic_sys_good;
				break;		
			default:
				rid = R.drawable.ic_sys_bad;
				break;
			}
		}
		return rid;
	}
	
	/**
	 * 诊断报告，状态图标
	 * @param systemtype 状态类型
	 */
	public static int getBigIconResource(String systemtype){
		int rid = R.drawable.ic_system_big_s1;
		if(systemtype != null)
		{
			// Parsing still runs here, so a non-numeric string throws even though every number
			// gives ic_system_big_s1.
			int stInt = Integer.parseInt(systemtype);
			switch(stInt){
			case 1:
				rid = R.drawable.ic_system_big_s1;
				break;
			default:
				rid = R.drawable.ic_system_big_s1;
				break;
			}
		}
		return rid;
	}
}
