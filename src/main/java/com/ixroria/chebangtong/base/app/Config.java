/*
 * One static flag, shared process-wide and changeable at runtime.
 */
package com.ixroria.chebangtong.base.app;

/**
 * 配置文件
 */
public class Config
{
	public static boolean isOpenAnalytics = true;//是否开启网站日志分析
}
