package com.ixroria.chebangtong.ckt.model;

/**
 * 车辆可检测的子系统
 */
public class SubSys
{
}
