/*
 * Fills list rows from a list of JSON records, one per row, with name, avatar, answer and praise
 * counts, grade, address, worker and specialties. It wires each row's taps to a detail screen, a
 * messaging screen, or a phone popup. getView writes the row position as text into three
 * TextViews. The click listeners read the first child of the tapped view's parent and parse that
 * text back into an index into updates, so each tappable view must sit in a container whose first
 * child is such a TextView. The popup, its inflated view and the chosen phone number live in
 * adapter-wide fields. initPopupWindow must run before setupViews, and the dial button uses
 * whatever number the last phone tap stored.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.ui.AboutProductActivity;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WenDaGaoShoulistAdapter extends ArrayAdapter {
	TextView callname, mobilestr;
	LinearLayout btncall, btnreg;
	Button clearAcc, netSet, typelist, popClear, popreg;
	/**
	 * type is not interpreted here; it is forwarded unchanged as the "type" extra to
	 * WenDaGaoShouShow and MyTiWen.
	 */
	private String callnamestr,type="";
	PopupWindow pop;
	TextView name,wendanum,grade,address,goodnum,goodfield,repairmodels,workername;
	TextView selectid,selectid2,selectid3;
	LinearLayout line_select,liuyan,mobile;
LayoutInflater inflater;
 Activity context;
ArrayList<JSONObject> updates;
/**
 * Holds only the record of the latest getView call; listeners do not read it but fetch their
 * record again by the parsed position.
 */
JSONObject update;
/**
 * Content view of the popup, replaced on every phone tap by initPopupWindow.
 */
View view;
 ImageView user_icon;
private final ImageDownloader imageDownloader;	

public WenDaGaoShoulistAdapter(Activity context,ArrayList<JSONObject> Updates,String type) {
// super receives the same list, so ArrayAdapter and the overridden getCount and getItem see the
// same data.
super(context, R.layout.wendagaoshoulist_row, Updates); 
inflater = LayoutInflater.from(context);
this.context = context;
updates = Updates;
this.type=type;
imageDownloader = new ImageDownloader(context);
}

public int getCount()
{
return  updates.size();
}
public Object getItem(int position)
{
return updates.get(position);
}
public long getItemId(int position)
{
return position;
}
public View getView(int position, View convertView, ViewGroup parent)
{

// A new row is inflated on every call and convertView is ignored, so each row gets its own wrapper
// and listeners.
View row = inflater.inflate(R.layout.wendagaoshoulist_row, null);
WenDaGaoShoulistWrapper wrapper = new WenDaGaoShoulistWrapper(row);
row.setTag(wrapper);
row.setClickable(true);

update= updates.get(position);
try {

line_select=wrapper.getLineselect();
user_icon = wrapper.getUser_icon();
user_icon.setOnClickListener(new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		// The icon's parent is expected to be a FrameLayout whose first child holds the row
		// position, e.g. text "3" selects updates.get(3) and sends its "mid".
		FrameLayout frame = ((FrameLayout) v.getParent());
		TextView fidids=(TextView) frame.getChildAt(0);
		
		if (fidids != null)
		{
			try {
				Intent i = new Intent(WenDaGaoShoulistAdapter.this.context,WenDaGaoShouShow.class);
				i.putExtra("type", type);
				i.putExtra("mid",updates.get(Integer.parseInt((String) fidids.getText())).getString("mid"));
				WenDaGaoShoulistAdapter.this.context.startActivity(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			}	
	}
});
line_select.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		// Same position lookup as the icon, but the tapped view's parent is a LinearLayout.
		LinearLayout frame = ((LinearLayout) v.getParent());
		TextView fidids=(TextView) frame.getChildAt(0);
		if (fidids != null)
		{
			try {
				Intent i = new Intent(WenDaGaoShoulistAdapter.this.context,WenDaGaoShouShow.class);
				i.putExtra("type", type);
				i.putExtra("mid",updates.get(Integer.parseInt((String) fidids.getText())).getString("mid"));
				WenDaGaoShoulistAdapter.this.context.startActivity(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			}	
		}
	});	
liuyan=wrapper.getLiuyan();

mobile=wrapper.getMobile();

// Only avatar values longer than five characters are downloaded; shorter ones leave the image the
// layout provides.
if(update.getString("avatar").length()>5) {
	imageDownloader.download(update.getString("avatar"),user_icon);
}	
name=wrapper.getName();
name.setText(update.getString("name"));



mobile.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {

		LinearLayout frame = ((LinearLayout) v.getParent());
		TextView fidids = (TextView) frame.getChildAt(0);
		try {
		if (fidids != null) {
			
			// 显示popWindow
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
					return;
				}
				// initPopupWindow creates view and pop, which setupViews and the callname lookup
				// below both need.
				initPopupWindow();
				setupViews();
				callnamestr=updates.get(Integer.parseInt((String) fidids.getText())).getString("mobile");
				callname = (TextView) view.findViewById(R.id.callname);

				// The number is shown only when user_req exists and userlevel is above 3;
				// otherwise a prompt text is shown instead.
				if (ApiAccessor.user_req != null && ApiAccessor.user_req.userlevel>3)
				{
					callname.setText("电话： " + callnamestr);
				}
				else {
					callname.setText(" 车帮通提示 ");
				}
				
				// With an empty number the popup is built but not shown.
				if (callnamestr.length() > 0) {
					if (!pop.isShowing()) {
						// The anchor is found by R.id.mobile across the whole activity, not within
						// the tapped row.
						pop.showAtLocation((View) WenDaGaoShoulistAdapter.this.context.findViewById(R.id.mobile), Gravity.BOTTOM, 0, 0);
					} else {
						pop.dismiss();
					}
				}
			
		}
		}catch (JSONException es) {}
	}
});

