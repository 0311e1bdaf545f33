/*
 * Shows the stored frequent contacts, adds a tapped contact to the compose screen and asks for
 * confirmation before deleting a long-pressed one. The context, list view, adapter and loading
 * flag are static so that the static helpers RefreshList, removeContact and invalidateContactInfo
 * can reach the most recently created view. On first display an empty list is placed in
 * ConversationFragment.FrequentPeople, filled on a background thread from FrequentContactModel,
 * then bound. Whenever the list is non-empty, UpdateContactInfo re-resolves each number's name and
 * contact id, writes them back to the database and refreshes the adapter.
 */
package pk.branolia.texter.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.library.AlertDialogForAddContact;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.listadapter.ListViewFrequentContactAdapter;
import pk.branolia.texter.model.FrequentContactModel;
import pk.branolia.texter.vo.FrequentContactsVo;
import pk.branolia.texter.vo.Person;

public class FrequentContactsFragment extends Fragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	static Context context;
	static ListView listView;
	public static ProgressBar progressBar;
	static ListViewFrequentContactAdapter adapter;
	static boolean loading;
	TextView alertNoContact;

	public FrequentContactsFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_contatc_layout,
				container, false);
		context = getActivity();
		listView = (ListView) result.findViewById(R.id.listContacts);
		alertNoContact = (TextView) result.findViewById(R.id.tAlert);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		progressBar = (ProgressBar) result.findViewById(R.id.progressBar1);

		// Because the list is created before the load starts, a second onCreateView during the
		// load sees it non-null and takes the loading branch rather than starting another load.
		if (ConversationFragment.FrequentPeople == null) {
			ConversationFragment.FrequentPeople = new ArrayList<Person>();
			progressBar.setVisibility(View.VISIBLE);
			// Stays true until onPostExecute binds the adapter, telling views created meanwhile
			// not to bind a half-filled list.
			loading = true;
			new AsyncTask<Object, Object, Object>() {

				@Override
				protected String doInBackground(Object... params) {

					ConversationFragment.FrequentPeople = populateContacts();

					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					loading = false;
					adapter = new ListViewFrequentContactAdapter(context,
							R.layout.row_list_frequent_contact,
							ConversationFragment.FrequentPeople);
					listView.setAdapter(adapter);
					progressBar.setVisibility(View.GONE);
					// Shows the no-contacts alert only when the load produced zero rows.
					if (ConversationFragment.FrequentPeople.size() == 0) {
						alertNoContact.setVisibility(View.VISIBLE);
					}
					// invalidate contact info with the number, especialy empty
					// name or id's
					if (ConversationFragment.FrequentPeople.size() > 0) {
						// Contact info is re-resolved only after the list is bound, so the adapter
						// exists when UpdateContactInfo calls notifyDataSetChanged.
						UpdateContactInfo mt = new UpdateContactInfo();
						mt.execute();
					}

					super.onPostExecute(result);
				}

			}.execute(null, null, null);
		} else if (loading) {
			// the running load binds the adapter to the current list view when it finishes
			progressBar.setVisibility(View.VISIBLE);
		} else {
			// The list is already loaded, so it is bound to this new list view; contact info is
			// refreshed again on every such view.
			adapter = new ListViewFrequentContactAdapter(context,
					R.layout.row_list_frequent_contact,
					ConversationFragment.FrequentPeople);
			listView.setAdapter(adapter);
			progressBar.setVisibility(View.GONE);

			if (ConversationFragment.FrequentPeople.size() == 0) {
				alertNoContact.setVisibility(View.VISIBLE);
			}

			// invalidate contact info with the number, especialy empty name or
			// id's
			if (ConversationFragment.FrequentPeople.size() > 0) {
				UpdateContactInfo mt = new UpdateContactInfo();
				mt.execute();
			}

		}

		// retaining this fragment
		setRetainInstance(true);

		return result;
	}

	// invalidate contact info with the number, especialy empty name or id's
	public static void invalidateContactInfo(ArrayList<Person> peopleArrayList) {
		// Runs on a background thread and changes the same Person objects the adapter shows, which
		// is why UpdateContactInfo notifies the adapter afterwards. Uses the static context, so
		// onCreateView must have run first.
		for (Person person : peopleArrayList) {
			String number = person.getNumber();
			String name = Common.getContactName(context, number);
			String contactId = Common
					.fetchContactIdFromPhoneNumber(context, number);
			// An empty lookup result is stored as "NoName" in the list and the database.
			if (name.equalsIgnoreCase(""))
				name = "NoName";
			// update name in arraylist
			person.setName(name);
			// update id in arraylist
			person.setId(contactId);
			// update contact detail in DB
			FrequentContactModel.updateContact(name, number, contactId);
		}
	}

	/**
	 * The list is replaced with a fresh empty one first because populateContacts appends to the
	 * static list; otherwise every row would appear twice. It runs on the calling thread and calls
	 * setAdapter, so it has to be called from the main thread.
	 */
	public static void RefreshList() {
		ConversationFragment.FrequentPeople = new ArrayList<Person>();
		ConversationFragment.FrequentPeople = populateContacts();
		adapter = new ListViewFrequentContactAdapter(context,
				R.layout.row_list_frequent_contact,
				ConversationFragment.FrequentPeople);
		listView.setAdapter(adapter);
	}

	public class UpdateContactInfo extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Reads the static list at run time, so it works on whatever list is current when the
			// task starts.
			invalidateContactInfo(ConversationFragment.FrequentPeople);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Appends one Person per stored row to ConversationFragment.FrequentPeople and returns that
	 * same list, so callers must set the field to a list first. If the model throws, the exception
	 * is logged and the rows added so far are returned; for example, a model with 3 rows grows an
	 * empty list to 3 entries.
	 */
	private static ArrayList<Person> populateContacts() {
		Person person;
		try {
			FrequentContactModel fcModel = new FrequentContactModel(context);
			List<FrequentContactsVo> ls = fcModel.getFrequentContacts();
			for (FrequentContactsVo fContactVo : ls) {
				person = new Person();
				person.setId(fContactVo.getContact_id());
				person.setName(fContactVo.getContactName());
				person.setNumber(fContactVo.getContactNumber());
				ConversationFragment.FrequentPeople.add(person);
			}
		}

		catch (Exception e) {
			Log.i("AutocompleteContacts", "Exception : " + e);
		}

		return ConversationFragment.FrequentPeople;

	}

	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {

		// The position indexes FrequentPeople directly, matching the adapter built from it.
		Person person = ConversationFragment.FrequentPeople.get(position);
		ComposeThreadsActivity.addObjectFromChildFragment(person);

	}

	/**
	 * Only shows the confirmation dialog built on the static context; whether and how the contact
	 * is deleted is left to the dialog.
	 */
	public static void removeContact(Person person) {
		AlertDialogForAddContact alert = new AlertDialogForAddContact(context);
		alert.showConfirmationDialogToDeletFrequentContact(person);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// clear the completion view
		ComposeThreadsActivity.completionView.setText("");
		Person person = ConversationFragment.FrequentPeople.get(position);
		removeContact(person);
		// Returning true consumes the long press, so onItemClick is not also fired for the same
		// touch.
		return true;
	}
}
