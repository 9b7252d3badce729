package com.ixroria.chebangtong.ckt.http;

/**
 * 车辆系统接口的返回: info为SysInfo
 */
public class SysRespon<T> extends MessageRespon<SysInfo<T>>
{
}
