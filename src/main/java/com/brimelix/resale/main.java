/*
 * Lists one table's subjects and turns a subject tap or a search into a page set for showItem.
 * Both paths query page texts in id order and hand the cursor to showPages, which closes it,
 * copies its rows into preferences "p" and then starts showItem.
 */
package com.brimelix.resale;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The subject list of the table stored under "table" in preferences "p"; a subject or a search
 * stores its pages as showItem reads them and opens showItem.
 */
public class main extends Activity {
	SQLiteDatabase db;
	String table;
	ArrayList<String> subjects = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// With nothing stored the first table is used; the name goes into the SQL text as it is,
		// so it must name a table in resaleh.db.
		table = getSharedPreferences("p", MODE_PRIVATE).getString("table", "khomeyni");
		// The app's database: assets/resaleh.sql is run into it when it is first created.
		db = new SQLiteOpenHelper(this, "resaleh.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				try {
					// The \A delimiter makes next() return the whole asset as one string.
					String script = new Scanner(getAssets().open("resaleh.sql"), "UTF-8").useDelimiter("\\A").next();
					// Each statement must end with a semicolon and a newline; the blank piece
					// after the last one is skipped.
					for (String sql : script.split(";\n"))
						if (sql.trim().length() > 0)
							db.execSQL(sql);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getReadableDatabase();
		// Each subject appears once, in the order of its first row: ids 1 A, 2 B, 3 A give A, B.
		Cursor c = db.rawQuery("SELECT subject FROM " + table + " GROUP BY subject ORDER BY MIN(id)", null);
		while (c.moveToNext())
			subjects.add(c.getString(0));
		c.close();
		ListView list = (ListView) findViewById(R.id.subjects);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, subjects));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				String subject = subjects.get(pos);
				showPages(subject, db.rawQuery("SELECT text FROM " + table + " WHERE subject = ? ORDER BY id",
						new String[] { subject }), null);
			}
		});
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String term = ((EditText) findViewById(R.id.search_text)).getText().toString();
				// Only an empty term is refused; a term of spaces still runs the search.
				if (term.length() == 0) {
					Toast.makeText(getApplicationContext(), "عبارت جستجو را وارد کنید", Toast.LENGTH_SHORT).show();
					return;
				}
				// instr does a case-sensitive substring match, and the term is bound as a
				// parameter, not spliced into the SQL.
				Cursor found = db.rawQuery("SELECT text FROM " + table + " WHERE instr(text, ?) > 0 ORDER BY id",
						new String[] { term });
				if (found.getCount() == 0) {
					found.close();
					Toast.makeText(getApplicationContext(), "موردی یافت نشد", Toast.LENGTH_SHORT).show();
					return;
				}
				showPages(term, found, term);
			}
		});
	}

	/** Stores the pages as "String0".., "count", "subject" and "searchstr", then opens showItem. */
	private void showPages(String subject, Cursor pages, String searchstr) {
		SharedPreferences.Editor prefsEditor = getSharedPreferences("p", MODE_PRIVATE).edit();
		int count = 0;
		// Three rows give String0, String1, String2 and count 3; keys left from a longer earlier
		// set are not removed, so count marks the end.
		while (pages.moveToNext())
			prefsEditor.putString("String" + count++, pages.getString(0));
		pages.close();
		prefsEditor.putInt("count", count);
		prefsEditor.putString("subject", subject);
		// A subject tap clears the term of an earlier search.
		if (searchstr == null)
			prefsEditor.remove("searchstr");
		else
			prefsEditor.putString("searchstr", searchstr);
		// commit writes synchronously, so the values are stored before showItem is started.
		prefsEditor.commit();
		startActivity(new Intent(getApplicationContext(), showItem.class));
	}
}