liuyan.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		LinearLayout frame = ((LinearLayout) v.getParent());
		TextView fidids=(TextView) frame.getChildAt(0);
		if (fidids != null)
		{
			try {
				Intent i = new Intent(WenDaGaoShoulistAdapter.this.context,MyTiWen.class);
				i.putExtra("mid",updates.get(Integer.parseInt((String) fidids.getText())).getString("mid"));
				i.putExtra("mastername",updates.get(Integer.parseInt((String) fidids.getText())).getString("name"));
				i.putExtra("type", type);
				WenDaGaoShoulistAdapter.this.context.startActivity(i);
			} catch (JSONException e) {
			}
		}	
		}
});
wendanum=wrapper.getWendanum();
// fromHtml colors only the count, e.g. wendanum "12" shows " 回答:12条" with 12 in #9c6900.
wendanum.setText(Html.fromHtml(" 回答:"+"<font color=#9c6900>"+update.getString("wendanum")+"</font>"+"条"));
grade=wrapper.getGrade();
grade.setText(update.getString("grade"));
goodnum=wrapper.getGoodnum();
goodnum.setText(Html.fromHtml(" 好评:"+"<font color=#9c6900>"+update.getString("goodnum")+"</font>"+"条"));
address=wrapper.getAddress();
address.setText(update.getString("address"));
workername=wrapper.getWorkername();
workername.setText(update.getString("workername"));
repairmodels=wrapper.getRepairmodels();
repairmodels.setText(update.getString("repairmodels"));
goodfield=wrapper.getGoodfield();
goodfield.setText(update.getString("goodfield"));

// These three views carry the row position that the click listeners parse back into an index.
selectid=wrapper.getSelectid();
selectid.setText(Integer.toString(position));
selectid2=wrapper.getSelectid2();
selectid2.setText(Integer.toString(position));
selectid3=wrapper.getSelectid3();
selectid3.setText(Integer.toString(position));
}catch (JSONException e) {
}
return row;
}


private void initPopupWindow() {
	this.view = context.getLayoutInflater().inflate(R.layout.popup_menu, null);
	this.pop = new PopupWindow(this.view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	// 设置PopupWindow外部区域是否可触摸
	pop.setOutsideTouchable(true);

}

private void setupViews() {
	// 获取控件
	clearAcc = (Button) this.view.findViewById(R.id.btnClear);
	netSet = (Button) this.view.findViewById(R.id.btnSet);
	 btncall=  (LinearLayout)this.view.findViewById(R.id.btncall);
	btnreg = (LinearLayout)this.view.findViewById(R.id.btnreg);
	popreg =(Button)this.view.findViewById(R.id.popreg);
	popClear=(Button)this.view.findViewById(R.id.popClear);
	// Same level rule as the callname text: above 3 shows the call row, anyone else the
	// registration row.
	if (ApiAccessor.user_req!=null &&  ApiAccessor.user_req.userlevel>3)
		{
		btncall.setVisibility(View.VISIBLE);
		btnreg.setVisibility(View.GONE);
		}
	else {
		btncall.setVisibility(View.GONE);
		btnreg.setVisibility(View.VISIBLE);
		}
	clearAcc.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hyphens are stripped, e.g. "010-1234" becomes "tel:0101234"; ACTION_CALL places the
			// call directly and needs the CALL_PHONE permission.
			Uri uri = Uri.parse("tel:" + callnamestr.replaceAll("-", ""));
			Intent it = new Intent(Intent.ACTION_CALL, uri);
			context.startActivity(it);
		}
	});
	popreg .setOnClickListener(new View.OnClickListener() {
	public void onClick(View v) {
		Intent intent = new Intent(context, AboutProductActivity.class);
				
		Bundle bundle = new Bundle();
		// AboutProductActivity receives notshowhj as false.
		bundle.putBoolean("notshowhj", false);
		intent.putExtras(bundle);
		WenDaGaoShoulistAdapter.this.context.startActivity(intent);
	
	}
		
	});
	// 设置按键的触发事件
	netSet.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pop.dismiss();
		}
	});
	
	popClear.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pop.dismiss();
		}
	});
	
}

/**
 * Every row reports itself enabled, so the list treats all positions as selectable.
 */
public boolean areAllItemsEnabled()
{
return true;
}
public boolean isEnabled(int position)
{
return true;
}
}
