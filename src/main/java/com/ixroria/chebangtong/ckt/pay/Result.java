/*
 * Parses the payment reply stored in sResult and records the status code and whether the signed
 * part verified. parseResult must run after sResult is assigned, and both results stay in static
 * fields until the next parse.
 */
package com.ixroria.chebangtong.ckt.pay;

import java.util.HashMap;

/**
 * 解析支付宝返回串 resultStatus={..};memo={..};result={..}
 * 只有状态9000且result中的签名经Keys.PUBLIC验证通过才算付款成功
 */
public class Result
{
	/** 支付宝返回的原始串 */
	public static String sResult;

	/**
	 * The status code taken from resultStatus; it is empty when sResult is null or lacks that key.
	 */
	public static String resultCode = "";

	/** result中的签名是否验证通过 */
	public static boolean isSignOk = false;

	/** 状态码对应的提示 */
	public static final HashMap<String, String> sError = new HashMap<String, String>();

	static
	{
		sError.put("9000", "操作成功");
		sError.put("4000", "系统异常");
		sError.put("4001", "数据格式不正确");
		sError.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		sError.put("4004", "该用户已解除绑定");
		sError.put("4005", "绑定失败或没有绑定");
		sError.put("4006", "订单支付失败");
		sError.put("4010", "重新绑定账户");
		sError.put("6000", "支付服务正在进行升级操作");
		sError.put("6001", "用户中途取消支付操作");
		sError.put("6002", "网络连接异常");
		sError.put("8000", "正在处理中");
	}

	public static void parseResult()
	{
		resultCode = getValue("resultStatus", false);
		isSignOk = checkSign(getValue("result", true));
	}

	/**
	 * 取key={...}中的内容; result放在最后, 内容可含花括号, 取到最后一个"}"
	 */
	private static String getValue(String key, boolean last)
	{
		if (sResult == null)
		{
			return "";
		}
		int start = sResult.indexOf(key + "={");
		if (start < 0)
		{
			return "";
		}
		// Skips the key and the two characters ={. For resultStatus={9000}, start moves from 0 to
		// 14, the first } after it is at 18, and the value is 9000.
		start += key.length() + 2;
		int end = last ? sResult.lastIndexOf("}") : sResult.indexOf("}", start);
		return end < start ? "" : sResult.substring(start, end);
	}

	/**
	 * result形如 partner="..."&...&success="true"&sign_type="RSA"&sign="...":
	 * 签名覆盖sign_type之前的内容, 且须标明success="true"
	 */
	private static boolean checkSign(String result)
	{
		int signType = result.indexOf("&sign_type=");
		// Adding 7 skips &sign=" itself. When the marker is missing, indexOf gives -1, so sign
		// becomes 6 and the test below treats the signature as absent.
		int sign = result.indexOf("&sign=\"") + 7;
		int signEnd = sign < 7 ? -1 : result.indexOf("\"", sign);
		if (signType < 0 || signEnd < 0 || !result.contains("success=\"true\""))
		{
			return false;
		}
		return Rsa.doCheck(result.substring(0, signType), result.substring(sign, signEnd), Keys.PUBLIC);
	}
}
