package com.ixroria.chebangtong.client.ui;

/**
 * The same viewer, opened from the scan pages' image lists.
 */
public class ImagesViews extends ImagesView {
}
