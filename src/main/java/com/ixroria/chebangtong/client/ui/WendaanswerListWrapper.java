/*
 * Caches the child views of one answer row. Each getter searches the base view by id on its first
 * call and keeps the result in a field, so later calls skip the lookup. Callers should use the
 * getters, because the fields stay null until then. Each cast assumes the layout declares that id
 * with a matching widget type; otherwise a ClassCastException is thrown.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

	public class WendaanswerListWrapper {
		TextView answer_content = null; // 评论内容
		TextView answer_name = null; // 用户姓名
		TextView answer_type = null; // 用户类型
		TextView addtime = null; // 发布时间
		TextView selectid = null;
		TextView address = null; // 地址
		TextView selectid2 = null;
		TextView selectid3 = null;
		TextView selectid4 = null;
		TextView selectid5 = null;
		TextView buttondingtext = null;
		TextView buttoncaitext = null;
		ImageView answer_logo = null; // 用户头像
		ImageView picture = null;
		ImageView sound = null;
		ImageView buttoncai = null;
		LinearLayout buconglayout = null;
		LinearLayout zhuiwenlayout = null;
		LinearLayout picturelayout = null;
		Button buttonding = null;
		Button userbutton = null; // 用户回复按钮
		Button zhuiwenbutton = null; // 追问按钮
		LinearLayout linerbg = null;
		/**
		 * Unlike the other fields, this one is private, so code outside the class reaches it only
		 * through getLayoutsound.
		 */
		private LinearLayout layoutsound = null;
		View base;

		/**
		 * base is the inflated row, and every lookup searches only inside it, so it must be the
		 * view that holds these ids.
		 */
		WendaanswerListWrapper(View base) {
			this.base = base;
		}

		/**
		 * If the layout has no R.id.address, findViewById returns null. The field then stays null
		 * and every call repeats the search; the same holds for each getter below.
		 */
		TextView getAddress() {
			if (address == null) {
				address = (TextView) base.findViewById(R.id.address);
			}
			return (address);
		}

		TextView getButtondingtext() {
			if (buttondingtext == null) {
				buttondingtext = (TextView) base.findViewById(R.id.buttondingtext);
			}
			return (buttondingtext);
		}

		TextView getButtoncaitext() {
			if (buttoncaitext == null) {
				buttoncaitext = (TextView) base.findViewById(R.id.buttoncaitext);
			}
			return (buttoncaitext);
		}

		Button getButtonding() {
			if (buttonding == null) {
				buttonding = (Button) base.findViewById(R.id.buttonding);
			}
			return (buttonding);
		}

		/**
		 * The cai control is fetched as an ImageView while getButtonding casts to Button, so each
		 * cast must match the widget the layout declares.
		 */
		ImageView getButtoncai() {
			if (buttoncai == null) {
				buttoncai = (ImageView) base.findViewById(R.id.buttoncai);
			}
			return (buttoncai);
		}

		/**
		 * Looks up R.id.user_icon, not an id named after the field, so this pairing has to be kept
		 * when either name changes.
		 */
		ImageView getAnswer_logo() {
			if (answer_logo == null) {
				answer_logo = (ImageView) base.findViewById(R.id.user_icon);
			}
			return (answer_logo);
		}

		ImageView getPicture() {
			if (picture == null) {
				picture = (ImageView) base
						.findViewById(R.id.picture);
			}
			return (picture);
		}

		ImageView getSound() {
			if (sound == null) {
				sound = (ImageView) base
						.findViewById(R.id.sound);
			}
			return (sound);
		}

		/**
		 * Reads R.id.content; the field name does not match the id.
		 */
		TextView getAnswer_content() {
			if (answer_content == null) {
				answer_content = (TextView) base.findViewById(R.id.content);
			}
			return (answer_content);
		}

		Button getUserbutton() {
			if (userbutton == null) {
				userbutton = (Button) base.findViewById(R.id.userbutton);
			}
			return (userbutton);
		}

		Button getZhuiwenbutton() {
			if (zhuiwenbutton == null) {
				zhuiwenbutton = (Button) base
						.findViewById(R.id.zhuiwenbutton);
			}
			return (zhuiwenbutton);
		}

		TextView getAnswer_type() {
			if (answer_type == null) {
				answer_type = (TextView) base
						.findViewById(R.id.answer_type);
			}
			return (answer_type);
		}

		/**
		 * Reads R.id.name; the field name does not match the id.
		 */
		TextView getAnswer_name() {
			if (answer_name == null) {
				answer_name = (TextView) base.findViewById(R.id.name);
			}
			return (answer_name);
		}

		TextView getAddtime() {
			if (addtime == null) {
				addtime = (TextView) base.findViewById(R.id.addtime);
			}
			return (addtime);
		}

		/**
		 * selectid through selectid5 follow the same lazy pattern, each against the id of the same
		 * name.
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

		TextView getSelectid3() {
			if (selectid3 == null) {
				selectid3 = (TextView) base.findViewById(R.id.selectid3);
			}
			return (selectid3);
		}

		TextView getSelectid4() {
			if (selectid4 == null) {
				selectid4 = (TextView) base.findViewById(R.id.selectid4);
			}
			return (selectid4);
		}

		TextView getSelectid5() {
			if (selectid5 == null) {
				selectid5 = (TextView) base.findViewById(R.id.selectid5);
			}
			return (selectid5);
		}

		LinearLayout getLinerbg() {
			if (linerbg == null) {
				linerbg = (LinearLayout) base.findViewById(R.id.linerbg);
			}
			return (linerbg);
		}
		
		
		LinearLayout getLayoutsound() {
			if (layoutsound == null) {
				layoutsound = (LinearLayout) base.findViewById(R.id.layoutsound);
			}
			return (layoutsound);
		}

		LinearLayout getBuconglayout() {
			if (buconglayout == null) {
				buconglayout = (LinearLayout) base
						.findViewById(R.id.buconglayout);
			}
			return (buconglayout);
		}

		LinearLayout getZhuiwenlayout() {
			if (zhuiwenlayout == null) {
				zhuiwenlayout = (LinearLayout) base
						.findViewById(R.id.zhuiwenlayout);
			}
			return (zhuiwenlayout);
		}

		LinearLayout getPicturelayout() {
			if (picturelayout == null) {
				picturelayout = (LinearLayout) base
						.findViewById(R.id.picturelayout);
			}
			return (picturelayout);
		}
	}
