package com.ixroria.chebangtong.photostore;

public interface UIinterface {
	/**
	 * The grid-refresh message code of GridImageView.
	 */
	int UPDATELIST = 0;
	void updateUI();	
}
