/*
 * Holds one list row's view and finds each child view by id on first request, keeping the result
 * in a field so later calls skip the search. OrderygxListAdapter creates one wrapper per inflated
 * row and calls the getters to fill and wire it.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class OrderygxListWrapper{   
	
    /**
     * Each field starts null and is filled by its getter; a lookup that returns null is tried
     * again on the next call.
     */
    TextView id = null;
    TextView orderid = null;
    TextView service = null;
    TextView ordertime = null;
    RelativeLayout line_select = null;
    TextView selectid = null;
    TextView button_selectid = null;
    ImageView icon = null;
    LinearLayout layoutbutton = null;
    LinearLayout layoutmore = null;
    Button jizhang = null;
    Button pingjia = null;
    Button del = null;
	/**
	 * Root of the inflated row; every lookup searches only inside it.
	 */
	View base;
  
    OrderygxListWrapper(View base) {   
        this.base=base;   
    }   
    	
    /**
     * Getters cast the lookup result to the type the layout is expected to hold, so a different
     * widget type under that id throws ClassCastException.
     */
    TextView getOrderid(){   
        if(orderid==null){   
        	orderid=(TextView)base.findViewById(R.id.orderid);   
        }   
        return(orderid);   
    } 	
    
    TextView getId(){   
        if(id==null){   
        	id=(TextView)base.findViewById(R.id.id);   
        }   
        return(id);   
    } 	
    
    TextView getService(){   
        if(service==null){   
        	service=(TextView)base.findViewById(R.id.service);   
        }   
        return(service);   
    } 	   
   
    TextView getOrdertime(){   
        if(ordertime==null){   
        	ordertime=(TextView)base.findViewById(R.id.ordertime);   
        }   
        return(ordertime);   
    } 	       
    
    TextView getButton_selectid(){   
        if(button_selectid==null){   
        	button_selectid=(TextView)base.findViewById(R.id.button_selectid);   
        }   
        return(button_selectid);   
    } 	        
    
    ImageView getIcon(){   
        if(icon==null){   
        	icon=(ImageView)base.findViewById(R.id.icon);   
        }   
        return(icon);   
    } 	           
    
    Button getJizhang(){   
        if(jizhang==null){   
        	jizhang=(Button)base.findViewById(R.id.jizhang);   
        }   
        return(jizhang);   
    } 	          
    
    Button getPingjia(){   
        if(pingjia==null){   
        	pingjia=(Button)base.findViewById(R.id.pingjia);   
        }   
        return(pingjia);   
    } 	          
    
    Button getDel(){   
        if(del==null){   
        	del=(Button)base.findViewById(R.id.del);   
        }   
        return(del);   
    } 	              
    
    TextView getSelectid(){   
        if(selectid==null){   
        	selectid=(TextView)base.findViewById(R.id.selectid);   
        }   
        return(selectid);   
    } 	    
    
    /**
     * The row's clickable area; the adapter attaches the open-details handler to it.
     */
    RelativeLayout getLineselect(){   
        if(line_select==null){   
        	line_select=(RelativeLayout)base.findViewById(R.id.line_select);   
        }   
        return(line_select);   
    }
    
    LinearLayout getLinebutton(){   
        if(layoutbutton==null){   
        	layoutbutton=(LinearLayout)base.findViewById(R.id.layoutbutton);   
        }   
        return(layoutbutton);   
    }  
    
    LinearLayout getLinemore(){   
        if(layoutmore==null){   
        	layoutmore=(LinearLayout)base.findViewById(R.id.layoutmore);   
        }   
        return(layoutmore);   
    }     
}
