package com.ixroria.chebangtong.ckt.util;

/**
 * 车况通中的名字, 同 base.utils.UnicodeUtil
 */
public class UnicodeUtil extends com.ixroria.chebangtong.base.utils.UnicodeUtil
{
}
