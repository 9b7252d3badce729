/*
 * Keeps one news row and finds each child view the first time it is asked for, storing it so later
 * calls skip findViewById. The adapter creates one wrapper per row, keeps it as the row's tag, and
 * uses the views to fill in text and attach click listeners.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class ChaShowListWrapper {

	TextView title;
	TextView time;
	TextView from;
	TextView brand;
	TextView range;
	TextView nid;
	TextView selectid;
	TextView selectid2;
	
	ImageView more;
	RelativeLayout line_select;
	View base;
	

	ChaShowListWrapper(View base) {
		this.base = base;
	}

	TextView getTitle() {

		if (title == null) {
			title = (TextView) base.findViewById(R.id.title);
		}
		return (title);
	}
	TextView getNid() {

		if (nid == null) {
			nid = (TextView) base.findViewById(R.id.nid);
		}
		return (nid);
	}
    TextView getTime() {

		if (time == null) {
			time = (TextView) base.findViewById(R.id.time);
		}
		return (time);
	}
    TextView getFrom() {

		if (from == null) {
			from = (TextView) base.findViewById(R.id.from);
		}
		return (from);
	}
    /**
     * Cast to ImageView; the more element in the row layout must be of that type or the cast
     * throws on first use.
     */
    ImageView getMore() {

		if (more == null) {
			more = (ImageView) base.findViewById(R.id.more);
		}
		return (more);
	}
    TextView getRange() {

		if (range == null) {
			range = (TextView) base.findViewById(R.id.range);
		}
		return (range);
	}
    TextView getBrand() {

		if (brand == null) {
			brand = (TextView) base.findViewById(R.id.brand);
		}
		return (brand);
	}
    
    /**
     * selectid and selectid2 receive the row position from the adapter, and the click listeners
     * read it back to find the item.
     */
    TextView getSelectid() {

		if (selectid == null) {
			selectid = (TextView) base.findViewById(R.id.selectid);
		}
		return (selectid);
	}
	
    TextView getSelectid2() {

		if (selectid2 == null) {
			selectid2 = (TextView) base.findViewById(R.id.selectid2);
		}
		return (selectid2);
	}
    
    /**
     * Cast to RelativeLayout; this is the clickable area that opens the item's detail screen.
     */
    RelativeLayout getLineselect(){
		if (line_select == null) {
			line_select = (RelativeLayout) base.findViewById(R.id.line_select);
		}
		return (line_select);
	}
}
