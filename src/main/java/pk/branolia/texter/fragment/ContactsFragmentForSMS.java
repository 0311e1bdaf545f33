/*
 * Shows the device's contacts in a list and passes a tapped contact to the compose screen. The
 * contact list is cached in the static ConversationFragment.AllPeopleContacts, so it is loaded on
 * a background thread only while that field is null, and later views reuse it. A tap reads the
 * Person at the tapped position from that same cached list and hands it to
 * ComposeThreadsActivity.addObjectFromChildFragment.
 */
package pk.branolia.texter.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.listadapter.ListViewContactFragmentAdapter;
import pk.branolia.texter.vo.Person;

public class ContactsFragmentForSMS extends Fragment implements
		AdapterView.OnItemClickListener {

	ListViewContactFragmentAdapter adapter;
	ListView listView;
	public static ProgressBar progressBar;

	public ContactsFragmentForSMS() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_contatc_layout,
				container, false);

		listView = (ListView) result.findViewById(R.id.listContacts);
		progressBar = (ProgressBar) result.findViewById(R.id.progressBar1);

		// A null cache means contacts have not been loaded yet, so they are read off the main
		// thread and the progress bar stays up until the list is bound.
		if (ConversationFragment.AllPeopleContacts == null) {
			new AsyncTask<Object, Object, Object>() {

				@Override
				protected String doInBackground(Object... params) {
					ConversationFragment.AllPeopleContacts = Common
							.populateContacts(getActivity());

					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					// onPostExecute runs on the main thread, so the list view can be touched here;
					// the adapter wraps the same list object that onItemClick indexes.
					adapter = new ListViewContactFragmentAdapter(getActivity(),
							R.layout.row_list_contact_fragment,
							ConversationFragment.AllPeopleContacts);
					listView.setAdapter(adapter);
					progressBar.setVisibility(View.GONE);
					super.onPostExecute(result);
				}

			}.execute(null, null, null);
		} else {
			adapter = new ListViewContactFragmentAdapter(getActivity(),
					R.layout.row_list_contact_fragment,
					ConversationFragment.AllPeopleContacts);
			listView.setAdapter(adapter);
			progressBar.setVisibility(View.GONE);
		}
		listView.setOnItemClickListener(this);
		// retaining this fragment
		setRetainInstance(true);
		return result;
	}

	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {

		// The row position maps straight to an index in the cached list, because the adapter was
		// built from that list.
		Person person = ConversationFragment.AllPeopleContacts.get(position);
		ComposeThreadsActivity.addObjectFromChildFragment(person);

	}

}
