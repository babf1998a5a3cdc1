package com.hg.panzerpanicer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class mainA extends Activity{

	public static String nnnkey;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Forward straight to the game's main activity and close this launcher.
		Intent i = new Intent(this, com.hg.panzerpanic.Main.class);
		startActivity(i);
		// Finishing drops this screen from the back stack, so Back does not return here.
		finish();
	}
}
