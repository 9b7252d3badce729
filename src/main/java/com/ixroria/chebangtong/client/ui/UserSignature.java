/*
 * Reuses UserEdit_Info for the "introduction" field, with its own layout and result 210.
 */
package com.ixroria.chebangtong.client.ui;

import com.ixroria.chebangtong.R;

/**
 * Edits the signature (个人简介), given in the "content" extra. On save it returns result 210
 * with the new "content".
 */
public class UserSignature extends UserEdit_Info {

	{
		// This initializer runs during construction, before onCreate, so the parent sees these
		// values and skips reading "type" from the intent.
		layout = R.layout.usersignature;
		resultCode = 210;
		type = "introduction";
	}
}
