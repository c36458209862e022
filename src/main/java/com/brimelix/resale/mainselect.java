/*
 * Shows two image rows and records which one the user picks before opening main. onResume calls
 * showresaleh, which refills the shared images list and dbName and attaches a new IconicAdapter
 * over images. Tapping row 0 writes "khomeyni" and any other row writes "khamenei" under key
 * "table" in the "p" preferences, then starts main. The two View click listeners write that same
 * key in the same way. The back key and the exit menu item both lead to terminate, the back key
 * only after the dialog's positive button.
 */
package com.brimelix.resale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class mainselect extends Activity {
	String[] draw = null;
	/**
	 * Filled by showresaleh with one table name per row index; its size is the "max" preference
	 * (default 2) plus one.
	 */
	private String[] dbName;
	HashMap<String, Drawable> imgCache;
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour, which would finish at once, with a question; the
		// activity ends only through the dialog's positive button.
		showExitConfirmDialog();
	};
	private void showExitConfirmDialog() {
		new AlertDialog.Builder(mainselect.this).setTitle("رساله").setMessage(
				"آیا قصد خروج دارید؟").setPositiveButton("بله",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						terminate();
					}
				}).setNegativeButton("خیر",
				new DialogInterface.OnClickListener() {
					// Empty handler: the negative button just dismisses the dialog and leaves the
					// activity open.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	public void terminate() {
		finish();
	}

	/**
	 * Stores the same "table" value that row 0 of the list stores, so main sees the same selection
	 * whichever path the user takes.
	 */
	private View.OnClickListener khomeyniclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SharedPreferences myPrefs = getSharedPreferences("p", MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = myPrefs.edit();
			prefsEditor.putString("table","khomeyni");
			prefsEditor.commit();
			startActivity(new Intent(getApplicationContext(), main.class));
		}
	};
	private View.OnClickListener khameneiclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SharedPreferences myPrefs = getSharedPreferences("p", MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = myPrefs.edit();
			prefsEditor.putString("table","khamenei");
			prefsEditor.commit();
			startActivity(new Intent(getApplicationContext(), main.class));
		}
	};

	private MenuItem.OnMenuItemClickListener AboutMenuItem = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			startActivity(new Intent(getApplicationContext(), About.class));
			// Returning false does not consume the click, so normal menu handling may continue
			// after About is started.
			return false;
		}
	};
	private MenuItem.OnMenuItemClickListener DownloadMenuItem = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			return false;
		}
	};

	private MenuItem.OnMenuItemClickListener ExitMenuItem = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			terminate();
			return false;
		}
	};
	Hashtable<String, Integer> pi = new Hashtable<String, Integer>();
	/**
	 * Backing list shared by showresaleh and IconicAdapter; the adapter holds this same list, so
	 * the order of adds here is the pos seen in onItemClick.
	 */
	ArrayList<Drawable> images = new ArrayList<Drawable>();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add("درباره برنامه").setIcon(R.drawable.png_about).setOnMenuItemClickListener(AboutMenuItem);
		menu.add("خروج").setIcon(R.drawable.png_exit).setOnMenuItemClickListener(ExitMenuItem);

		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here rather than in onCreate refreshes the list each time the user comes back
		// from main or About.
		showresaleh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.mainselect);
		SharedPreferences myPrefs = getSharedPreferences("t", MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(String.valueOf(1), "khomeyni");
		// The click listener is set once on this ListView; showresaleh later swaps only the
		// adapter, so the listener stays in place.
		ListView list = (ListView) findViewById(R.id.imagelist);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){


			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				SharedPreferences prefs = getSharedPreferences("p", MODE_PRIVATE);
			getSharedPreferences("t", MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			// Row 0 maps to "khomeyni" and every other position to "khamenei", matching the order
			// showresaleh adds the images; tapping the second row (pos 1) stores "khamenei".
			if (pos==0)
			prefsEditor.putString("table","khomeyni");
			else
				prefsEditor.putString("table","khamenei");
			startActivity(new Intent(getApplicationContext(), main.class));
			prefsEditor.commit();

			}

		});



	}

	private void showresaleh() {
		SharedPreferences myPrefs = getSharedPreferences("t", MODE_PRIVATE);
		// With no stored "max", max is 2 and dbName gets 3 slots, of which only indices 0 and 1
		// are filled below.
		int max = myPrefs.getInt("max", 2 );
		dbName= new String[max+1 ];
		ListView list = (ListView) findViewById(R.id.imagelist);
		// Clearing first stops repeated onResume calls from appending rows; without it each return
		// to this screen would add two more images.
		images.clear();


		Drawable d = getResources() .getDrawable(R.drawable.khomeyni);
		images.add(d);
		dbName[0]="khomeyni";

		d = getResources() .getDrawable(R.drawable.khamenei);
		images.add(d);
		dbName[1]="khamenei";

		
		list.setAdapter(new IconicAdapter());
	}

	/**
	 * Each position inflates a new imgrowlist row and shows images.get(position) in its ImageView;
	 * convertView is ignored, so no row is reused.
	 */
	class IconicAdapter extends ArrayAdapter<Drawable> {
		IconicAdapter() {
			super(getApplicationContext(), R.layout.imgrowlist, images);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.imgrowlist, parent,
					false);

			ImageView icon = (ImageView) row.findViewById(R.id.imglist);

			icon.setImageDrawable(images.get(position));

			return (row);
		}
	}
}
