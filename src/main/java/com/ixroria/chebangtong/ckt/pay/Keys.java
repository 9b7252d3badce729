/*
 * Groups four public static mutable strings for payment settings that other code reads or assigns.
 */
package com.ixroria.chebangtong.ckt.pay;

public class Keys {

    public static String DEFAULT_PARTNER = "";
    public static String DEFAULT_SELLER = "";
    public static String PRIVATE = "";
    public static String PUBLIC = "";

}
