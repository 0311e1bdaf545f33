/*
 * Reads the call log newest first and offers up to twenty distinct numbers for selection, each
 * from its most recent call. populateContacts runs on a background task and builds the CallLogVo
 * list that the rows show, then one Person per entry in the same order, so a row position indexes
 * the matching Person. Tapping a row toggles a name-plus-number key in
 * ContactPickerActivity.selectedContactList and the Person in selectedPersons, and the toolbar
 * title follows the count. The static helpers rely on context, set in onCreateView, and on the row
 * adapter, created by the first load.
 */
package pk.branolia.texter.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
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
import pk.branolia.texter.listadapter.ListViewCallAdapterForRecentFrag;
import pk.branolia.texter.listadapter.ListViewContactPickerFrequentAdapter;
import pk.branolia.texter.vo.CallLogVo;
import pk.branolia.texter.vo.Person;

public class ContactPickerCallLogsFragment extends Fragment implements AdapterView.OnItemClickListener {

    static Context context;
    public static ArrayList<Person> selectedPersons;
    public static ArrayList<String> uniqueContacts;
    ListView listView;
    public static ArrayList<Person> peopleArrayList;
    public static ListViewContactPickerFrequentAdapter adapter;
    public static ProgressBar progressBar;
    public static TextView tEmptySearch;
    /**
     * Written by populateContacts on the background thread and read by onPostExecute to build the
     * row adapter.
     */
    ArrayList<CallLogVo> CallLogs;
    /**
     * Static so that removeAllItemOnSelectionOFF can redraw the rows.
     */
    private static ListViewCallAdapterForRecentFrag listViewCallAdapter;
    public static TextView tAlert;
   /**
    * Numbers already kept during the current setCallLogs pass; it is reset at the start of each
    * pass.
    */
   private static ArrayList<String> numberArray;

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
        // The call log is read off the UI thread. onPostExecute runs on the UI thread, where it
        // attaches the adapter, hides the progress bar and decides whether the no-calls alert
        // shows.
        AsyncTask<Object,Object,Object> task=new AsyncTask<Object, Object, Object>() {
            @Override
            protected String doInBackground(Object[] params) {
                peopleArrayList = populateContacts();
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The rows come from CallLogs, while clicks look up peopleArrayList, which holds
                // one Person per CallLogs entry in the same order.
                listViewCallAdapter=new ListViewCallAdapterForRecentFrag(context,
                        R.layout.row_list_call_name, CallLogs);
                listView.setAdapter(listViewCallAdapter);
                progressBar.setVisibility(View.GONE);

                if(peopleArrayList.size()>0){
                    tAlert.setVisibility(View.GONE);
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
     * setCallLogs runs outside the try, so a failure while reading the cursor propagates out of
     * this method. The try covers only the copy into Persons, where an exception ends the loop and
     * the Persons built so far are returned.
     */
    public ArrayList<Person> populateContacts() {

        ArrayList<Person> people = new ArrayList<Person>();
        CallLogs = setCallLogs(getAllCallLogs(context.getContentResolver()));

        try {

            for (CallLogVo  vo: CallLogs) {
                Person person = new Person();

                person.setId(vo.getContact_id());
                person.setName(vo.getName());
                person.setNumber(vo.getCallNumber());

                people.add(person);

            }

        } catch (Exception cursorException) {

        }

        return people;
    }

    /**
     * Requests every column for calls of type 1, 2 or 3, which setCallLogs maps to incoming,
     * outgoing and missed, ordered newest first by DATE. Reading the call log needs the call log
     * permission.
     */
    public static Cursor getAllCallLogs(ContentResolver cr) {
        // reading all data in descending order according to DATE

        String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
        Uri callUri = Uri.parse("content://call_log/calls");
        return cr.query(callUri, null, CallLog.Calls.TYPE+" = 1 or "+CallLog.Calls.TYPE+" = 2 or "+CallLog.Calls.TYPE+" = 3", null,
                strOrder);
    }

    /**
     * Walks the cursor from the first row and skips any number already in numberArray, so each
     * number keeps only its newest call. Each kept row becomes a CallLogVo with number, cached
     * name, date, status and a contact id looked up by number.
     */
    private ArrayList<CallLogVo> setCallLogs(Cursor curLog) {

        ArrayList<CallLogVo> clv = new ArrayList<CallLogVo>();
        int count=0;
        numberArray = new ArrayList<String>();

        if (curLog.moveToFirst()) {
            do {
                // Numbers are compared as exact strings, so differently formatted forms of one
                // number count as distinct.
                if(!numberArray.contains(curLog.getString(curLog.getColumnIndex(CallLog.Calls.NUMBER))))
                {
                    count = count+1;
                    CallLogVo callV = new CallLogVo();


                    String callNumber = curLog.getString(curLog.getColumnIndex(CallLog.Calls.NUMBER));
                    callV.setCallNumber(callNumber);

                    String callName = curLog.getString(curLog.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    // A missing cached name becomes empty, so the selection key for an unknown
                    // caller is just its number.
                    if (callName == null) {
                        callV.setName("");
                    } else {
                        callV.setName(callName);
                    }

                    String callDate = curLog.getString(curLog.getColumnIndex(CallLog.Calls.DATE));
                    callV.setCallTime((callDate));

                    String callType = curLog
                            .getString(curLog.getColumnIndex(CallLog.Calls.TYPE));


                    // This lookup runs once per kept number, so at most twenty times per load.
                    callV.setContact_id(Common. fetchContactIdFromPhoneNumber(context, callNumber));

                    // The query in getAllCallLogs admits only these three types, so every kept
                    // entry gets one of these statuses.
                    if (callType.equals("1"))
                        callV.setCallStatus("Incoming");
                    else if (callType.equals("2"))
                        callV.setCallStatus("Outgoing");
                    else if (callType.equals("3"))
                        callV.setCallStatus("Missed");

                    callV.setSelected(false);
                    numberArray.add(callV.getCallNumber());
                    clv.add(callV);

                    // stop after 20 distinct numbers
                    if(count==20) {
                        // Moving to the last row makes the next moveToNext return false, which
                        // ends the loop. If the twentieth new number turns up on row 35, rows
                        // after 35 are never read.
                        curLog.moveToLast();
                    }
                }
            } while (curLog.moveToNext());
        }

        return clv;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ImageView imageView = (ImageView) view.findViewById(R.id.userIcon);
        // This fragment has no search list, so the position always indexes peopleArrayList.
        Person person=peopleArrayList.get(position);

        if(ContactPickerActivity.selectedContactList.contains(person.getName()+person.getNumber())){
            int index= ContactPickerActivity.selectedContactList.indexOf(person.getName()+person.getNumber());
            removeSelectedItem(index);
            // Restores the contact's image on deselection using the frequent-contacts adapter's
            // static helper.
            ListViewContactPickerFrequentAdapter.getImage(person.getId(), imageView, true, person.getNumber());
            setTitleQuantity();
        }
        else{
            addSelectedItemOnClickListener(person);

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);
            bitmap = Common.getImageResize(bitmap, context);
            ListViewContactPickerFrequentAdapter.ImageViewAnimatedChange(context, imageView, bitmap);
            setTitleQuantity();

        }
    }

    public static   void setTitleQuantity(){

        // With no keys the title is left unchanged; 2 keys give "2 Selected".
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
     * Restores the title and back icon, empties both selection lists and redraws the call rows.
     * listViewCallAdapter stays null until the first load finishes.
     */
    public static void removeAllItemOnSelectionOFF(){
        ContactPickerActivity.toolbar.setTitle(R.string.contact_picker_frag_txt_selected);
        ContactPickerActivity.toolbar.setNavigationIcon(R.drawable.ic_action_back);


        ContactPickerActivity.selectedContactList.clear();
        selectedPersons.clear();
        listViewCallAdapter.notifyDataSetChanged();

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
}
