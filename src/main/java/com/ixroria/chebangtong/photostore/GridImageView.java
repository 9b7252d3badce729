/*
 * Shows coupon image files as a horizontal grid of columns and lets the user open, move or delete
 * each one. onCreate reads the path list and hometype from the intent, and onResume starts a
 * background worker that decodes scaled bitmaps one at a time and hands each to mHandler, which
 * fills the next cell and opens a new column every num cells. Opening an image sets isWait to
 * pause the worker, and startThread later wakes it by notifying mThread; onDestroy sets exit.
 * Delete, move, the two tab buttons and the viewer's result each start a ScanThread, which rescans
 * the chosen folder, launches a fresh GridImageView with the new list and finishes this one.
 */
package com.ixroria.chebangtong.photostore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.util.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * 九宫格视图
 */
public class GridImageView extends Activity {
	/**
	 * Tag number of the column being filled; it starts at -1 and drops by one per new column, so
	 * the first column is tagged columnId_-2.
	 */
	private int currentConlumID=-1;
	/**
	 * 1-based number of the next cell to fill; with num cells per column, a new column is made
	 * when (currentCount-1)%num is 0.
	 */
	private int currentCount=1;
	private LinearLayout data;
	
	/**
	 * Cell size in pixels, used both for the cell layout params and as the target size in
	 * getDrawable.
	 */
	private int itemh = 170;
	private int itemw = 120;
	
	

	/**
	 * isWait is set on the UI thread to ask the worker to pause; exit is set in onDestroy under
	 * mThread's lock.
	 */
	private  boolean isWait;
	private  boolean exit;
	
	private  ArrayList<String> imagePathes;
	/**
	 * Screen height less 90 pixels, set in onCreate; divided by itemh it gives the cells per
	 * column.
	 */
	private int displayHeight;
	private LayoutInflater mInflater;
	private LinearLayout imageitem;
	
	/**
	 * Index into imagePathes of the item picked for move or delete, read later by the dialog's
	 * confirm button.
	 */
	private int gie_index=0;
	
	private Button back;
	
	
	/**
	 * Keeps mThread.start from being called a second time, since a Thread can be started only
	 * once.
	 */
	private boolean firstRun=true;
	
