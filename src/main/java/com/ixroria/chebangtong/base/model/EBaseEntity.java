/*
 * Marks model objects that can report a Long identifier.
 */
package com.ixroria.chebangtong.base.model;

public interface EBaseEntity {
	// 获取id的方法
	public Long getId();
}
