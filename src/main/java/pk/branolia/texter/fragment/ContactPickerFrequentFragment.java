/*
 * Loads the saved frequent contacts from FrequentContactModel on a background task, lists them,
 * and lets rows be tapped into the selection shared with the other picker fragments. If any
 * contacts load, a second task, UpdateContactInfo, looks each number up in the contacts again. It
 * updates the Person objects the adapter already shows, saves the new name and id through
 * FrequentContactModel.updateContact, and then redraws the list. Selection keys are name plus
 * number, kept in ContactPickerActivity.selectedContactList alongside the Persons in
 * selectedPersons. The static methods rely on the context set in onCreateView and the adapter
 * created by the first load.
 */
package pk.branolia.texter.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ContactPickerActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.listadapter.ListViewContactPickerFrequentAdapter;
import pk.branolia.texter.model.FrequentContactModel;
import pk.branolia.texter.vo.FrequentContactsVo;
import pk.branolia.texter.vo.Person;

public class ContactPickerFrequentFragment extends Fragment implements AdapterView.OnItemClickListener {


    static Context context;
    public static ArrayList<Person> selectedPersons;
    public static ArrayList<String> uniqueContacts;
    ListView listView;
    public static ArrayList<Person> peopleArrayList;
    public static ListViewContactPickerFrequentAdapter adapter;
    public static ProgressBar progressBar;
    public static TextView tEmptySearch;
    public static TextView tAlert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result=inflater.inflate(R.layout.fragment_contatc_picker,container,false);

        context=getActivity();
        tAlert=(TextView)result.findViewById(R.id.tAlert);
        uniqueContacts=new ArrayList<String>();
        selectedPersons=new ArrayList<Person>();

        listView=(ListView)result.findViewById(R.id.listContacts);

        peopleArrayList=new ArrayList<Person>();
        progressBar=(ProgressBar)result.findViewById(R.id.progressBar1);

