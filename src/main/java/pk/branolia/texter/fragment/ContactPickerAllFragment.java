/*
 * Loads every contact on a background task, lists them, and lets the user tap rows to add or
 * remove contacts from a selection. Each selection is kept twice: a name-plus-number key goes in
 * ContactPickerActivity.selectedContactList and the Person goes in selectedPersons. The toolbar
 * title and navigation icon follow the size of that shared list. State is static so the activity
 * and the search filter can reach it through static methods, so onCreateView must run first to set
 * the context, lists and views those methods use. displaySearchView opens and closes the toolbar
 * search, and the filter returns its results through setSearchedArrayListInbox.
 */
package pk.branolia.texter.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ContactPickerActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.listadapter.ListViewContactPickerAllAdapter;
import pk.branolia.texter.vo.Person;

public class ContactPickerAllFragment extends Fragment implements AdapterView.OnItemClickListener {


    /**
     * Set in onCreateView and used by the static helpers for string resources, bitmaps and the
     * input method service.
     */
    static Context context;
    public static ArrayList<Person> selectedPersons;
    public static ArrayList<String> uniqueContacts;
    ListView listView;
    /**
     * The background load replaces this list rather than filling it, so a reference taken earlier
     * through getArrayListInbox still points at the old empty list.
     */
    public static ArrayList<Person> peopleArrayList;
    public static ListViewContactPickerAllAdapter adapter;
    public static ProgressBar progressBar;
    /**
     * Null until setSearchedArrayListInbox is first called; while it is null, onItemClick uses the
     * full list.
     */
    static ArrayList<Person> searchedArrayList;
    public static TextView tEmptySearch;
    /**
     * Set only by displaySearchView. While true, onItemClick indexes searchedArrayList instead of
     * the full list when the filter has set one (search text of two or more characters).
     */
    public static boolean flagSearchIsInProgress=false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result=inflater.inflate(R.layout.fragment_contatc_picker,container,false);

        context=getActivity();
        // Each time the view is created these lists start empty, so earlier selectedPersons
        // entries are dropped, while the activity's key list is left as it was.
        uniqueContacts=new ArrayList<String>();
        selectedPersons=new ArrayList<Person>();

        listView=(ListView)result.findViewById(R.id.listContacts);

        peopleArrayList=new ArrayList<Person>();
        progressBar=(ProgressBar)result.findViewById(R.id.progressBar1);
        listView.setOnItemClickListener(this);


        tEmptySearch=(TextView)result.findViewById(R.id.tEmptySearch);

        // doInBackground queries contacts off the UI thread, and onPostExecute runs on the UI
        // thread, so the adapter is attached and the progress bar hidden only there. Until then
        // the list view has no rows to tap.
        AsyncTask<Object,Object,Object> task=new AsyncTask<Object, Object, Object>() {
            @Override
            protected String doInBackground(Object[] params) {
                peopleArrayList = Common.populateContacts(getActivity());
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                adapter  = new ListViewContactPickerAllAdapter(getActivity(), R.layout.row_list_contact_fragment, peopleArrayList);
                listView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                super.onPostExecute(result);
            }
        };
        task.execute(null,null,null);


