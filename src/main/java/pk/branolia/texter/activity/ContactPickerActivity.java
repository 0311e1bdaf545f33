/*
 * Lets the user pick contacts from a tabbed pager and then, depending on the launch extras, either
 * stores the picked numbers as blocked numbers, stores them as private numbers under the current
 * login pincode, or turns them into "name(number)" lines for a compose screen. The screen is built
 * in onResume, which reads the mode flags, sets the toolbar and tabs, and wires the page,
 * navigation, search and Done listeners. State is shared through static fields: this class's
 * selection keys, page index and views, and the selectedPersons lists and flags of the picker
 * fragments. The toolbar's title, navigation icon and search action follow the current page,
 * whether contacts are selected and whether a search is open.
 */
package pk.branolia.texter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.fragment.ContactPickerAllFragment;
import pk.branolia.texter.fragment.ContactPickerCallLogsFragment;
import pk.branolia.texter.fragment.ContactPickerFrequentFragment;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.tabs.PrivateTab;
import pk.branolia.texter.tabs.SMSBlockedNumbersTabs;
import pk.branolia.texter.tabs.pageradapter.ContactPickerPagerAdapter;
import pk.branolia.texter.vo.Person;

/**
 * Also serves as the click listener for the Done text and the toolbar menu, so both routes reach
 * the same three finishing actions.
 */
public class ContactPickerActivity extends FragmentActivity implements OnClickListener, Toolbar.OnMenuItemClickListener
{
	/**
	 * Set by onPageSelected and read through getCurrentPage by the navigation, Back, search-text
	 * and menu handlers; only position 2 reacts to search.
	 */
	public static int currentPage = 0;
	/**
	 * These three mode flags are read from the launch extras in onCreateStuff. Being static, they
	 * keep an earlier launch's values if a later intent has no extras at all.
	 */
	public static boolean addBlockedNumberFlag = false;
	public static boolean addPrivateNumberFlag = false;
	public static boolean privateInboxFlag = false;
	public static boolean mainInboxFlag = false;

	/**
	 * When non-empty and neither inbox field is used, setTextToComposeActivity returns it as
	 * "thread_id" in the result intent.
	 */
	public static String popupThreadId;
	/**
	 * Selection keys shared by all tabs; removeSelectedKey compares them with name plus number. A
	 * non-empty list turns the navigation icon into cancel, and makes Back clear the selection
	 * instead of leaving. Each resume recreates it empty.
	 */
	public static ArrayList<String> selectedContactList;
	/**
	 * Public static so that other classes can reach the search row and field; it starts hidden at
	 * the end of onCreateStuff.
	 */
	public static LinearLayout searchContainer;
	public static EditText toolbarSearchView;
	SharedPreferences getPrefs;
	ViewPager pager;
	public static Toolbar toolbar;
	static TextView tDoneContact;
	static PagerSlidingTabStrip tabsStrip;
	static Context context;
	ImageView searchClearButton;
	static MenuItem searchMenu;

	String adMsg = "";
	String adTitle = "";
	String adHtml = "";
	String adImageLink = "";
	String adId = "";
	static String playStoreLink = "";
	static XmlPullParser parser;
	static XmlPullParserFactory pullParserFactory;
	AdRequest adRequest;
	AdView adView;

	/**
	 * Only the superclass runs here; the layout and listeners are built in onResume through
	 * onCreateStuff.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * onCreateStuff replaces selectedContactList and ApplicationState.numbersToMove with new empty
	 * lists, so the selection count shown before a pause starts again from zero.
	 */
	@Override
	public void onResume()
	{
		// The whole screen is rebuilt on every resume
		onCreateStuff();
		super.onResume();

		// Each lifecycle hook forwards resume, pause or destroy to the ad view only when one
		// exists.
		if (adView != null)
		{
			adView.resume();
		}
	}

	/**
	 * Order matters: the theme is applied before setContentView, the extras are read before the
	 * titles that depend on them, and the views are looked up only after inflation.
	 */
	private void onCreateStuff()
	{
		// The theme must be set before setContentView so that the inflated views pick it up.
		ThemeUtils.onActivityCreateSetTheme(this);
		// addPrivateNumber appends every number it stores to this list.
		ApplicationState.numbersToMove = new ArrayList<>();
		setContentView(R.layout.activity_contact_picker);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			addBlockedNumberFlag = extras.getBoolean("blockedNumberFlag");
			addPrivateNumberFlag = extras.getBoolean("privateNumberFlag");
			mainInboxFlag = extras.getBoolean("mainInboxFlag");
			privateInboxFlag = extras.getBoolean("privateInboxFlag");
			popupThreadId = extras.getString("popupThreadId");
		}

