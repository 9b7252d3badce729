/*
 * Serializable holder pairing an integer id with a list of org.json objects, read and written
 * through plain getters and setters that store the given list reference as is.
 */
package com.ixroria.chebangtong.client.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * JsonobjectInfo信息
 *
 */
public class JsonobjectInfo implements Serializable {

	private ArrayList<JSONObject> jsonobject;
	private int id;// id

	public ArrayList<JSONObject> getJsonobject() {
		return jsonobject;
	}

	public void setJsonobject(ArrayList<JSONObject> jsonobject) {
		this.jsonobject = jsonobject;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
