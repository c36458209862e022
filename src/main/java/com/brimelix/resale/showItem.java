/*
 * Shows a set of stored text pages as swipeable screens and offers back, copy, SMS and text-size
 * actions for the current page. onCreate starts a ResalehList task that reads the page count,
 * subject, optional search term and each "String"+i page from the "p" preferences. The task builds
 * a HorizontalPager with one inflated item view per page, and in onPostExecute hands its pages and
 * pager to the activity's fields before showpages makes the pager the content view. The menu
 * actions read the current page's text back out of the pager through getTxt. Confirming the
 * text-size dialog saves "textsize" and runs the task again.
 */
package com.brimelix.resale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;

public class showItem extends Activity {
	Boolean onCreate = false;
	private HorizontalPager mPager;
	private RadioGroup mRadioGroup;
	private float oldTouchValueX;
	private float oldTouchValueY;
	private int number = 0;
	static PersianReshape farsi = new PersianReshape();
	/**
	 * Size read by showTextSize; the task keeps its own separate copy.
	 */
	int textsize;

	/**
	 * Assigned only in ResalehList.onPostExecute; getTxt and the copy and SMS actions depend on
	 * it, so they rely on a task having finished.
	 */
	HorizontalPager realViewSwitcher;
	/**
	 * Replaced by the task's list in onPostExecute; onScreenSwitched compares against its size to
	 * detect the last screen.
	 */
	ArrayList<Spanned> sources = new ArrayList<Spanned>();
	ViewFlipper flipper;
	/**
	 * Written by the task from the "subject" preference and shown as the title of every page.
	 */
	private String subject = "";

