/*
 * Lets the user pick question categories and one car brand, then closes with RESULT_OK or
 * RESULT_CANCELED and no result data. Categories are shown from Constants.wenclasslist after
 * ApiAccessor.classwendalistget runs on a worker thread, and each tap flips the matching entry of
 * Constants.wenclassliststatus. Brands come from ApiAccessor.homebrand and are shown one initial
 * letter at a time through a bar of lettered buttons. The chosen brand is kept as JSON in
 * chebangtong/chepingpai_temp.ini, and loadchepingpai reads its id back into selectcheppai. Worker
 * threads pass every view update to the main thread through handler.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.FileUtils;
import com.ixroria.chebangtong.client.util.HScrollView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionselectList extends Activity
{

	private Handler handler = new Handler();
	private GridView option_gridView,che_gridView;
	/**
	 * Full brand list from the server; updates_temp holds only the brands whose "letter" field
	 * matches the current letter, and the brand grid shows updates_temp.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	private ProgressDialog progressDialog;
	private Button back,submit;
	private LinearLayout che_liner,type_liner;
	FileUtils fileutils= new FileUtils();
	/**
	 * Labels for the 26 index buttons, in the order they are added to sortliner.
	 */
	final String[] arr = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	private HScrollView hscrollview;
	/**
	 * Initial letter whose brands are showing; its button is drawn highlighted.
	 */
	private String letter = "";
	private LinearLayout sortliner;
    private TextView wendachepaititle,wendatypetitle;
    /**
     * type, selecttype and sendtype are replaced by intent extras in onCreate; selectcheppai is
     * the id of the stored brand and is empty when none is chosen.
     */
    private String selectcheppai="",type="1",selecttype="0",sendtype="";
    private String chepingpai_temp="";
	

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		
		
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.optionselectlist);
		
		Constants.context=this;
		option_gridView=(GridView) findViewById(R.id.option_gridView);
		che_gridView=(GridView) findViewById(R.id.che_gridView);
		che_liner=(LinearLayout) findViewById(R.id.che_liner);
		type_liner=(LinearLayout) findViewById(R.id.type_liner);
		
		wendatypetitle=(TextView) findViewById(R.id.wendatypetitle);
		wendachepaititle=(TextView) findViewById(R.id.wendachepaititle);
		
		// The stored brand is read before any grid is built, so the first brand adapter already
		// gets its id.
		loadchepingpai();
		
		// The selecttype and sendtype extras must be supplied, because equals is called on them
		// below.
		type =(String) getIntent().getSerializableExtra("type");
		selecttype =(String) getIntent().getSerializableExtra("selecttype");
		sendtype =(String) getIntent().getSerializableExtra("sendtype");
		
		// "master" only changes the two section titles.
		if(sendtype.equals("master")){
			wendatypetitle.setText("擅长领域");
			wendachepaititle.setText("擅长品牌");
		}
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_CANCELED,intent);
				finish();
			}
		});
		
		submit=(Button)findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});

		// "0": categories and brands, "1": categories only, "2": brands only
		if(selecttype.equals("0")){
			loaddata();
			getUpdates();
		} else if(selecttype.equals("1")) {
			che_liner.setVisibility(View.GONE);
			loaddata();
		} else if(selecttype.equals("2")) {
			type_liner.setVisibility(View.GONE);
			getUpdates();
		}
	}
	
	
	
	
	/**
	 * Rebuilds the whole letter bar on every list update so the highlight follows letter; each
	 * button sits in its own horizontal row with a blank TextView as a spacer.
	 */
	private void gethscrollview() 
	{
		hscrollview = (HScrollView) findViewById(R.id.hscrollview);	
		sortliner = (LinearLayout) findViewById(R.id.sortliner);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sortliner.removeAllViews();
		for (int i = 0; i < arr.length; i++) {
			LinearLayout line = new LinearLayout(OptionselectList.this);
			line.setOrientation(LinearLayout.HORIZONTAL);

				Button sort = new Button(OptionselectList.this);
				
				if(arr[i].equals(letter)){
					sort.setBackgroundResource(R.drawable.wdwt09_hover);
					sort.setTextColor(Color.WHITE);
				}else{
					sort.setBackgroundResource(R.drawable.che_hscroll_bg);
					sort.setTextColor(Color.BLACK);
				}
				
				sort.setText(arr[i]);
				sort.setTextSize(15);
				sort.setHeight(30);
				sort.setWidth(30);
				sort.setPadding(0,0,0,0);

				TextView text = new TextView(OptionselectList.this);
				text.setTextSize(14);
				text.setText("  ");  
				line.addView(sort);
			    line.addView(text);
			    sortliner.addView(line,i,params);	
			    sort.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						Button fidids = (Button) v;
						try 
						{
						    // Refilters from the full list; letter only changes when at least one
						    // brand has the tapped initial, so an initial with no brands shows an
						    // empty grid while the old button stays highlighted.
						    updates_temp.clear();
							for (int i=0;i!=updates_che.size();i++)
							{
								if(updates_che.get(i).getString("letter").equals(fidids.getText().toString()))
								{	
									updates_temp.add(updates_che.get(i));
									letter=fidids.getText().toString();
								}
							}
							
							updateList();
						} 
						catch (Exception e) 
						{
							return ;
						}	
					}
				});
		}
		// These scroll callbacks only write log messages.
		hscrollview.setOnScrollListener(new HScrollView.OnScrollListener1() 
		{
			 @Override
			 public void onScroll() 
			 {
				 Log.d("tao", "在中间滑动");		
			 }

			 @Override
			 public void onRight() 
			 {
				 Log.d("tao", "滑动到了最右边");			
			}
			
			@Override
			public void onLeft() 
			{
				Log.d("tao", "滑动到了最左边");
			}
		});		
	}
	
	/**
	 * Toggles the tapped category between "0" and "1" in the shared status array, then rebuilds
	 * the whole category grid through optioninitViews.
	 */
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			if(Constants.wenclassliststatus[position].equals("0")){
				Constants.wenclassliststatus[position]="1";
			}else{
				Constants.wenclassliststatus[position]="0";
			}
			optioninitViews();
		}
	};
	
	/**
	 * Taps are resolved against updates_temp, the filtered list the grid shows, so position counts
	 * only the brands of the current letter.
	 */
	public AdapterView.OnItemClickListener chelistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			try {
				JSONObject json = updates_temp.get(position);
		        
				// selecting the current brand again clears the selection
				if(!json.getString("id").toString().equals(selectcheppai)){
					fileutils.writeString("chebangtong/","chepingpai_temp.ini",json.toString());
					
				}else{
					// selectcheppai must be reset here because the empty string written next is
					// under the 11-character minimum in loadchepingpai, which would otherwise
					// leave the old id in place.
					selectcheppai = "";
					fileutils.writeString("chebangtong/","chepingpai_temp.ini","");
				}
				// Re-reading the file sets selectcheppai to the newly stored id, and updateList
				// redraws the grid with a new adapter that receives it.
				loadchepingpai();
				updateList();
				
			} catch (JSONException e) {
				
			}
		      
		}
	};
	
	
	/**
	 * Shows a cancelable progress dialog and loads brands on a worker thread; the first view shows
	 * the "A" brands with letter set to "A". When the server returns no brands, updateList is not
	 * called and the letter bar stays empty.
	 */
	private void getUpdates()
	{
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(OptionselectList.this, "请稍等...", "获取数据列表...", true);
		progressDialog.setCancelable(true);
		
		new Thread()
		{
			public void run() 
			{
				try 
				{
					updates_che=ApiAccessor.homebrand();
					if(updates_che.size()>0)
					{
						
						for (int i=0;i!=updates_che.size();i++)
						{
							letter="A";
							if(updates_che.get(i).getString("letter").equals("A")){
								JSONObject json = updates_che.get(i);
								updates_temp.add(json);
							}
						}
						// updateList posts to the handler because this code runs off the main
						// thread.
						updateList();
					}

				} catch (Exception e) {
					progressDialog.dismiss();
				}
				progressDialog.dismiss();
			}
		}.start();
	}
	
	
	/**
	 * Fetches categories for the current type on a worker thread, then redraws the category grid
	 * on the main thread; a failure is dropped and the grid is not redrawn.
	 */
	public void loaddata()
	{

		new Thread(){

			public void run() 
			{
				try {
					ApiAccessor.classwendalistget(type,"2");
					optioninitViews();
		            
			} catch (Exception e) {
				
			}
			}
		}.start();
		
	}
	
	
	/**
	 * Runs its work on the main thread through handler, so background threads can call it; it
	 * redraws the letter bar and gives the brand grid a new adapter over updates_temp and the
	 * current selectcheppai.
	 */
	private void updateList() 
	{
        handler.post(new Runnable() 
        {
                   @Override
                   public void run() 
                   {
                	   gethscrollview();
                	   che_gridView.setAdapter(new ChePinpaiAdapter(OptionselectList.this,updates_temp,selectcheppai));
                	   che_gridView.setOnItemClickListener(chelistener);
                   }
          });
   }
	
	/**
	 * Posts a rebuild of the category grid from Constants.wenclasslist, so any thread can call it.
	 */
	public void optioninitViews()
	{
        handler.post(new Runnable() 
        {
                   @Override
                   public void run() 
                   {
                	   option_gridView.setAdapter(new OptionAdapter(OptionselectList.this,Constants.wenclasslist));
                	   option_gridView.setOnItemClickListener(listener);
                   }
          });
   }

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	
	
	/**
	 * Content of 10 characters or fewer, including the empty string written on deselect, counts as
	 * no stored brand; content that fails to parse leaves selectcheppai unchanged.
	 */
	private void loadchepingpai(){
		chepingpai_temp = fileutils.readString("chebangtong/","chepingpai_temp.ini");
		if(chepingpai_temp.length()>10){
			 try {
				JSONObject json = new JSONObject(chepingpai_temp);
				selectcheppai = json.getString("id");
				
			} catch (JSONException e){
				
			}	
			
		}
	}

}
