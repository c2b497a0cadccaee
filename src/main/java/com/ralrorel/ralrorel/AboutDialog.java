/*
 * Shows a fixed about screen in a dialog with the system title bar removed and a transparent
 * window background, so only the inflated layout is visible; its close button dismisses it.
 */
package com.ralrorel.ralrorel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AboutDialog extends Dialog implements View.OnClickListener
{
	Context context;
	TextView title = null;
	View decorView = null;
	Button okButton;
	public AboutDialog(Context context)
    {
        super(context);
        this.context = context;
        // Must come before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_dialog);
        decorView = getWindow().getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);
        
        title = (TextView) findViewById(R.id.about);
      
       	okButton = (Button)findViewById(R.id.close_about_dialog_button);
        okButton.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		if(v == okButton)
        		{
           			dismiss();
           		}
           	}
        });
    }
	
    public void onClick(View v)
    {
    }
    
    /**
     * The system title bar is hidden, so the title text is also copied into the layout's own
     * TextView.
     */
    public void setTitle(int titleId) 
    {
		super.setTitle(titleId);
		title.setText(context.getResources().getString(titleId));
	}
}
