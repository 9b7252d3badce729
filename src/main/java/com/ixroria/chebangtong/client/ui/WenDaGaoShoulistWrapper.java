/*
 * Caches the views of one inflated row. Each getter searches base by id on its first call, then
 * returns the stored reference, so repeated calls skip findViewById. The adapter creates one
 * wrapper per row and stores it as that row's tag.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class WenDaGaoShoulistWrapper {
	
	TextView address,wendanum,grade,name,goodnum,goodfield,repairmodels,workername,mobilestr;
	 ImageView 	user_icon;
	 LinearLayout line_select,liuyan;
	 LinearLayout mobile;
	TextView selectid,selectid2,selectid3;
/**
 * Root of the row that every lookup searches; set once by the constructor.
 */
View base;



WenDaGaoShoulistWrapper(View base) {
this.base = base;
}
ImageView getUser_icon() {
	// If the id is not in the row layout, null is stored and the search repeats on each call.
	if (user_icon==null)
		user_icon = (ImageView)base.findViewById(R.id.user_icon);
return user_icon;
}

TextView getWendanum() {
	if (wendanum==null)
		wendanum = (TextView)base.findViewById(R.id.wendanum);
	return wendanum;
	}

TextView getGrade() {
	if (grade==null)
		grade = (TextView)base.findViewById(R.id.grade);
	return grade;
	}
TextView getGoodnum() {
	if (goodnum==null)
		goodnum = (TextView)base.findViewById(R.id.goodnum);
	return goodnum;
	}
TextView getAddress() {
	if (address==null)
		address = (TextView)base.findViewById(R.id.address);
	return address;
	}
TextView getWorkername() {
	if (workername==null)
		workername = (TextView)base.findViewById(R.id.workername);
	return workername;
	}
TextView getRepairmodels() {
	if (repairmodels==null)
		repairmodels = (TextView)base.findViewById(R.id.repairmodels);
	return repairmodels;
	}
TextView getGoodfield() {
	if (goodfield==null)
		goodfield = (TextView)base.findViewById(R.id.goodfield);
	return goodfield;
	}

LinearLayout getMobile() {
	if (mobile==null)
		mobile = (LinearLayout)base.findViewById(R.id.mobile);
	return mobile;
	}

LinearLayout getLiuyan() {
	if (liuyan==null)
		liuyan = (LinearLayout)base.findViewById(R.id.liuyan);
	return liuyan;
}


TextView getName() {
	if (name==null)
		name = (TextView)base.findViewById(R.id.name);
	return name;
	}
/**
 * Each selectid view receives the row position from the adapter; the container it sits in decides
 * which tap reads it.
 */
TextView getSelectid() {
	if (selectid==null)
		selectid = (TextView)base.findViewById(R.id.selectid);
	return selectid;
	}
TextView getSelectid2() {
	if (selectid2==null)
		selectid2 = (TextView)base.findViewById(R.id.selectid2);
	return selectid2;
	}
TextView getSelectid3() {
	if (selectid3==null)
		selectid3 = (TextView)base.findViewById(R.id.selectid3);
	return selectid3;
	}
/**
 * The click handler for this view reads the first child of its parent as the position text.
 */
LinearLayout getLineselect() {
	if (line_select==null)
		line_select = (LinearLayout)base.findViewById(R.id.line_select);
	return line_select;
}

}