        return  result;
    }

    /**
     * When visible is true, the cancel icon is shown, the search action hidden, and the search
     * container shown and focused. When false, the no-result text is hidden, the field cleared and
     * hidden, the search action restored and the soft keyboard dismissed.
     */
    public static void displaySearchView(boolean visible){

        if(visible==true){
            ContactPickerActivity.toolbar.setNavigationIcon(R.drawable.ic_action_cancel);
            flagSearchIsInProgress=true;
            ContactPickerActivity.toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
            ContactPickerActivity.searchContainer.setVisibility(View.VISIBLE);
            ContactPickerActivity.toolbarSearchView.requestFocus();
            // A DOWN then UP event at point 0,0 with the current uptime acts as a tap on the
            // search field that was just focused.
            ContactPickerActivity.toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
            ContactPickerActivity.toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        }else{
            tEmptySearch.setVisibility(View.GONE);
            flagSearchIsInProgress=false;
            // While anything is selected the cancel icon stays, so leaving search keeps the way to
            // clear the selection; with nothing selected the back icon returns.
            if(selectedPersons.size()>0){
                ContactPickerActivity.toolbar.setNavigationIcon(R.drawable.ic_action_cancel);
            }
            else{
                ContactPickerActivity.toolbar.setNavigationIcon(R.drawable.ic_action_back);
            }
            ContactPickerActivity.toolbarSearchView.setText("");
            ContactPickerActivity.searchContainer.setVisibility(View.GONE);
            ContactPickerActivity.toolbar.getMenu().findItem(R.id.action_search).setVisible(true);
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ContactPickerActivity.toolbarSearchView.getWindowToken(), 0);
        }

    }

    /**
     * Does the same load as the anonymous task in onCreateView.
     */
    public class Loader extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void[] params) {
            peopleArrayList = Common.populateContacts(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            adapter  = new ListViewContactPickerAllAdapter(getActivity(), R.layout.row_list_contact_fragment, peopleArrayList);
            listView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ImageView imageView = (ImageView) view.findViewById(R.id.userIcon);
        Person person;

        // The position refers to the rows the adapter is showing, so while a filter result exists
        // it indexes that list. If the flag is on but no result has been set, the full list is
        // used.
        if(flagSearchIsInProgress==true && searchedArrayList!=null) {
         person=searchedArrayList.get(position);
        }
        else{
         person=peopleArrayList.get(position);
        }

        // The key is the name followed by the number, so "Ann" and "555" give "Ann555". A match
        // means the row is already selected, and the tap deselects it.
        if(ContactPickerActivity.selectedContactList.contains(person.getName()+person.getNumber())){
            int index= ContactPickerActivity.selectedContactList.indexOf(person.getName()+person.getNumber());
            removeSelectedItem(index);
            ListViewContactPickerAllAdapter.getImage(person.getId(), imageView, true, person.getNumber());
            setTitleQuantity();
        }
        else{
            addSelectedItemOnClickListener(person);

            // On selection, the selected_icon drawable is resized by Common.getImageResize and
            // animated into the row's icon.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);
            bitmap = Common.getImageResize(bitmap, context);
            ListViewContactPickerAllAdapter.ImageViewAnimatedChange(context, imageView, bitmap);
            setTitleQuantity();

        }
    }

    /**
     * With no keys the title is left unchanged, because removeAllItemOnSelectionOFF has already
     * restored it. With 3 keys the title is "3" followed by the selected-count string resource.
     */
    public static   void setTitleQuantity(){

        if(ContactPickerActivity.selectedContactList.size()!=0)
            ContactPickerActivity.toolbar.setTitle(ContactPickerActivity.selectedContactList.size() + context.getString(R.string.all_contact_picker_frag_txt_selected));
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

        ContactPickerActivity.selectedContactList.add(person.getName()+person.getNumber());
        selectedPersons.add(person);
        ContactPickerActivity.toolbar.setNavigationIcon(R.drawable.ic_action_cancel);
    }


    /**
     * Restores the title and back icon, empties both lists and redraws the rows so their icons
     * revert. adapter stays null until the first load finishes.
     */
    public static void removeAllItemOnSelectionOFF(){
        ContactPickerActivity.toolbar.setTitle(R.string.all_contact_picker_frag_txt_share_contact);
        ContactPickerActivity.toolbar.setNavigationIcon(R.drawable.ic_action_back);


        ContactPickerActivity.selectedContactList.clear();
        selectedPersons.clear();
        adapter.notifyDataSetChanged();

    }

    /**
     * An index at or past the end skips the removal. onItemClick calls this only after contains
     * succeeded, so the index it passes is never negative. When the last key is removed, the whole
     * selection is reset.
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
     * Returns the field itself rather than a copy.
     */
    public static ArrayList<Person> getArrayListInbox(){
        return peopleArrayList;
    }

    public static void setSearchedArrayListInbox(ArrayList<Person> filterList){
        searchedArrayList=filterList;
    }

    /**
     * Builds the no-result string, then the search text, then an apostrophe, so a search for "jo"
     * ends with "jo'".
     */
    public static void setEmptySearchText(String search){
            tEmptySearch.setText(context.getString(R.string.all_contact_picker_frag_txt_no_result)+search+"'");
    }

    public static void setEmptyStringVisible(boolean flag){
        if(flag){
            tEmptySearch.setVisibility(View.VISIBLE);
        }
        else{
            tEmptySearch.setVisibility(View.GONE);
        }
    }
}
