/*
 * Callback through which a scrolling view reports the index of the view it switched to.
 */
package com.ixroria.chebangtong.client.SwitchView.scroll;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
