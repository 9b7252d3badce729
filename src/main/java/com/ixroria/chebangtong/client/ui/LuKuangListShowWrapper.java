/*
 * Holds one inflated row and hands out its child views, each looked up by id on first request and
 * then cached in a field. The adapter makes one per row, stores it as the row's tag and calls the
 * getters while binding that row.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class LuKuangListShowWrapper {

    /**
     * The inflated row that every lookup searches.
     */
    View base;
    ImageView sound,picture,user_icon;
    private ImageView buttonding,buttoncai,buttonpinglun,statusnameimg;
    private TextView content,typename;
    private TextView nickname;
    private TextView dateline;
    private TextView statusname,selectid,selectid2,selectid3,buttondingtext,buttoncaitext,buttonpingluntext;
    private LinearLayout picturelayout,layoutsound,commentsendlayout;
    
    /**
     * Stores the row only; no lookup happens until a getter is called.
     */
    LuKuangListShowWrapper(View base){
        this.base=base;
    }
 
    /**
     * Each getter caches only a non-null result, so an id missing from the row is searched again
     * on every call and returns null each time.
     */
    ImageView getSound(){
        if(sound==null) {
        	// The cast requires the view with this id to be an ImageView, otherwise it throws
        	// ClassCastException.
        	sound=(ImageView)base.findViewById(R.id.sound);
        }
        return sound;
    }
    
    ImageView getPicture(){
        if(picture==null) {
        	picture=(ImageView)base.findViewById(R.id.picture);
        }
        return picture;
    }
    ImageView getUser_icon(){
        if(user_icon==null) {
        	user_icon=(ImageView)base.findViewById(R.id.user_icon);
        }
        return user_icon;
    }
    ImageView getButtonding(){
        if(buttonding==null) {
        	buttonding=(ImageView)base.findViewById(R.id.buttonding);
        }
        return buttonding;
    }
    ImageView getButtoncai(){
        if(buttoncai==null) {
        	buttoncai=(ImageView)base.findViewById(R.id.buttoncai);
        }
        return buttoncai;
    }
    ImageView getButtonpinglun(){
        if(buttonpinglun==null) {
        	buttonpinglun=(ImageView)base.findViewById(R.id.buttonpinglun);
        }
        return buttonpinglun;
    }
    ImageView getStatusnameimg(){
        if(statusnameimg==null) {
        	statusnameimg=(ImageView)base.findViewById(R.id.statusnameimg);
        }
        return statusnameimg;
    }
    
    TextView getContent(){
    	if (content == null) {
			content = (TextView) base.findViewById(R.id.content);
		}
    	return content;
    }
    TextView getNickname(){
    	if (nickname == null) {
			nickname = (TextView) base.findViewById(R.id.nickname);
		}
    	return nickname;
    }
    TextView getTypename(){
    	if (typename == null) {
			typename = (TextView) base.findViewById(R.id.typename);
		}
    	return typename;
    }
    TextView getDateline(){
        if(dateline==null) {
        	dateline=(TextView)base.findViewById(R.id.dateline);
        }
        return dateline;
    }
    TextView getStatusname(){
        if(statusname==null) {
        	statusname=(TextView)base.findViewById(R.id.statusname);
        }
        return statusname;
    }
    /**
     * The three selectid views receive the row position from the adapter, which click listeners
     * later parse back into an index.
     */
    TextView getSelectid(){
        if(selectid==null) {
        	selectid=(TextView)base.findViewById(R.id.selectid);
        }
        return selectid;
    }
    TextView getSelectid2(){
        if(selectid2==null) {
        	selectid2=(TextView)base.findViewById(R.id.selectid2);
        }
        return selectid2;
    }
    TextView getSelectid3(){
        if(selectid3==null) {
        	selectid3=(TextView)base.findViewById(R.id.selectid3);
        }
        return selectid3;
    }
    TextView getButtondingtext(){
        if(buttondingtext==null) {
        	buttondingtext=(TextView)base.findViewById(R.id.buttondingtext);
        }
        return buttondingtext;
    }
    TextView getButtoncaitext(){
        if(buttoncaitext==null) {
        	buttoncaitext=(TextView)base.findViewById(R.id.buttoncaitext);
        }
        return buttoncaitext;
    }
    TextView getButtonpingluntext(){
        if(buttonpingluntext==null) {
        	buttonpingluntext=(TextView)base.findViewById(R.id.buttonpingluntext);
        }
        return buttonpingluntext;
    }
    LinearLayout getLayoutsound(){
        if(layoutsound==null) {
        	layoutsound=(LinearLayout)base.findViewById(R.id.layoutsound);
        }
        return layoutsound;
    }
    LinearLayout getPicturelayout(){
        if(picturelayout==null) {
        	picturelayout=(LinearLayout)base.findViewById(R.id.picturelayout);
        }
        return picturelayout;
    }
    /**
     * The adapter adds comment lines to this container and makes it visible when there are
     * comments.
     */
    LinearLayout getCommentsendlayout(){
        if(commentsendlayout==null) {
        	commentsendlayout=(LinearLayout)base.findViewById(R.id.commentsendlayout);
        }
        return commentsendlayout;
    }
  }
