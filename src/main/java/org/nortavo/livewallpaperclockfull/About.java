/*
 * Shows the about screen; its web site button opens the site address from string resources through
 * an ACTION_VIEW intent.
 */
package org.nortavo.livewallpaperclockfull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class About extends Activity implements View.OnClickListener
{
	private Button btnWebSite;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		btnWebSite = findViewById(R.id.btnWebSite);
		btnWebSite.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Clicks from any view other than the web site button match no case and are ignored.
		switch (v.getId()) 
		{
			case R.id.btnWebSite:
				Uri uri = Uri.parse(getResources().getString(R.string.site_url)); 
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				break;
		}
	}
}
