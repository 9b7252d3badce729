/*
 * Lets the user choose between two sex values with a radio group, starting from the value passed
 * in the "sex_id" extra. Radio changes update sex_id. The button finishes with result code 1 for
 * "男" or 2 for "女". The back key is swallowed, so the button is the way out.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixroria.chebangtong.R;

public class OptionSex extends Activity{
    
	private Button cancelButton;
	private String sex_id;
	private RadioGroup mRadioGroup;
	private RadioButton mRadio0,mRadio1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.optionsex);
        
        // The caller must supply sex_id; the equals calls below throw NullPointerException on
        // null.
        sex_id = (String) getIntent().getSerializableExtra("sex_id");
        
        cancelButton = (Button)findViewById(R.id.lxbutton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				// For any other value no result is set, so the caller receives the default
				// canceled result.
				if (sex_id.equals("男")) {
					setResult(1, intent);
				}else if (sex_id.equals("女")) {
					setResult(2, intent);
				}
				finish();
			}
		});
    	
        
        mRadioGroup = (RadioGroup) findViewById(R.id.sextype);
        mRadio0 = (RadioButton) findViewById(R.id.Radio0);
        mRadio1 = (RadioButton) findViewById(R.id.Radio1);
        
        // Preselects the radio button that matches the incoming value.
        if (sex_id.equals("男")) {
        	mRadio0.setChecked(true);
        }else if (sex_id.equals("女")) {
        	mRadio1.setChecked(true);
        }
        
        //单选切换事件
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
             public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Each radio id maps to one value; any other id leaves sex_id unchanged.
                    if (checkedId==mRadio0.getId()){
                    	sex_id = "男";        
                    };
                    
                    if (checkedId==mRadio1.getId()){
                    	sex_id = "女";
                    };  
                    
                    
             }
        });
        
        
    }
   
    /**
     * Returning true for the back key consumes it, so this activity does not close that way.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        return keyCode == KeyEvent.KEYCODE_BACK? true : super.onKeyDown(keyCode, event);  
    }
    
	@Override
	public void onStart() {
		super.onStart();
	}
	
	public void onStop() {
		super.onStop();
	}
}
