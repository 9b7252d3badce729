/*
 * Holds one file part for Constants.post, whose bytes are written raw after a header built from
 * parameterName, filname and contentType.
 */
package com.ixroria.chebangtong.client.model;

/**
 * multipart 上传的一个文件部分
 */
public class FormFile {

	public String filname;
	public byte[] data;
	/** 表单字段名 */
	public String parameterName;
	public String contentType;

	public FormFile(String filname, byte[] data, String parameterName, String contentType) {
		this.filname = filname;
		this.data = data;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}
}