		context = ContactPickerActivity.this;
		selectedContactList = new ArrayList<>();
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		// Compose mode, with neither add flag set, uses title1; blocked or private mode uses the
		// other title. The same rule is repeated for the Done text and on every page change.
		if (!addBlockedNumberFlag && !addPrivateNumberFlag)
			toolbar.setTitle(R.string.contact_picker_toolbar_title1);
		else
			toolbar.setTitle(R.string.contact_picker_toolbar_title);

		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setBackgroundColor(getResources().getColor(R.color.themeToolbarColor));
		toolbar.setNavigationIcon(R.drawable.ic_action_back);

		// setStatusBarColor exists only from API 21, so the status bar tint is applied only on
		// Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getWindow();
			// Let the window draw the system bar backgrounds
			window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// Then clear the translucent status bar flag
			window.clearFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Tint the status bar with a darker toolbar color
			window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));

		}

		getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		tDoneContact = (TextView) findViewById(R.id.tDoneContact);
		tDoneContact.setOnClickListener(this);
		if (!addBlockedNumberFlag && !addPrivateNumberFlag)
			tDoneContact.setText(R.string.contact_picker_toolbar_title1);
		else
			tDoneContact.setText(R.string.contact_picker_toolbar_title);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(buildAdapter());
		tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabsStrip.setViewPager(pager);
		tabsStrip.setBackgroundColor(getResources().getColor(R.color.themeTabColor));
		tabsStrip.setTabSwitch(true);
		tabsStrip.setActivateTextColor(getResources().getColor(R.color.selectedTabsColor));
		tabsStrip.setDeactivateTextColor(getResources().getColor(R.color.unSelectedthemeTabColor));

		// Keeps the toolbar in step with the page. Pages 0 and 1 behave alike: the search action
		// is hidden, an open search row is hidden but its flag is kept for page 2, and a selection
		// shows a count title with the cancel icon.
		tabsStrip.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Stored first so that the handlers reading getCurrentPage see the new page.
				currentPage = position;
				if (position == 0)
				{
					toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
					if (ContactPickerAllFragment.flagSearchIsInProgress)
						searchContainer.setVisibility(View.GONE);

					if (selectedContactList.size() > 0)
					{
						ContactPickerFrequentFragment.setTitleQuantity();
						toolbar.setNavigationIcon(R.drawable.ic_action_cancel);
					}
					else
					{
						toolbar.setNavigationIcon(R.drawable.ic_action_back);
						if (!addBlockedNumberFlag && !addPrivateNumberFlag)
							toolbar.setTitle(R.string.contact_picker_toolbar_title1);
						else
							toolbar.setTitle(R.string.contact_picker_toolbar_title);
					}
				}
				else if (position == 1)
				{
					toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
					if (ContactPickerAllFragment.flagSearchIsInProgress)
						searchContainer.setVisibility(View.GONE);

					if (selectedContactList.size() > 0)
					{
						ContactPickerFrequentFragment.setTitleQuantity();
						toolbar.setNavigationIcon(R.drawable.ic_action_cancel);
					}
					else
					{
						toolbar.setNavigationIcon(R.drawable.ic_action_back);
						if (!addBlockedNumberFlag && !addPrivateNumberFlag)
							toolbar.setTitle(R.string.contact_picker_toolbar_title1);
						else
							toolbar.setTitle(R.string.contact_picker_toolbar_title);
					}
				}
				else if (position == 2)
				{
					// Four cases on page 2. Example: with 3 contacts selected and a search open,
					// the row is shown with a count title and the cancel icon, and the search
					// action is hidden because searching is already under way. Selection only
					// shows the search action. Search only shows the row. With neither, the
					// default title, the search action and the back icon return.
					if (selectedContactList.size() > 0 && ContactPickerAllFragment.flagSearchIsInProgress)
					{
						searchContainer.setVisibility(View.VISIBLE);
						ContactPickerAllFragment.setTitleQuantity();
						toolbar.setNavigationIcon(R.drawable.ic_action_cancel);
						toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
					}
					else if (selectedContactList.size() > 0)
					{
						ContactPickerAllFragment.setTitleQuantity();
						toolbar.setNavigationIcon(R.drawable.ic_action_cancel);
						toolbar.getMenu().findItem(R.id.action_search).setVisible(true);
					}
					else if (ContactPickerAllFragment.flagSearchIsInProgress)
					{
						searchContainer.setVisibility(View.VISIBLE);
						toolbar.setNavigationIcon(R.drawable.ic_action_cancel);
						toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
					}
					else
					{
						if (!addBlockedNumberFlag && !addPrivateNumberFlag)
							toolbar.setTitle(R.string.contact_picker_toolbar_title1);
						else
							toolbar.setTitle(R.string.contact_picker_toolbar_title);

						toolbar.getMenu().findItem(R.id.action_search).setVisible(true);
						toolbar.setNavigationIcon(R.drawable.ic_action_back);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
		// Each press undoes one level: an open search closes first, then a selection is cleared,
		// then the pager returns to page 0. Page 0 with nothing selected clears every list and
		// finishes, and any other page falls through to backPressed.
		toolbar.setNavigationOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (getCurrentPage() == 0)
				{
					if (selectedContactList.size() > 0)
					{
						ContactPickerFrequentFragment.removeAllItemOnSelectionOFF();
					}
					else
					{
						selectedContactList.clear();
						// These lists belong to the fragments, so each is checked for null before
						// it is cleared.
						if (ContactPickerFrequentFragment.selectedPersons != null)
							ContactPickerFrequentFragment.selectedPersons.clear();
						selectedContactList.clear();
						if (ContactPickerAllFragment.selectedPersons != null)
							ContactPickerAllFragment.selectedPersons.clear();
						selectedContactList.clear();
						selectedContactList.clear();
						finish();
					}
				}
				else if (getCurrentPage() == 1)
				{
					if (ContactPickerAllFragment.flagSearchIsInProgress)
					{
						ContactPickerAllFragment.displaySearchView(false);
					}
					else if (selectedContactList.size() > 0)
					{
						ContactPickerAllFragment.removeAllItemOnSelectionOFF();
					}
					else
						pager.setCurrentItem(0);
				}
				else if (getCurrentPage() == 2)
				{
					if (ContactPickerAllFragment.flagSearchIsInProgress)
					{
						ContactPickerAllFragment.displaySearchView(false);
					}
					else if (selectedContactList.size() > 0)
					{
						ContactPickerAllFragment.removeAllItemOnSelectionOFF();
					}
					else
						pager.setCurrentItem(0);
				}
				else
					backPressed();
			}
		});
		// The search action starts hidden; onPageSelected shows it only at position 2.
		toolbar.inflateMenu(R.menu.contact_picker_search);
		searchMenu = toolbar.getMenu().findItem(R.id.action_search);
		toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
		toolbar.setOnMenuItemClickListener(this);

		searchContainer = (LinearLayout) findViewById(R.id.search_container);
		toolbarSearchView = (EditText) findViewById(R.id.search_view);
		searchClearButton = (ImageView) findViewById(R.id.search_clear);
		toolbarSearchView.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);

		// Typing filters only on page 2, and only once the all-contacts list has entries. The
		// clear button shows whenever the text is non-empty.
		toolbarSearchView.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (getCurrentPage() == 2)
				{
					if ((ContactPickerAllFragment.peopleArrayList != null && ContactPickerAllFragment.peopleArrayList.size() > 0))
					{
						ContactPickerAllFragment.adapter.getFilter().filter(s);
					}
					if (s.length() == 0)
					{
						searchClearButton.setVisibility(View.GONE);
					}
					else
					{
						searchClearButton.setVisibility(View.VISIBLE);
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		searchClearButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clearing the text fires onTextChanged with length 0, which filters with an empty
				// query and hides this button.
				toolbarSearchView.setText("");
			}
		});
		searchContainer.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		// Blocked mode takes priority over private mode, and compose is the fallback; action_add
		// in onMenuItemClick uses the same order.
		switch (v.getId())
		{
		case R.id.tDoneContact:
			if (addBlockedNumberFlag)
			{
				addBlockedNumber();
			}
			else if (addPrivateNumberFlag)
			{
				addPrivateNumber();
			}
			else
			{
				setTextToComposeActivity();
			}
			break;
		}
	}

	/**
	 * Takes selections from the all and frequent tabs only. It needs a non-empty
	 * ApplicationState.LOGIN_PINBOX_PINCODE, which PinboxSettingModel.getPinboxId turns into the
	 * box id. Otherwise it shows an error toast and the activity stays open.
	 */
	private void addPrivateNumber()
	{
		if (ContactPickerAllFragment.selectedPersons.size() > 0 || ContactPickerFrequentFragment.selectedPersons.size() > 0)
		{
			String pincode = "";

			boolean flag = false;
			if (!ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase(""))
			{
				flag = true;
				pincode = ApplicationState.LOGIN_PINBOX_PINCODE;
			}

			if (flag)
			{
				NumberModel numberModel = new NumberModel(context);
				for (Person person : ContactPickerAllFragment.selectedPersons)
				{
					// A null name, or "noname" in any case, is stored as an empty string.
					if (person.getName() == null || person.getName().equalsIgnoreCase("noname"))
					{
						person.setName("");
					}
					// Persons without a number are skipped; the rest are saved under
					// PRIVATE_NUMBERS and queued in numbersToMove.
					if (person.getNumber() != null && !person.getNumber().equalsIgnoreCase(""))
					{
						numberModel.AddNumberByManual(person.getNumber(), person.getName(), person.getId(),
								ApplicationState.PRIVATE_NUMBERS, PinboxSettingModel.getPinboxId(pincode));
						ApplicationState.numbersToMove.add(person.getNumber());
					}
				}
				for (Person person : ContactPickerFrequentFragment.selectedPersons)
				{
					if (person.getName() == null || person.getName().equalsIgnoreCase("noname"))
					{
						person.setName("");
					}
					if (person.getNumber() != null && !person.getNumber().equalsIgnoreCase(""))
					{
						numberModel.AddNumberByManual(person.getNumber(), person.getName(), person.getId(),
								ApplicationState.PRIVATE_NUMBERS, PinboxSettingModel.getPinboxId(pincode));
						ApplicationState.numbersToMove.add(person.getNumber());
					}
				}

				// The private list is refreshed once, after all inserts and before the selections
				// are cleared and the activity finishes.
				PrivateTab.updateList();

				selectedContactList.clear();

				ContactPickerAllFragment.selectedPersons.clear();
				selectedContactList.clear();
				ContactPickerFrequentFragment.selectedPersons.clear();
				finish();
			}
			else
			{
				Toast.makeText(context, R.string.contact_picker_toast_erroe_again, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), R.string.contact_picker_toast_tap_to_select, Toast.LENGTH_LONG).show();
		}
	}

	/*******************************************
	 * Adds the selected contacts to the blocked numbers
	 *****************************************/
	private void addBlockedNumber()
	{
		// Unlike private mode, the call-log tab's selection also counts here.
		if (ContactPickerAllFragment.selectedPersons.size() > 0 || ContactPickerFrequentFragment.selectedPersons.size() > 0
				|| ContactPickerCallLogsFragment.selectedPersons.size() > 0)
		{
			NumberModel numberModel = new NumberModel(context);

			// The three tab selections are merged in the order all, frequent, call logs, so that
			// one loop stores them all.
			ArrayList<Person> personList = new ArrayList<Person>();

			if (ContactPickerAllFragment.selectedPersons.size() > 0)
				personList.addAll(ContactPickerAllFragment.selectedPersons);
			if (ContactPickerFrequentFragment.selectedPersons.size() > 0)
				personList.addAll(ContactPickerFrequentFragment.selectedPersons);
			if (ContactPickerCallLogsFragment.selectedPersons.size() > 0)
				personList.addAll(ContactPickerCallLogsFragment.selectedPersons);

			for (Person person : personList)
			{
				if (person.getName() == null || person.getName().equalsIgnoreCase("noname"))
				{
					person.setName("");
				}
				if (person.getNumber() != null && !person.getNumber().equalsIgnoreCase(""))
				{
					// Blocked numbers are stored with an empty box id.
					numberModel.AddNumberByManual(person.getNumber(), person.getName(), person.getId(),
							ApplicationState.BLOCKED_NUMBERS, "");
				}
			}
			SMSBlockedNumbersTabs.startUpdatingList();
			selectedContactList.clear();

			ContactPickerAllFragment.selectedPersons.clear();
			selectedContactList.clear();
			ContactPickerFrequentFragment.selectedPersons.clear();
			ContactPickerCallLogsFragment.selectedPersons.clear();
			finish();
		}
		else
		{
			Toast.makeText(getApplicationContext(), R.string.contact_picker_toast_tap_to_select, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds one "name(number)" line per person, in the order all, frequent, call logs, and joins
	 * them with newlines. Example: Ann with 123 and an unnamed 456 give "Ann(123)\n(456)".
	 */
	private void setTextToComposeActivity()
	{
		if ((ContactPickerAllFragment.selectedPersons != null && ContactPickerAllFragment.selectedPersons.size() > 0)
				|| (ContactPickerFrequentFragment.selectedPersons != null && ContactPickerFrequentFragment.selectedPersons.size() > 0 || (ContactPickerCallLogsFragment.selectedPersons != null && ContactPickerCallLogsFragment.selectedPersons
						.size() > 0)))
		{
			StringBuilder sb = new StringBuilder();
			if (ContactPickerAllFragment.selectedPersons != null)
			{
				for (Person person : ContactPickerAllFragment.selectedPersons)
				{
					if (person.getName() == null || person.getName().equalsIgnoreCase("noname"))
					{
						person.setName("");
					}
					// The first entry always adds at least "()", so only the first line is written
					// without a leading newline.
					if (sb.length() < 1)
						sb.append(person.getName() + "(" + person.getNumber() + ")");
					else
						sb.append("\n" + person.getName() + "(" + person.getNumber() + ")");
				}
			}
			if (ContactPickerFrequentFragment.selectedPersons != null)
			{
				for (Person person : ContactPickerFrequentFragment.selectedPersons)
				{
					if (person.getName() == null || person.getName().equalsIgnoreCase("noname"))
					{
						person.setName("");
					}
					if (sb.length() < 1)
						sb.append(person.getName() + "(" + person.getNumber() + ")");
					else
						sb.append("\n" + person.getName() + "(" + person.getNumber() + ")");
				}
			}
			if (ContactPickerCallLogsFragment.selectedPersons != null)
			{
				for (Person person : ContactPickerCallLogsFragment.selectedPersons)
				{
					if (person.getName() == null || person.getName().equalsIgnoreCase("noname"))
					{
						person.setName("");
					}
					if (sb.length() < 1)
						sb.append(person.getName() + "(" + person.getNumber() + ")");
					else
						sb.append("\n" + person.getName() + "(" + person.getNumber() + ")");
				}
			}

			// The text is appended directly to the existing content of the target field, with no
			// separator. The main compose field wins when mainInboxFlag is set, then the private
			// messages field.
			if (ComposeThreadsActivity.eWriteSMStoSend != null && mainInboxFlag)
			{
				ComposeThreadsActivity.eWriteSMStoSend.setText(ComposeThreadsActivity.eWriteSMStoSend.getText() + sb.toString());
			}
			else if (Messages.eWriteSMStoSend != null && privateInboxFlag)
			{
				Messages.eWriteSMStoSend.setText(Messages.eWriteSMStoSend.getText() + sb.toString());
			}
			else if (popupThreadId != null && !popupThreadId.equalsIgnoreCase(""))
			{
				// With no field to fill, the text goes back to the caller with the popup's thread
				// id. If no branch applies, finish runs without setResult, and the caller sees
				// RESULT_CANCELED.
				Intent intent = new Intent();
				intent.putExtra("thread_id", popupThreadId);
				intent.putExtra("contactString", sb.toString());
				setResult(Activity.RESULT_OK, intent);

			}
			if (selectedContactList != null)
			{
				selectedContactList.clear();
			}
			if (ContactPickerFrequentFragment.selectedPersons != null)
			{
				ContactPickerFrequentFragment.selectedPersons.clear();
			}
			if (selectedContactList != null)
			{
				selectedContactList.clear();
			}
			if (ContactPickerAllFragment.selectedPersons != null)
			{
				ContactPickerAllFragment.selectedPersons.clear();
			}

			if (ContactPickerCallLogsFragment.selectedPersons != null)
			{
				ContactPickerCallLogsFragment.selectedPersons.clear();
			}
			if (selectedContactList != null)
			{
				selectedContactList.clear();
			}

			finish();
		}
		else
		{
			Toast.makeText(getApplicationContext(), R.string.contact_picker_toast_tap_to_select, Toast.LENGTH_LONG).show();
		}
	}

	public static int getCurrentPage()
	{
		return currentPage;
	}

	/**
	 * The superclass is not called, so Back never closes the screen directly; only page 0 with an
	 * empty selection finishes.
	 */
	@Override
	public void onBackPressed()
	{
		backPressed();
	}

	/**
	 * Removes entry position of selectedContactList and, from persons (the calling tab's own
	 * selection, which can be shorter than the shared list), the person with the same key.
	 */
	public static void removeSelectedKey(int position, ArrayList<Person> persons)
	{
		// ArrayList.remove throws if the position is outside the shared list.
		String key = selectedContactList.remove(position);
		for (int i = 0; i < persons.size(); i++)
		{
			Person p = persons.get(i);
			// The key is name and number joined, so "Ann" and "123" match "Ann123". The break
			// removes only the first match.
			if (key.equals(p.getName() + p.getNumber()))
			{
				persons.remove(i);
				break;
			}
		}
	}

	/**
	 * Mirrors the navigation handler, except that page 1 clears its selection through
	 * ContactPickerCallLogsFragment. Positions above 2 do nothing.
	 */
	private void backPressed()
	{
		if (getCurrentPage() == 0)
		{
			if (selectedContactList.size() > 0)
			{
				ContactPickerFrequentFragment.removeAllItemOnSelectionOFF();
			}
			else
			{
				if (selectedContactList != null)
					selectedContactList.clear();

				if (ContactPickerFrequentFragment.selectedPersons != null)
					ContactPickerFrequentFragment.selectedPersons.clear();

				if (selectedContactList != null)
					selectedContactList.clear();

				if (ContactPickerAllFragment.selectedPersons != null)
					ContactPickerAllFragment.selectedPersons.clear();

				if (ContactPickerCallLogsFragment.selectedPersons != null)
					ContactPickerCallLogsFragment.selectedPersons.clear();

				if (selectedContactList != null)
					selectedContactList.clear();
				finish();
			}
		}
		else if (getCurrentPage() == 1)
		{
			if (ContactPickerAllFragment.flagSearchIsInProgress)
			{
				ContactPickerAllFragment.displaySearchView(false);
			}
			else if (selectedContactList.size() > 0)
			{
				ContactPickerCallLogsFragment.removeAllItemOnSelectionOFF();
			}
			else
				pager.setCurrentItem(0);
		}
		else if (getCurrentPage() == 2)
		{
			if (ContactPickerAllFragment.flagSearchIsInProgress)
			{
				ContactPickerAllFragment.displaySearchView(false);
			}
			else if (selectedContactList.size() > 0)
			{
				ContactPickerAllFragment.removeAllItemOnSelectionOFF();
			}
			else
				pager.setCurrentItem(0);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		new AsyncTask<Object, Object, Object>()
		{
			@Override
			protected String doInBackground(Object... params)
			{
				if (!ApplicationState.isPaid && ApplicationState.BOTTOM_ADS && ApplicationState.AD_TYPE() == "BOTTOM_ADS")
				{
				}
				return null;
			}
		}.execute(null, null, null);
	}

	/**
	 * The adapter gets the application context, not the activity, together with the support
	 * fragment manager.
	 */
	private PagerAdapter buildAdapter()
	{
		return new ContactPickerPagerAdapter(getApplicationContext(), getSupportFragmentManager());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (adView != null)
		{
			adView.destroy();
		}
	}

	private void initAdView()
	{
		if (adView != null)
		{
			adView.loadAd(adRequest);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (adView != null)
		{
			adView.pause();
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.action_add:
			if (addBlockedNumberFlag)
			{
				addBlockedNumber();
			}
			else if (addPrivateNumberFlag)
			{
				addPrivateNumber();
			}
			else
			{
				setTextToComposeActivity();
			}
			break;
		// Search opens only on page 2 and only when the all-contacts list has entries; otherwise a
		// short toast is shown.
		case R.id.action_search:
			if (getCurrentPage() == 2)
			{
				if ((ContactPickerAllFragment.peopleArrayList != null && ContactPickerAllFragment.peopleArrayList.size() > 0))
				{
					ContactPickerAllFragment.displaySearchView(true);
				}
				else
				{
					Toast.makeText(getApplicationContext(), R.string.contact_picker_toast_no_contact_to_serach, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		return false;
	}
}
