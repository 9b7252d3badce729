/*
 * Finds child views of one row view and keeps them, so each lookup runs once and later calls
 * return the stored reference. The holder is built around the row's root view. Each getter
 * searches that root only while its field is still null.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class LuKuangListWrapper {
	TextView typename =null;
	TextView statusname =null;
	TextView dateline =null;
	ImageView statusnameimg=null;
	ImageView sound=null;
	ImageView picture=null;
	Button mapview=null;
	TextView distance=null;
	TextView selectid=null;
	/**
	 * Root view that every getter searches; only the constructor sets it.
	 */
	View base;
	RelativeLayout line_select = null;
	LinearLayout layoutsound = null;
	LinearLayout picturelayout = null;
	TextView selectid2 =null;
	TextView selectid3 =null;
	TextView selectid4 =null;

	/**
	 * Package-private, so holders can only be made from code in this package.
	 */
	LuKuangListWrapper(View base) {
		this.base=base;
	}
	/**
	 * All getters follow this pattern. If the id is not found, findViewById returns null, the
	 * field stays null, and the search repeats on the next call. If the id belongs to a view of
	 * another type, the cast throws ClassCastException.
	 */
	Button getMapview () {
		if (mapview==null) {
			mapview=(Button)base.findViewById(R.id.mapview);
		}
		return(mapview);
	}
	TextView getTypename () {
		if (typename==null) {
			typename=(TextView)base.findViewById(R.id.typename);
		}
		return(typename);
	}

	TextView getStatusname () {
		if (statusname==null) {
			statusname=(TextView)base.findViewById(R.id.statusname);
		}
		return(statusname);
	}

	TextView getDateline () {
		if (dateline==null) {
			dateline=(TextView)base.findViewById(R.id.dateline);
		}
		return(dateline);
	}

	ImageView getStatusnameimg () {
		if (statusnameimg==null) {
			statusnameimg=(ImageView)base.findViewById(R.id.statusnameimg);
		}
		return(statusnameimg);
	}

	ImageView getSound () {
		if (sound==null) {
			sound=(ImageView)base.findViewById(R.id.sound);
		}
		return(sound);
	}
	
	ImageView getPicture () {
		if (picture==null) {
			picture=(ImageView)base.findViewById(R.id.picture);
		}
		return(picture);
	}
	TextView getDistance () {
		if (distance==null) {
			distance=(TextView)base.findViewById(R.id.distance);
		}
		return(distance);
	}
	TextView getSelectid () {
		if (selectid==null) {
			selectid=(TextView)base.findViewById(R.id.selectid);
		}
		return(selectid);
	}
	RelativeLayout getLineselect () {
		if (line_select==null) {
			line_select=(RelativeLayout)base.findViewById(R.id.line_select);
		}
		return(line_select);
	}
	LinearLayout getLayoutsound () {
		if (layoutsound==null) {
			layoutsound=(LinearLayout)base.findViewById(R.id.layoutsound);
		}
		return(layoutsound);
	}
	LinearLayout getPicturelayout () {
		if (picturelayout==null) {
			picturelayout=(LinearLayout)base.findViewById(R.id.picturelayout);
		}
		return(picturelayout);
	}
	TextView getSelectid2 () {
		if (selectid2==null) {
			selectid2=(TextView)base.findViewById(R.id.selectid2);
		}
		return(selectid2);
	}
	TextView getSelectid3 () {
		if (selectid3==null) {
			selectid3=(TextView)base.findViewById(R.id.selectid3);
		}
		return(selectid3);
	}
	TextView getSelectid4 () {
		if (selectid4==null) {
			selectid4=(TextView)base.findViewById(R.id.selectid4);
		}
		return(selectid4);
	}

}