	/**
	 * Worker that decodes each path in order and posts it to mHandler as message 0. It stops early
	 * once exit is set. When isWait is set, it waits on itself until startThread notifies mThread, so
	 * both sides must lock the same thread object.
	 */
	private Thread mThread = new Thread(){
		public void run(){
			for(int i=0;i<imagePathes.size() && !exit;i++){								
				// The flag is cleared before waiting, so each pause request causes at most one
				// wait.
				if(isWait){//页面处于暂停阶段
					isWait = !isWait;
					synchronized (this) {
						try {if(!exit) wait();} 
						catch (InterruptedException e) {e.printStackTrace();}
					}
				}
				String path = imagePathes.get(i);				
				File file = new File(path);
				// Missing files are skipped but i still advances, so gie.index stays equal to the
				// position in imagePathes.
				if(file.exists()){				
					Constant.gridItemEntity gie = new Constant.gridItemEntity();
					Bitmap bm = getDrawable(i,2);
					if(bm!=null){
						// Checked again after the decode, so a pause asked for during a slow
						// decode takes effect before the cell is posted.
						if(isWait){//页面处于暂停阶段
							isWait = !isWait;
							synchronized (this) {
								try {if(!exit) wait();} 
								catch (InterruptedException e) {e.printStackTrace();}
							}
						}
						gie.image = new BitmapDrawable(bm);
						gie.path = path;
						gie.index = i;
						Message msg0 = new Message();
						Message msg = new Message();
						msg.what = UIinterface.UPDATELIST;
						msg.obj = gie;
						// mHandler was created on the main thread with the activity, so the cell
						// is built on the UI thread.
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	};
		
	private FilesAction filesAction=new FilesAction();
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case UIinterface.UPDATELIST://刷新网格	
				Constant.gridItemEntity gie=(Constant.gridItemEntity)msg.obj;
				if(gie!=null){
					// Example: a screen 800 pixels high gives displayHeight 710 and 710/170 = 4
					// cells per column; the minimum is 1.
					int num=displayHeight / itemh;
					if (num==0) {
						num=1;
					}
					//每列显示几行
	                LinearLayout ll ;
	                // Counts 1 and 5 open new columns when num is 4; counts 2 to 4 reuse the
	                // current one.
	                if ((currentCount-1)%num<=0) {  
	                	//创建每一列的LinearLayout        
	                	ll=(LinearLayout) mInflater.inflate(R.layout.item_column,null);
	                	//列ID在currentConlumID基础上递减
	                	currentConlumID-=1;
	                	//创建列LinearLayout的TAG
	                	ll.setTag("columnId_"+currentConlumID);
	                	//下面循环创建一列中的每一个LinearLayout单元格
	                	for(int i = 0; i < num; i++){
		                    // Each new column gets num empty cells tagged item_0 to item_(num-1),
		                    // filled in order by later messages.
		                    LinearLayout child=new LinearLayout(GridImageView.this);
		                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams (itemw, itemh);               
		                    child.setLayoutParams(lp);
		                    //为每一个单元格设置TAG
		                    child.setTag("item_"+i);
		                    //将单元格添加到当前列
		                    ll.addView(child);                
		                }	
	                	//将当前列添加到data容器中
	                	data.addView(ll);
	                }else{ 
	                	//首先得到在data容器中当前列ID对应的列元素        
	                	ll = (LinearLayout) data.findViewWithTag("columnId_"+currentConlumID);
	                }
	                // Maps the count to a slot: with num 4, counts 1, 2, 3 give slots 0, 1, 2, and
	                // count 4 gives -1, turned into the last slot 3.
	                int val=(currentCount%num) - 1; 
	                if (val==-1) {
	                	val=num - 1; 
					}
	                //取出ll的第(currentCount %num)个LinearLayout
	                LinearLayout child = (LinearLayout) ll.findViewWithTag("item_"+ val);
	                child.setBackgroundColor(R.color.bright_text_dark_focused);
	                child.setBackgroundResource(R.drawable.picture_frame);

	                //为它设置数据和单击监听器
	                child.setTag(gie);                                      
	                child.setOnClickListener(imageClick);
	                
	                // Each cell holds one inflated coupondownitem with the image and its move and
	                // delete buttons.
	                imageitem =(LinearLayout)getLayoutInflater().inflate(R.layout.coupondownitem, null);
	                ImageView images=(ImageView)imageitem.findViewById(R.id.images);
	                images.setImageDrawable(gie.image);
	                
	                Button move=(Button)imageitem.findViewById(R.id.action);
	                move.setOnClickListener(moveClick);
	                
	                Button del=(Button)imageitem.findViewById(R.id.del);
	                del.setOnClickListener(delClick);
	                
	                child.addView(imageitem);
	                
	                currentCount++;
				}	
				break;			
			default:		
				break;
			}
		}
	};

	private View.OnClickListener moveClick =new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			// Climbs three parents from the button to the cell whose tag holds the entity, so the
			// button must sit inside one LinearLayout within the inflated item.
			LinearLayout mobileImage=(LinearLayout)view.getParent();
			LinearLayout gr=(LinearLayout)mobileImage.getParent();
		    LinearLayout clo=(LinearLayout)gr.getParent();   
		    Constant.gridItemEntity gie = (Constant.gridItemEntity)clo.getTag();
		    
		    Intent it = new Intent(GridImageView.this, ImageSwitcher.class);
	       gie_index=gie.index;
		     movecoupon();
		}
		
	};
	
	private View.OnClickListener imageClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The cell itself carries the entity as its tag.
			Constant.gridItemEntity gie = (Constant.gridItemEntity)v.getTag();
		    Intent it = new Intent(GridImageView.this, ImageSwitcher.class);
		    it.putStringArrayListExtra("pathes", imagePathes);
		    it.putExtra("index", gie.index);
		    it.putExtra("hometype", hometype);
		    // Request code 21 is matched in onActivityResult, which rescans.
		    GridImageView.this.startActivityForResult(it,21);
		    if(mThread.isAlive())//暂停扫描线程
		    	isWait = true;
		}
	};
	
	private View.OnClickListener delClick =new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			LinearLayout mobileImage=(LinearLayout)view.getParent();
			LinearLayout gr=(LinearLayout)mobileImage.getParent();
		    LinearLayout clo=(LinearLayout)gr.getParent();   
		    Constant.gridItemEntity gie = (Constant.gridItemEntity)clo.getTag();
		    gie_index=gie.index;
		    delcoupon();
		}
	};
	/**
	 * Asks for confirmation, then deletes the file at gie_index through filesAction and rescans;
	 * cancel does nothing.
	 */
	public void delcoupon(){
		//删除已下载的优惠券
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确认要删除此优惠券?")
		.setPositiveButton("确 定",new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	filesAction.Del(GridImageView.this.imagePathes.get(gie_index));
						new ScanThread().start();
                    }  
		}).setNegativeButton("取 消",new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int whichButton) {
					}  
		}).show();
	}
	
	/**
	 * The dialog names the folder opposite the current hometype; Copy gets 0 when hometype is "0"
	 * and 1 for any other value.
	 */
	public void movecoupon(){
		String  messageinfo="已使用目录";
		//移动优惠券到未使用或者已使用目录
		if (hometype.equals("1")) {
			messageinfo="未使用目录";
		}
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确认移动此优惠券到"+messageinfo+"?")
		.setPositiveButton("确 定",new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	
                    	if (hometype.equals("0")) {
                    		filesAction.Copy(GridImageView.this.imagePathes.get(gie_index),0);
						}else{
							filesAction.Copy(GridImageView.this.imagePathes.get(gie_index),1);
						}
						new ScanThread().start();
                    }  
		}).setNegativeButton("取 消",new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int whichButton) {
					}  
		}).show();
	}
	
	// 提示此栏目没有优惠券
	private void updateUI() {
		// Shown when the folder has no coupon files.
		Toast toast = Toast.makeText(GridImageView.this, "此栏目无任何优惠券。", Toast.LENGTH_SHORT); 
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }
	
	private Button top_button1;
	private Button top_button2;
	
	/**
	 * Folder suffix that ScanThread appends to Constants.cacheDir; set from hometype in onCreate
	 * and by the tab buttons.
	 */
	public String selectimageshome="/couponimages";
	public String hometype="0";//0-->未使用的优惠券 1-->已使用的优惠券
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.horizontalview);
        //获取窗口大小
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayHeight = dm.heightPixels-90;
        //加载布局
        mInflater = LayoutInflater.from(this);       
        //获得传递过来的路径值集合
        imagePathes = getIntent().getStringArrayListExtra("data");
        //获得view_webnav网格容器          
        data =(LinearLayout) findViewById(R.id.layout_webnav);
        //得到当前优惠券是 已使用还是未使用(hometype的值 0表示未使用的 1表示已使用的)
	    hometype =(String)this.getIntent().getSerializableExtra("hometype");
	     
	    //已使用与未使用
	    top_button1=(Button)findViewById(R.id.top_button1);
	    top_button2=(Button)findViewById(R.id.top_button2);
	    //如果没有优惠券文件
	    if (imagePathes.size()<1) {
	    	updateUI();//提示没有优惠券
		}
	    
	    if (hometype.equals("0")) {
	    //当前是未使用的优惠券
	      top_button1.setBackgroundResource(R.drawable.top_button0_0_style);
	      top_button2.setBackgroundResource(R.drawable.top_button1_1_1_style);
	      selectimageshome=Constant.imageshome;
		}else if(hometype.equals("1")){
			top_button1.setBackgroundResource(R.drawable.top_button0_1_style);
			top_button2.setBackgroundResource(R.drawable.top_button1_1_0_style);
			selectimageshome=Constant.imageshomesy;
		}
	    // Each tab switches folder and rescans; the relaunched activity restyles the buttons from
	    // the new hometype.
	    top_button1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				selectimageshome=Constant.imageshome;
				hometype="0";	
				new ScanThread().start();
			}
	    });
	    
	    top_button2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				selectimageshome=Constant.imageshomesy;
				hometype="1";				
				new ScanThread().start();
		    }
	    });
	    
	    //返回
	    back=(Button)findViewById(R.id.back);
	    back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
	    }); 
	}
	
	@Override
	protected void onResume() {
		// On first resume this starts the worker; on later resumes it wakes a paused one.
		startThread();
		super.onResume();
	}
	
	protected void startThread(){
		// Notifying a live worker that is not waiting has no effect; a finished worker is never
		// restarted.
		if(mThread.isAlive()){
			synchronized (mThread) {
				mThread.notify();
			}			
		}else if(firstRun){
			firstRun = !firstRun;
			mThread.start();
		}
		 super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Setting exit under the lock the worker holds for its check-then-wait means it either
		// sees exit before waiting or is already waiting and receives the notify.
		synchronized (mThread) {
			exit = true;
			mThread.notify();
		}
		super.onDestroy();
	}	
	
	//zoom为2时，此处获得的图片至少为GridItem的数倍，在后面会将其缩小,主要是用于提升清晰度
	private  Bitmap getDrawable(int index,int zoom){
		// Out-of-range indexes return null, which the worker treats as a skip.
		if(index<0|| index>=imagePathes.size())
			return null;
		String path = imagePathes.get(index);
		BitmapFactory.Options option = new BitmapFactory.Options();
		// Bounds-only decode reads outWidth and outHeight without allocating pixels.
		option.inJustDecodeBounds = true;
		Bitmap bm = BitmapFactory.decodeFile(path, option);
		int be = 1;
		int mWidth=option.outWidth;
		int mHeight=option.outHeight ;
		while(mWidth/be>itemw*2*zoom ||mHeight/be>itemh*2*zoom)be*=2;// 2的倍数
		option = new BitmapFactory.Options();
		/* 防止内存溢出的机制，按inSampleSize压缩图片 */
		option.inSampleSize =be;
	
		option.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bm = BitmapFactory.decodeFile(path, option);
		if(bm!=null){
			int h = bm.getHeight();
			int w = bm.getWidth();
			float ft = (w+0f)/(h+0f);
			float fs = (itemw+0f)/(itemh+0f);
			int neww;
			int newh;
			// Wider-than-cell images are bound by width, taller ones by height: for 250 by 187, ft
			// is about 1.34 and fs about 0.71, so the result is 240 by 179, keeping the aspect
			// ratio.
			if(ft>=fs){
				neww = itemw*zoom;
				newh = (int)(neww/ft);
			}else{
				newh = itemh*zoom;
				neww = (int)(newh*ft);
			}
			float scaleWidth = ((float) neww) / w;
			float scaleHeight = ((float) newh) / h;
			
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
			bm = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
		}		
		return bm;
	}
	
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the viewer, whatever resultCode, triggers a rescan.
		if (requestCode == 21) {
			new ScanThread().start();
		}
	}
	
	///scan the images
	private  void getFiles(String path) {    
		// Runs on a ScanThread: top-level files are kept when their uppercased extension is in
		// Constant.getExtens(), and subdirectories are searched through addFiles.
		File f=new File(path);    
		File[] files= f.listFiles();
		Constant.ImageFolderInfo ifi = new Constant.ImageFolderInfo();
		ifi.path = path;
		if(files!=null){
			for(int i=0;i<files.length;i++){
				File ff = files[i];  
				if(ff.isDirectory()){                     
					addFiles(ff, ifi.filePathes);
				}else {
					String fName = ff.getName();
					// Names without a dot are skipped; for a.b.jpg the extension taken is JPG.
					if(fName.indexOf(".")>-1){
						String end = fName.substring(fName.lastIndexOf(".")+1, fName.length()).toUpperCase();	
						if(Constant.getExtens().contains(end)){
							ifi.filePathes.add(ff.getPath());
						}
					}
				}				
			}
		}
		
		imagePathes = ifi.filePathes;
		// The new list is handed to a fresh GridImageView, and this one finishes.
		Intent intent=new Intent(GridImageView.this,GridImageView.class);
    	intent.putStringArrayListExtra("data", ifi.filePathes);
    	intent.putExtra("hometype", hometype);
        startActivity(intent);
        finish();
	    if(mThread.isAlive())//暂停扫描线程
	    	isWait = true;	
	}
	
	/**
	 * Depth-first search that appends matching file paths to out; directories whose listFiles
	 * returns null are skipped.
	 */
	public static void addFiles(File dir, ArrayList<String> out) {
		File[] files = dir.listFiles();
		if(files==null)
			return;
		for(File ff : files){
			if(ff.isDirectory()){
				addFiles(ff, out);
			}else {
				String fName = ff.getName();
				if(fName.indexOf(".")>-1){
					String end = fName.substring(fName.lastIndexOf(".")+1, fName.length()).toUpperCase();
					if(Constant.getExtens().contains(end)){
						out.add(ff.getPath());
					}
				}
			}
		}
	}
	
	 private class ScanThread extends Thread
	 {       
		 @Override
	     public void run()
	     {
			// selectimageshome is read when the thread runs, so the value a tab button set just
			// before start is the one used.
			String mCardPath = Constants.cacheDir+selectimageshome;
			getFiles(mCardPath);
	     }
	 }
	
}