        AsyncTask<Object,Object,Object> task=new AsyncTask<Object, Object, Object>() {
            @Override
            protected String doInBackground(Object[] params) {
                peopleArrayList = populateContacts();
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The adapter is built on peopleArrayList itself, the same list that onItemClick
                // and the refresh use.
                adapter  = new ListViewContactPickerFrequentAdapter(getActivity(), R.layout.row_list_contact_fragment, peopleArrayList);
                listView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);

                // The refresh starts only when there are contacts to refresh; otherwise the
                // empty-state alert is shown.
                if(peopleArrayList.size()>0) {
                    tAlert.setVisibility(View.GONE);
                    UpdateContactInfo updateTask = new UpdateContactInfo();
                    updateTask.execute();
                }
                else{
                    tAlert.setVisibility(View.VISIBLE);
                }
                super.onPostExecute(result);
            }
        };
        task.execute(null,null,null);
        listView.setOnItemClickListener(this);

        tEmptySearch=(TextView)result.findViewById(R.id.tEmptySearch);


        return  result;
    }

    /**
     * Changes each Person in place, so the adapter, which holds the same objects, shows the new
     * names and ids once notified. A number with no contact name gets "NoName". This runs on the
     * UpdateContactInfo background thread.
     */
    public static void invalidateContactInfo(ArrayList<Person> peopleArrayList)
    {

        for (Person person: peopleArrayList) {

            String number = person.getNumber();
            String name = Common.getContactName(context, number );
            String id = Common.fetchContactIdFromPhoneNumber(context, number);

            if(name.equalsIgnoreCase(""))
                name = "NoName";

            person.setName(name);
            person.setId(id);

            // Saves each refreshed name and id so the next load reads them from the model.
            FrequentContactModel.updateContact(name, number, id);
        }
    }




    /**
     * Uses the static context, so onCreateView must have set it. An exception, including one from
     * creating the model, stops the copy and returns the Persons built so far, possibly none, in
     * which case the empty-state alert shows.
     */
    public static ArrayList<Person> populateContacts() {

        ArrayList<Person> people = new ArrayList<Person>();

        ArrayList<FrequentContactsVo> frequentContacts;

        try {
            FrequentContactModel frequentContactModel = new FrequentContactModel(context);
            frequentContacts = frequentContactModel.getFrequentContacts();


            for (FrequentContactsVo  vo: frequentContacts) {
                Person person = new Person();
                person.setId(vo.getContact_id());
                person.setName(vo.getContactName());
                person.setNumber(vo.getContactNumber());
                people.add(person);
            }
        } catch (Exception cursorException) {

        }

        return people;
    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ImageView imageView = (ImageView) view.findViewById(R.id.userIcon);
        Person person=peopleArrayList.get(position);

        // The key is the name followed by the number, so "Ann" and "555" give "Ann555". A match
        // means the row is already selected, and the tap deselects it.
        if(ContactPickerActivity.selectedContactList.contains(person.getName()+person.getNumber())){
            int index= ContactPickerActivity.selectedContactList.indexOf(person.getName()+person.getNumber());
            removeSelectedItem(index);
            ListViewContactPickerFrequentAdapter.getImage(person.getId(), imageView, true, person.getNumber());
            setTitleQuantity();
        }
        else{
            addSelectedItemOnClickListener(person);

            // On selection, the selected_icon drawable is resized by Common.getImageResize and
            // animated into the row's icon.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);
            bitmap = Common.getImageResize(bitmap, context);
            ListViewContactPickerFrequentAdapter.ImageViewAnimatedChange(context, imageView, bitmap);
            setTitleQuantity();

        }
    }


    /**
     * With no keys the title is left unchanged; 4 keys give "4 Selected".
     */
    public static   void setTitleQuantity(){

        if(ContactPickerActivity.selectedContactList.size()!=0)
        ContactPickerActivity.toolbar.setTitle(ContactPickerActivity.selectedContactList.size()+ " Selected");
    }


    /**
     * Replaces selectedPersons with a one-item list, but appends the key to the activity's list
     * without clearing that list.
     */
    public static void addfirstSelectedItemOnLongClickListener(Person person){

        selectedPersons=new ArrayList<Person>();
        selectedPersons.add(person);
        ContactPickerActivity.selectedContactList.add(person.getName()+person.getNumber());
        ContactPickerActivity.toolbar.setNavigationIcon(R.drawable.ic_action_cancel);
    }

    public static void addSelectedItemOnClickListener(Person person){

        ContactPickerActivity.selectedContactList.add(person.getName() + person.getNumber());
        selectedPersons.add(person);
        ContactPickerActivity.toolbar.setNavigationIcon(R.drawable.ic_action_cancel);
    }


    /**
     * Restores the title and back icon, empties both lists and redraws the rows so their icons
     * revert. adapter stays null until the first load finishes.
     */
    public static void removeAllItemOnSelectionOFF(){
        ContactPickerActivity.toolbar.setTitle(R.string.contact_picker_frag_txt_selected);
        ContactPickerActivity.toolbar.setNavigationIcon(R.drawable.ic_action_back);


        ContactPickerActivity.selectedContactList.clear();
        selectedPersons.clear();
        adapter.notifyDataSetChanged();

    }


    /**
     * An index at or past the end of the key list skips the removal. Once the key list is empty
     * the whole selection is reset.
     */
    public static void removeSelectedItem(int position) {

        if(position < ContactPickerActivity.selectedContactList.size()){
            ContactPickerActivity.removeSelectedKey(position, selectedPersons);
        }

        if(ContactPickerActivity.selectedContactList.size()<1){
            removeAllItemOnSelectionOFF();
        }
    }


    /**
     * Started only from the first load's onPostExecute, so adapter is already set when this task's
     * onPostExecute calls notifyDataSetChanged on the UI thread.
     */
    public class UpdateContactInfo extends AsyncTask<Void, String, String>{

        @Override
        protected String doInBackground(Void... arg0) {
            invalidateContactInfo(ContactPickerFrequentFragment.peopleArrayList);
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            adapter.notifyDataSetChanged();
        }
    }
}
