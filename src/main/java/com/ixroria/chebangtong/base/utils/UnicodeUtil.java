/*
 * Turns each backslash-u followed by four hex digits into that char and copies everything else
 * unchanged. A null input gives null.
 */
package com.ixroria.chebangtong.base.utils;

/**
 * 把JSON中的\\uXXXX转义还原为字符
 */
public class UnicodeUtil
{
	public static String decodeUnicode(String str)
	{
		if (str == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length())
		{
			char c = str.charAt(i);
			// The check i + 5 < length makes sure four digits follow. If they are not hex, the
			// backslash is copied as it is.
			if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u')
			{
				try
				{
					sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				}
				catch (NumberFormatException e)
				{
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
