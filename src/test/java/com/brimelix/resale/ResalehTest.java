/*
 * Drives the app under Robolectric from the launcher screen down to the page viewer, checking
 * table choice, subject lists, search, paging, menus and text size. The helpers chain the screens:
 * launch starts the launcher activity, next builds whichever activity the previous one recorded as
 * started, and pages polls until showItem's background load has attached a pager. Expected titles,
 * subjects and page counts come from the bundled database script, so changing its rows changes
 * these tests.
 */
package com.brimelix.resale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResalehTest.AndroidRemoveDialog.class)
public class ResalehTest {
	/** Robolectric's removeDialog only forgets the dialog; Android's dismisses it too. */
	@Implements(Activity.class)
	public static class AndroidRemoveDialog extends ShadowActivity {
		@Implementation
		protected void removeDialog(int id) {
			// getDialogById is null for an id never shown, and then only the base bookkeeping
			// runs.
			if (getDialogById(id) != null)
				getDialogById(id).dismiss();
			super.removeDialog(id);
		}
	}

	/** Starts the app as the launcher does: the package manager's launch intent. */
	static mainselect launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.brimelix.resale");
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// list rows exist for tap.
		return Robolectric.buildActivity(mainselect.class, intent).setup().get();
	}

	/** Starts the activity that the given one has just started, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Taking the intent removes it from the queue, so each started activity is built once;
		// with none started, getComponent fails with a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void tap(ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, row);
	}

	static main openMain(int row) {
		mainselect select = launch();
		tap((ListView) select.findViewById(R.id.imagelist), row);
		return next(select, main.class);
	}

	/** Waits for showItem's loading task to attach a pager other than the old one. */
	static HorizontalPager pages(showItem item, HorizontalPager old) throws InterruptedException {
		// Up to 250 rounds of 20 ms, about 5 s: sleeping lets the background task run and idle
		// delivers what it posted to the main thread. With old null the loop also waits while the
		// field is still null, and the short-circuit keeps isAttachedToWindow off a null. After
		// the timeout the old pager may be returned.
		for (int i = 0; i < 250 && (item.realViewSwitcher == old || !item.realViewSwitcher.isAttachedToWindow()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return item.realViewSwitcher;
	}

	static showItem openSubject(int row) throws InterruptedException {
		main subjects = openMain(0);
		tap((ListView) subjects.findViewById(R.id.subjects), row);
		showItem item = next(subjects, showItem.class);
		pages(item, null);
		return item;
	}

	static void clickMenu(Activity activity, String title) {
		// The menu is rebuilt from onCreateOptionsMenu on each call; every item with the title is
		// clicked, and an unknown title clicks nothing.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(title))
				((RoboMenuItem) menu.getItem(i)).click();
	}

	static String pageText(HorizontalPager pager, int page, int id) {
		return ((TextView) pager.getChildAt(page).findViewById(id)).getText().toString();
	}

	static void swipe(HorizontalPager pager, float dx) {
		long t = SystemClock.uptimeMillis();
		// Down at x 160, a move of dx, then up: with |dx| above the touch slop the pager moves one
		// screen against the sign of dx, so -100 goes forward.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160 + dx, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160 + dx, 200, 0));
		// One second of looper time covers the pager's 300 ms snap animation.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	@Test
	public void launcherListsTheTwoTreatises() {
		mainselect select = launch();
		ListView list = (ListView) select.findViewById(R.id.imagelist);
		assertEquals(2, list.getAdapter().getCount());
		int[] images = { R.drawable.khomeyni, R.drawable.khamenei };
		for (int row = 0; row < 2; row++) {
			ImageView image = (ImageView) list.getChildAt(row).findViewById(R.id.imglist);
			// getDrawable gives a new object on each call, so the shared constant state tells
			// whether both come from the same resource.
			assertSame(select.getResources().getDrawable(images[row]).getConstantState(),
					image.getDrawable().getConstantState());
		}
		System.out.println("mainselect shows " + list.getChildCount() + " treatise rows");
	}

	@Test
	public void rowTapStoresTableAndOpensMain() {
		String[] tables = { "khomeyni", "khamenei" };
		for (int row = 0; row < 2; row++) {
			main subjects = openMain(row);
			// Each row must store its own table name under "table" before main opens.
			assertEquals(tables[row], subjects.getSharedPreferences("p", Context.MODE_PRIVATE).getString("table", null));
		}
	}

	@Test
	public void menuOpensAboutAndExitFinishes() {
		mainselect select = launch();
		clickMenu(select, "درباره برنامه");
		next(select, About.class);
		// Opening About leaves the launcher running; only the exit item finishes it.
		assertFalse(select.isFinishing());
		clickMenu(select, "خروج");
		assertTrue(select.isFinishing());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		mainselect select = launch();
		// The negative answer comes first, since the activity must survive it for the positive
		// answer to be tried.
		for (String answer : new String[] { "خیر", "بله" }) {
			select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("آیا قصد خروج دارید؟", shadowOf(dialog).getMessage().toString());
			int button = answer.equals("بله") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
			assertEquals(answer, dialog.getButton(button).getText().toString());
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(answer.equals("بله"), select.isFinishing());
		}
	}

	@Test
	public void mainListsTheChosenTablesSubjects() {
		String[][] subjects = { { "تقلید", "طهارت", "نماز" }, { "روزه", "خمس", "حج" } };
		for (int row = 0; row < 2; row++) {
			main list = openMain(row);
			// Subjects are expected in the order of their first row, as main's GROUP BY query
			// gives them.
			assertEquals(Arrays.asList(subjects[row]), list.subjects);
			assertEquals(3, ((ListView) list.findViewById(R.id.subjects)).getAdapter().getCount());
		}
	}

	@Test
	public void subjectTapShowsItsPages() throws InterruptedException {
		showItem item = openSubject(1);
		HorizontalPager pager = item.realViewSwitcher;
		assertEquals(2, pager.getChildCount());
		assertEquals("طهارت", pageText(pager, 0, R.id.itemTitle));
		assertEquals("آب بر دو قسم است: مطلق و مضاف.", pageText(pager, 0, R.id.text));
		assertEquals("صفحه 1 از 2", pageText(pager, 0, R.id.Page));
		// Every dialog ever shown is checked, so a progress dialog still open after the load fails
		// the test.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
	}

	@Test
	public void searchShowsTheTermInRedBold() throws InterruptedException {
		main subjects = openMain(0);
		((EditText) subjects.findViewById(R.id.search_text)).setText("آب");
		subjects.findViewById(R.id.search_button).performClick();
		showItem item = next(subjects, showItem.class);
		HorizontalPager pager = pages(item, null);
		assertEquals("صفحه 1 از 2", pageText(pager, 0, R.id.Page));
		Spanned text = (Spanned) ((TextView) pager.getChildAt(1).findViewById(R.id.text)).getText();
		// The term is two characters, so both spans must cover exactly start to start + 2 on the
		// second page.
		int start = text.toString().indexOf("آب");
		ForegroundColorSpan[] colour = text.getSpans(start, start + 2, ForegroundColorSpan.class);
		StyleSpan[] style = text.getSpans(start, start + 2, StyleSpan.class);
		assertEquals(Color.RED, colour[0].getForegroundColor());
		assertEquals(Typeface.BOLD, style[0].getStyle());
		assertEquals(start, text.getSpanStart(colour[0]));
		assertEquals(start + 2, text.getSpanEnd(style[0]));
		// a subject tapped after the search shows its pages without the highlight
		tap((ListView) subjects.findViewById(R.id.subjects), 1);
		// next can be called again because the first showItem intent was already taken off the
		// queue.
		Spanned plain = (Spanned) ((TextView) pages(next(subjects, showItem.class), null).getChildAt(0)
				.findViewById(R.id.text)).getText();
		assertEquals(0, plain.getSpans(0, plain.length(), ForegroundColorSpan.class).length);
	}

	@Test
	public void emptyOrUnmatchedSearchOpensNothing() {
		main subjects = openMain(0);
		String[] toasts = { "عبارت جستجو را وارد کنید", "موردی یافت نشد" };
		// The second term is expected to appear nowhere in the first table's texts.
		String[] terms = { "", "خمس" };
		for (int i = 0; i < 2; i++) {
			((EditText) subjects.findViewById(R.id.search_text)).setText(terms[i]);
			subjects.findViewById(R.id.search_button).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(subjects).getNextStartedActivity());
		}
	}

	@Test
	public void swipeMovesPagesOnAndBack() throws InterruptedException {
		showItem item = openSubject(0);
		HorizontalPager pager = item.realViewSwitcher;
		assertEquals(0, pager.getCurrentScreen());
		// The first subject has two pages; each swipe is expected to raise a toast for the edge it
		// reaches.
		swipe(pager, -100);
		assertEquals(1, pager.getCurrentScreen());
		assertEquals("در انتهای لیست هستید", ShadowToast.getTextOfLatestToast());
		swipe(pager, 100);
		assertEquals(0, pager.getCurrentScreen());
		assertEquals("در ابتدای لیست هستید", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagerStaysWithinFirstAndLast() throws InterruptedException {
		HorizontalPager pager = openSubject(0).realViewSwitcher;
		swipe(pager, 100);
		assertEquals(0, pager.getCurrentScreen());
		// snapToScreen clamps the index: back from screen 0 stays at scroll 0, and the second
		// forward swipe asks for screen 2 of a two-page subject and is held at 1, one width along.
		assertEquals(0, pager.getScrollX());
		swipe(pager, -100);
		swipe(pager, -100);
		assertEquals(1, pager.getCurrentScreen());
		assertEquals(pager.getWidth(), pager.getScrollX());
	}

	@Test
	public void copyAndSmsTakeTheCurrentPage() throws InterruptedException {
		showItem item = openSubject(2);
		// After the swipe the second page is on screen, and both menu items must take its text.
		swipe(item.realViewSwitcher, -100);
		String page = pageText(item.realViewSwitcher, 1, R.id.text);
		clickMenu(item, "کپی کردن کل متن");
		ClipboardManager clipboard = (ClipboardManager) item.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(page, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("کل متن کپی شد", ShadowToast.getTextOfLatestToast());
		clickMenu(item, "ارسال از طریق پیامک");
		Intent sms = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// The SMS goes out as a VIEW intent on the bare sms: URI with the page in sms_body.
		assertEquals("sms:", sms.getDataString());
		assertEquals(page, sms.getStringExtra("sms_body"));
	}

	@Test
	public void textSizeIsPreviewedStoredAndApplied() throws InterruptedException {
		showItem item = openSubject(0);
		// Opening a subject is expected to show the size dialog once by itself; it is closed so
		// that the menu's dialog is a new one.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(first.findViewById(R.id.seekBar1));
		first.dismiss();
		HorizontalPager old = item.realViewSwitcher;
		swipe(old, -100);
		clickMenu(item, "تغییر اندازه متن");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, dialog);
		((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(14);
		// Progress 14 must preview at 24 px on the sample text.
		assertEquals(24f, ((TextView) dialog.findViewById(R.id.tex_tsize)).getTextSize(), 0);
		PausedExecutorService background = new PausedExecutorService();
		// The reload's background work is held until runAll, so the stored size can be checked
		// before the pager is rebuilt.
		ShadowPausedAsyncTask.overrideExecutor(background);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(24, item.getSharedPreferences("p", Context.MODE_PRIVATE).getInt("textsize", 0));
		// the reload is built off the UI thread: until it is shown, copy takes the page on screen
		background.runAll();
		clickMenu(item, "کپی کردن کل متن");
		ClipboardManager clipboard = (ClipboardManager) item.getSystemService(Context.CLIPBOARD_SERVICE);
		// runAll ran only the background part; its result waits on the main looper, so copy still
		// reads the second page of the old pager.
		assertEquals(pageText(old, 1, R.id.text), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		HorizontalPager pager = pages(item, old);
		// The new pages use the stored size, with titles at 29 px.
		assertEquals(24f, ((TextView) pager.getChildAt(0).findViewById(R.id.text)).getTextSize(), 0);
		assertEquals(29f, ((TextView) pager.getChildAt(0).findViewById(R.id.itemTitle)).getTextSize(), 0);
	}

	@Test
	public void backMenuReturnsToMain() throws InterruptedException {
		showItem item = openSubject(0);
		// The back item only has to finish showItem, which leaves main beneath it.
		clickMenu(item, "برگشت");
		assertTrue(item.isFinishing());
	}
}
