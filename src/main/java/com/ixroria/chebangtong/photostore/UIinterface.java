package com.ixroria.chebangtong.photostore;

public interface UIinterface {
	/**
	 * Same value as the grid-refresh message code in GridImageView.
	 */
	int UPDATELIST = 0;
	void updateUI();	
}