	private MenuItem.OnMenuItemClickListener copyMenuItem = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {

        	ClipboardManager clipboard =
        	        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        	// Copies the plain text of the page at the pager's current screen index; getTxt's
        	// toString drops spans such as search highlighting.
        	clipboard.setText(getTxt(realViewSwitcher.getCurrentScreen()));
        	Toast.makeText(getApplicationContext(), "کل متن کپی شد", Toast.LENGTH_SHORT).show();
            return false;
        }
    };
	private MenuItem.OnMenuItemClickListener smsMenuItem = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
        	// A VIEW intent on an "sms:" URI with an "sms_body" extra lets a messaging app open a
        	// new message prefilled with the current page's text.
        	Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("sms:"));
        	intent.putExtra("sms_body", getTxt(realViewSwitcher.getCurrentScreen()));
        	startActivity(intent);
            return false;
        }

    };
    private MenuItem.OnMenuItemClickListener backMenuItem = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
        	// Reuses the back-key path, so the menu item and the hardware key behave alike.
        	onBackPressed();
            return false;

        }

    };
    /**
     * Slides a view in from one parent width to the right over 500 ms, speeding up as it moves;
     * the next three methods are the same translation with other start and end x offsets.
     */
    private Animation inFromRightAnimation() {

		// Offsets are fractions of the parent's size: x goes from +1.0 (one width to the right) to
		// 0, and y stays at 0.
		Animation inFromRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
		}

		private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
		}
		private Animation inFromLeftAnimation() {
			Animation inFromLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
					Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
					);
			inFromLeft.setDuration(500);
			inFromLeft.setInterpolator(new AccelerateInterpolator());
			return inFromLeft;
			}

			private Animation outToRightAnimation() {
			Animation outtoRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
			);
			outtoRight.setDuration(500);
			outtoRight.setInterpolator(new AccelerateInterpolator());
			return outtoRight;
			}

	private final HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {
		@Override
		public void onScreenSwitched(final int screen) {

			// The two checks are independent, so with a single page (size 1) screen 0 shows both
			// toasts.
			if(screen==0 ){
				  Toast.makeText(getApplicationContext(), "در ابتدای لیست هستید", Toast.LENGTH_SHORT) .show();
			}
			if(screen==sources.size()-1 ){
				  Toast.makeText(getApplicationContext(), "در انتهای لیست هستید",Toast.LENGTH_SHORT) .show();
			}

			Log.d("HorizontalPager", "switched to screen: " + screen);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add("برگشت").setIcon(R.drawable.png_back).setOnMenuItemClickListener(backMenuItem);
		menu.add("کپی کردن کل متن" ).setIcon(R.drawable.png_copy).setOnMenuItemClickListener(copyMenuItem);
		menu.add("ارسال از طریق پیامک" ).setIcon(R.drawable.png_sms).setOnMenuItemClickListener(smsMenuItem);
		menu.add("تغییر اندازه متن" ).setIcon(R.drawable.png_textsize).setOnMenuItemClickListener(textSizeMenuItem);

		return true;
	}
    private MenuItem.OnMenuItemClickListener textSizeMenuItem = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
        	showTextSize();
        	return false;
        }
    };
    /**
     * Builds a dialog around a seek bar offset by 10: progress 0 means size 10, so a stored size
     * of 20 puts the bar at progress 10.
     */
    protected void showTextSize(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater li = (LayoutInflater) getApplicationContext
		().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = li.inflate(R.layout.textsize, null);

         LinearLayout ll = (LinearLayout) view.findViewById(R.id.text_size_layout);
         final TextView tv = (TextView) view.findViewById(R.id.tex_tsize);
         final SeekBar sb = (SeekBar) view.findViewById(R.id.seekBar1);
 		SharedPreferences myPrefs = getSharedPreferences("p", MODE_PRIVATE);
 		 textsize = myPrefs.getInt("textsize",20);
         tv.setTextSize(textsize);
         sb.setProgress(textsize-10);
         sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
             public void onStopTrackingTouch(SeekBar seekBar) {}
             public void onStartTrackingTouch(SeekBar seekBar) {}
             public void onProgressChanged(SeekBar arg, int progress, boolean fromUser) {
                 			// Previews the size on the sample text only; nothing is saved until
                 			// the positive button is pressed.
                 			tv.setTextSize(sb.getProgress()+10);
             }

         });
         alertDialog.setView(ll);
         alertDialog.setPositiveButton("تایید",     new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
 				SharedPreferences myPrefs = getSharedPreferences("p", MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				// Stores progress plus 10, the inverse of the offset used when filling the bar;
				// progress 14 saves 24.
				prefsEditor.putInt("textsize", sb.getProgress()+10);
				prefsEditor.commit();
				// A new task object is needed because an AsyncTask instance runs only once; it
				// rebuilds all pages and replaces the pager at the new size.
				new ResalehList().execute((String[]) null);
        	}
        });
  		alertDialog.show();

    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The task starts before the size check, so on first run the pages load at the default 20
		// while the size dialog is open.
		new ResalehList().execute((String[]) null);
		SharedPreferences myPrefs = getSharedPreferences("p", MODE_PRIVATE);
		// Only when no "textsize" has been saved yet is the user asked to pick one; confirming
		// then reloads the pages.
		if(!myPrefs.contains("textsize"))
			showTextSize();
	}

	/**
	 * Must run after the task has assigned realViewSwitcher, because it makes that pager the whole
	 * content view.
	 */
	private void showpages() {
		setContentView(realViewSwitcher);
		realViewSwitcher.setOnScreenSwitchListener(onScreenSwitchListener);

	}

	public String getTxt(Integer page) {
		// page is a child index of the pager; children are added in the same order as sources, so
		// index i is page i+1.
		TextView txt = (TextView) realViewSwitcher.getChildAt(page).findViewById(R.id.text);
		return txt.getText().toString();

	}

	public static final int DIALOG_PROGRESS = 0;
	private ProgressDialog mProgressDialog;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("در حال بارگذاری...");
			mProgressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Runs in three steps: onPreExecute shows the progress dialog on the UI thread, doInBackground
	 * reads preferences and builds the pages, and onPostExecute publishes them. Each run creates a
	 * new pager, so a rerun replaces all earlier pages.
	 */
	class ResalehList extends AsyncTask<String, String, String> {
		@Override
        protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS);
			super.onPreExecute();
		}
		/**
		 * Number of stored pages, read from "count"; when that key is absent it stays 0, which
		 * leaves sources empty and the pager with no children.
		 */
		int count=0;
		/**
		 * The task's own pages, pager and text size, built off the UI thread and handed to the
		 * activity in onPostExecute.
		 */
		ArrayList<Spanned> sources = new ArrayList<Spanned>();
		HorizontalPager realViewSwitcher;
		int textsize;
		@Override
		protected String doInBackground(String... strUrl) {						
			sources.clear();
					SharedPreferences prefs = getSharedPreferences("p", MODE_PRIVATE);
			 // Falls back to 20, as showTextSize does.
			 textsize = prefs.getInt("textsize", 20 );
			 count = prefs.getInt("count",0 );
			 subject = prefs.getString("subject",null );
			// When a search term is stored, each hit is wrapped in bold red font markup and the
			// result parsed with Html.fromHtml; the term "ab" in "xaby" becomes "x<b><font
			// color='red'>ab</font></b>y". The page text is parsed as HTML only in this branch.
			if(prefs.contains("searchstr")){
				String searchstr = prefs.getString("searchstr", null );
				String trueSearch = "<b><font color='red'>"+searchstr+"</font></b>";
				for(int i=0;i<count;i++){
					// highlight every literal occurrence of the search term
					String t = prefs.getString("String"+i, null).replace(searchstr, trueSearch);
					sources.add(Html.fromHtml(t));
				}
			}else{
				for(int i=0;i<count;i++){
					// Without a search term the text is wrapped as a SpannedString, so any markup
					// characters in it show literally.
					sources.add(SpannedString.valueOf(prefs.getString("String"+i, null)));
				}
			}
			// The pager and its child views are built on the background thread; they are only
			// handed on and attached to the window in onPostExecute.
			realViewSwitcher = new HorizontalPager(getApplicationContext());
			LayoutInflater li = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// One item view per page; with 3 pages the footer of the second view shows 2 and
				// 3.
				for (int i = 0; i < sources.size(); i++) {
					RelativeLayout newRelative = (RelativeLayout) li.inflate(
							R.layout.item, null).findViewById(R.id.items);
					TextView txt1 = (TextView) newRelative.findViewById(R.id.itemTitle);
					// The title is 5 units larger than the body, so a text size of 20 gives a 25
					// title.
					txt1.setTextSize(textsize+5);
					txt1.setText(subject);

					TextView txt = (TextView) newRelative.findViewById(R.id.text);

					txt.setTextSize(textsize);
					// The SPANNABLE buffer type keeps the highlight spans from the search branch.
					txt.setText(sources.get(i), TextView.BufferType.SPANNABLE);

					TextView txt2 = (TextView) newRelative	.findViewById(R.id.Page);
					txt2.setText("صفحه "+String.valueOf(i+1) +" از " + sources.size());
					realViewSwitcher.addView(newRelative);
				}
			return null;
		}
        protected void onProgressUpdate(String... progress) {
        }

        protected void onPostExecute(String result) {
        	// The fields are swapped in here on the UI thread, so the menu actions and the switch
        	// listener see only a fully built pager.
        	showItem.this.sources = sources;
        	showItem.this.realViewSwitcher = realViewSwitcher;
        	// The dialog is removed only when every stored page was loaded.
        	if(sources.size()==count)
        		removeDialog(DIALOG_PROGRESS);
        	showpages();
        }
	}
}
