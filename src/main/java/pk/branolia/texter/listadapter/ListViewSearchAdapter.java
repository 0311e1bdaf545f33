/*
 * Shows SMS threads that match a search text and lets the user select them or open their contact.
 * The filter queries the SMS content provider for message bodies matching the text or addresses of
 * contacts whose name matches it, one row per thread. It publishes that list as the rows getView
 * draws. Rows whose number matches a blocked number get view type 1 and an empty layout. Other
 * rows show a highlighted body and name, the time, a mute icon and an avatar whose clicks change
 * ConversationFragment's static selection state. getImage and getImageResize read the static ctx
 * set by the constructor, so an adapter must be built before they are called.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.EmojiconSimpleTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pk.renredor.texter.conversation.Contact;
import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.fragment.ConversationFragment;
import pk.branolia.texter.library.AlertDialogForAddContact;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.RoundedImageView;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.vo.InboxVo;

public class ListViewSearchAdapter extends ArrayAdapter<InboxVo>
{
    private LayoutInflater inflater;
    /**
     * Written by each filtering pass on the worker thread and read by publishResults for the "no
     * results" text; being static, it is shared by every instance.
     */
    public static String searchedString = "";
    /**
     * Backing list for getCount, getItem and getItemViewType; replaced wholesale by setArrayList
     * and publishResults.
     */
    public ArrayList<InboxVo> messageListArray;
    ApplicationState state;
    ValueFilter valueFilter;
    public ArrayList<InboxVo> mStringFilterList;
    /**
     * Static, so every instance and the static helpers share the context of the most recently
     * constructed adapter.
     */
    private static Context ctx;
    /**
     * Loaded here and reloaded at the start of every filtering pass, so blocking changes show up
     * on the next search.
     */
    ArrayList<String> blockedNumbers;
    /**
     * Holds the default shared preferences, read per row for the thread's notification flag.
     */
    static SharedPreferences getPrefs;

    public ListViewSearchAdapter(Context context, int resource, ArrayList<InboxVo> messageArrayList)
    {
        // The list is not handed to ArrayAdapter; getCount and getItem are overridden to read
        // messageListArray instead.
        super(context, resource);
        this.messageListArray = messageArrayList;
        ctx = context;
        state = new ApplicationState();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same list object as messageListArray, not a copy.
        this.mStringFilterList = messageArrayList;
        getPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // find all blocked numbers
        blockedNumbers = NumberModel.getAllBlockedNumber(ApplicationState.BLOCKED_NUMBERS);
    }

    /**
     * Must stay in step with getItemViewType, which returns only 0 (normal row) or 1 (blocked
     * row).
     */
    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Linear scan over all blocked numbers for each call; getView calls this once per row it
        // builds.
        boolean flagBlockedNum = false;
        InboxVo item = messageListArray.get(position);


        for (String number : blockedNumbers)
        {
            if (Common.doesNumbersMatch(number, item.getMessageNumber()))
            {
                flagBlockedNum = true;
                break;
            }
        }
        return flagBlockedNum ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView;
        // convertView is ignored, so every call inflates a fresh row and the holder only groups
        // this call's view references.
        if (getItemViewType(position) == 0)
        {
            rowView = inflater.inflate(R.layout.row_list_home_inbox_threads, parent, false);
            final RecordHolder holder = new RecordHolder();
            holder.messageContent = (EmojiconSimpleTextView) rowView.findViewById(R.id.tSms);
            holder.time = (TextView) rowView.findViewById(R.id.tTime);
            holder.user = (ImageView) rowView.findViewById(R.id.userIcon);
            holder.muteNotification = (ImageView) rowView.findViewById(R.id.muteNotification);
            holder.messageSenderName = (TextView) rowView.findViewById(R.id.tName);

            final InboxVo inboxVo = getItem(position);
            String mute = "";
            String number = inboxVo.getMessageNumber();


            // The per-thread key defaults to true (not muted); the transparent image clears the
            // icon, and false shows the mute drawable.
            if (getPrefs.getBoolean("notificationFlag" + inboxVo.getThread_id(), true))
            {
                holder.muteNotification.setImageResource(android.R.color.transparent);
            } else
            {
                holder.muteNotification.setImageResource(R.drawable.mute_notification);
            }

            // The return value records whether the body contained a match and is stored on the
            // item.
            boolean flag = colorSearchedString(holder.messageContent, inboxVo.getSearchedString(), inboxVo.getMessageContent());
            inboxVo.setBodySearch(flag);
            holder.time.setText(Common.checkDayString(inboxVo.getInboxTime(), 0, ctx));
            // mute is empty here, so the name text is unchanged; this call's match result is
            // discarded.
            colorSearchedString(holder.messageSenderName, inboxVo.getSearchedString(), mute + inboxVo.getContact().getName());

            // Threads already selected show the selected icon in place of the avatar, so the
            // selection survives redraws.
            if (ConversationFragment.selectedThreadList.contains(inboxVo.getThread_id()))
            {
                Bitmap imageOrg = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.selected_icon);
                imageOrg = getImageResize(imageOrg);
                holder.user.setImageBitmap(imageOrg);
            } else
            {
                getImage(inboxVo.getContact(), holder.user, false, inboxVo.getThread_id());

            }

            holder.user.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ImageView imageView = (ImageView) v;

                    // In selection mode a tap toggles the thread: removing it animates the avatar
                    // back, adding it animates in the selected icon, and the title count is
                    // refreshed either way.
                    if (ConversationFragment.selectionMode)
                    {
                        if (ConversationFragment.selectedThreadList.contains(inboxVo.getThread_id()))
                        {
                            // Removal is by position, so the thread id's index in the shared list
                            // is looked up first.
                            ConversationFragment.removeSelectedItem(ConversationFragment.selectedThreadList.indexOf(inboxVo.getThread_id()));
                            getImage(inboxVo.getContact(), imageView, true, inboxVo.getThread_id());
                            ConversationFragment.setTitleQuantity();
                        } else
                        {
                            ConversationFragment.addSelectedItemOnClickListener(null, null, inboxVo);
                            Bitmap imageOrg = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.selected_icon);
                            imageOrg = getImageResize(imageOrg);
                            ImageViewAnimatedChange(ctx, imageView, imageOrg);
                            ConversationFragment.setTitleQuantity();
                        }
                    } else
                    {
                        // Outside selection mode, a nonzero person id opens that contact's card;
                        // zero is treated as having no saved contact, so the add-contact dialog is
                        // offered for the number.
                        if (inboxVo.getContact().getPersonId() != 0)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Needed because ctx is a plain Context and may not be an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(inboxVo.getContact().getPersonId()));
                            intent.setData(uri);
                            ctx.startActivity(intent);
                        } else
                        {
                            AlertDialogForAddContact alert = new AlertDialogForAddContact(ctx);
                            alert.addContact(inboxVo.getContact().getNumber(), ctx.getString(R.string.search_adapter_add_contacts), inboxVo.getContact().getNumber());
                        }
                    }

                }
            });

            holder.user.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // A long press only starts selection mode when it is not active; returning
                    // true consumes the event, while false lets normal click handling run.
                    if (!ConversationFragment.selectionMode)
                    {
                        ConversationFragment.addfirstSelectedItemOnLongClickListener(null, null, inboxVo);
                        final ImageView imageView = (ImageView) v;
                        Bitmap imageOrg = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.selected_icon);
                        imageOrg = getImageResize(imageOrg);
                        ImageViewAnimatedChange(ctx, imageView, imageOrg);
                        ConversationFragment.setTitleQuantity();
                        return true;
                    }
                    return false;
                }
            });
        } else
        {
            // Blocked threads get an empty row layout instead of their content.
            rowView = inflater.inflate(R.layout.row_list_empty, parent, false);
        }

        return rowView;
    }

    //Method to set contact Image extracted from device to imageview
    public static void getImage(Contact contacts, ImageView imageView, boolean imageAnimation, String thread_id)
    {
        // Builds the avatar in three steps. It decodes the contact's avatar bytes or falls back to
        // the shared default image. It paints that image over a background colour chosen by
        // Common.getThemeColor, so transparent areas show the colour. It then resizes the result
        // with Common.getImageResize.
        Bitmap contactImage = null;

        int color = Common.getThemeColor(contacts.getNumber(), String.valueOf(contacts.getPersonId()), thread_id, ctx);


        if (contacts.mAvatarData != null)
        {
            contactImage = BitmapFactory.decodeByteArray(contacts.mAvatarData, 0, contacts.mAvatarData.length);
        }

        // Covers both a missing avatar and bytes that BitmapFactory could not decode, since
        // decodeByteArray returns null in that case.
        if (contactImage == null)
        {
            contactImage = ApplicationState.sDefaultContactImage;
        }


        // Same size and config as the source image, so drawing it at 0,0 covers the whole canvas.
        Bitmap resultBitmap = Bitmap.createBitmap(contactImage.getWidth(), contactImage.getHeight(), contactImage.getConfig());
        Canvas mCanvas = new Canvas(resultBitmap);
        //draw solid background color
        mCanvas.drawColor(color);
        //draw bitmap over it
        mCanvas.drawBitmap(contactImage, 0, 0, null);
        contactImage = Common.getImageResize(resultBitmap, ctx);

        // The animated path is used when a deselected thread's avatar is restored from a click.
        if (!imageAnimation)
        {
            imageView.setImageBitmap(contactImage);
        } else
        {
            ImageViewAnimatedChange(ctx, imageView, contactImage);
        }
    }

    @Override
    public int getCount()
    {
        return messageListArray.size();
    }

    @Override
    public InboxVo getItem(int i)
    {
        return messageListArray.get(i);
    }

    /**
     * Groups the row's view references for one getView call.
     */
    private class RecordHolder
    {
        public ImageView muteNotification;
        public EmojiconSimpleTextView messageContent;
        public TextView time;
        public TextView messageSenderName;
        public ImageView user;

    }

    //method to resize image to be set into ImageView
    public static Bitmap getImageResize(Bitmap bitmap)
    {
        // Converts 50 dp to pixels for the current screen; at a density of 2.0 that is 100 px.
        int borderRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, ctx.getResources().getDisplayMetrics());


        return RoundedImageView.getCroppedBitmap(bitmap, borderRadius);
    }

    /**
     * Marks every case-insensitive, literal match green and bold and returns true if there was
     * any. If the recorded match start is past 30 characters, the leading text is cut so the match
     * stays in view. positionFirstMatch keeps the first match start at a nonzero index, because 0
     * is also its unset value.
     */
    public static boolean colorSearchedString(TextView tv, String searchedString, String fullString)
    {
        boolean flag = false;
        SpannableStringBuilder sb = new SpannableStringBuilder(fullString);
        // the search text is matched literally, not as a regular expression
        Pattern p = Pattern.compile(Pattern.quote(searchedString), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(fullString);

        int positionFirstMatch = 0;
        int VisibleCharsBeforeFirstMatch = 30;
        while (m.find())
        {

            if (positionFirstMatch == 0)
            {
                positionFirstMatch = m.start();
            }
            sb.setSpan(new ForegroundColorSpan(Color.rgb(72, 158, 74)), m.start(), m.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            flag = true;

        }

        // Example: a match starting at index 45 removes 15 leading characters, so the match begins
        // at index 30 of the shown text.
        if (positionFirstMatch > VisibleCharsBeforeFirstMatch)
        {
            int minusIndex = positionFirstMatch - VisibleCharsBeforeFirstMatch;
            // SpannableStringBuilder shifts the existing spans left along with the remaining text,
            // so the highlights stay on the matched words.
            sb.replace(0, minusIndex, "");
            tv.setText(sb);
        } else
        {
            tv.setText(sb);
        }
        return flag;
    }

    /**
     * Replaces the shown list directly; it does not run the filter or change searchedString.
     */
    public void setArrayList(ArrayList<InboxVo> messageListArray)
    {

        this.messageListArray = messageListArray;
        notifyDataSetChanged();
    }

    /**
     * Inside a character class '|' is a literal, so the first pattern accepts letters, digits and
     * '|' characters, including the empty string.
     */
    public boolean isAlphaNumeric(String s)
    {
        String pattern = "^[a-z|A-Z|0-9]*$";
        String alpabetPattern = "^[a-zA-Z]+$";
        return s.matches(pattern) || s.matches(alpabetPattern);
    }


    /**
     * Tiles up to four bitmaps on a canvas twice the first part's width and height, placing each
     * part by its own size. Two parts are laid out diagonally. Otherwise part j goes to column j%2
     * and row j/2, and with exactly three parts the third is centred on the bottom row. Any
     * exception, for example from an empty list, yields null.
     */
    public static Bitmap getCombinedBitmap(ArrayList<Bitmap> parts)
    {
        Bitmap bmOverlay = null;
        Bitmap bmp;
        try
        {
            // create a blank bitmap twice the width and height of the first part
            if (parts.size() == 2)
            {
                bmp = Bitmap.createBitmap(parts.get(0).getWidth() * 2, parts.get(0).getHeight() * 2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                Paint paint = new Paint();

                // Two-part layout: first part at x = 0.3 of its width on the top row, second at x
                // = 0.7 of its width one height down.
                canvas.drawBitmap(parts.get(0), (float) (parts.get(0).getWidth() * 0.3), parts.get(0).getHeight() * 0, paint);
                canvas.drawBitmap(parts.get(1), (float) (parts.get(1).getWidth() * 0.7), parts.get(1).getHeight() * 1, paint);
            } else
            {
                bmp = Bitmap.createBitmap(parts.get(0).getWidth() * 2, parts.get(0).getHeight() * 2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                Paint paint = new Paint();

                for (int j = 0; j < parts.size(); j++)
                {
                    float imageConstant;

                    if (j == 2)
                    {
                        if (parts.size() == 3)
                        {
                            // With three parts the third part starts half a width in, so it sits
                            // centred under the top two; e.g. width 40 gives x = 20.
                            imageConstant = 0.5f;
                        } else
                        {
                            imageConstant = j % 2;
                        }

                    } else
                    {
                        imageConstant = j % 2;
                    }


                    // Example with four 40×40 parts: positions are (0,0), (40,0), (0,40) and
                    // (40,40) on an 80×80 canvas.
                    canvas.drawBitmap(parts.get(j), parts.get(j).getWidth() * imageConstant, parts.get(j).getHeight() * (j / 2), paint);
                }
            }

            bmOverlay = bmp;
        } catch (Exception e)
        {
            bmOverlay = null;
        }


        return bmOverlay;

    }

    @Override
    public Filter getFilter()
    {
        // Created lazily and reused, so all filter calls on this adapter share one ValueFilter.
        if (valueFilter == null)
        {

            valueFilter = new ValueFilter();
        }


        return valueFilter;
    }

    private class ValueFilter extends Filter
    {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence charSequence)
        {
            // Constraints that are null or shorter than two characters skip the query and return
            // an empty list, which clears the shown rows.
            FilterResults results = new FilterResults();
        /*-------------------------------------------------------------------
        Case 1: When Search String has more than one character
        -------------------------------------------------------------------*/
            final ArrayList<InboxVo> filterList = new ArrayList<>();
            final ArrayList<String> filterThreads = new ArrayList<>();

            // Set from the worker thread; String.valueOf turns a null constraint into the text
            // "null".
            searchedString = String.valueOf(charSequence);

            blockedNumbers = NumberModel.getAllBlockedNumber(ApplicationState.BLOCKED_NUMBERS);

            if (charSequence != null && charSequence.length() > 1)
            {
                // Numbers of contacts whose name matches the text; each adds one more clause,
                // closed with %' so the pattern matches anything after the number.
                final HashSet<String> numbersByName = Common.getNumberByName(ctx, String.valueOf(charSequence));
                // single quotes are doubled so the text stays inside the SQL string literal
                StringBuilder selectionQuery = new StringBuilder(ctx.getString(R.string.search_adapter_selection_like1) + String.valueOf(charSequence).replace("'", "''") + ctx.getString(R.string.search_adapter_selection_like));
                for (String numberName : numbersByName)
                {
                    selectionQuery.append(ctx.getString(R.string.search_adapter_selection_like3) + String.valueOf(numberName).replace("'", "''") + "%'");
                }

                Cursor mCursor = null;
                try
                {
                    Uri uriSms = Uri.parse("content://sms/");
                    // The selection closes a parenthesis and opens GROUP BY ( thread_id, which the
                    // provider's own closing parenthesis completes, so the cursor gives one row
                    // per thread, newest first.
                    mCursor = ctx.getContentResolver().query(uriSms, null, selectionQuery + "  ) GROUP BY ( thread_id", null, "date DESC");

                    if (mCursor != null && mCursor.getCount() > 0)
                    {
                        mCursor.moveToFirst();

                        do
                        {
                            InboxVo inboxVo = new InboxVo();
                            String threadId = mCursor.getString(mCursor.getColumnIndex("thread_id"));

                            inboxVo.setThread_id(threadId);
                            inboxVo.setSearchedString(String.valueOf(charSequence));
                            inboxVo.setMessageContent(mCursor.getString(mCursor
                                    .getColumnIndex("body")));
                            inboxVo.setInboxTime(mCursor
                                    .getString(mCursor
                                            .getColumnIndex("date")));
                            String address = mCursor.getString(mCursor.getColumnIndex("address"));
                            inboxVo.setMessageNumber(address);
                            Contact contact = null;
                            // Rows with no address, or for which Contact.get returns null, are
                            // left out of the results.
                            if (address != null)
                            {
                                contact = Contact.get(address, false);
                            }
                            if (contact != null)
                            {
                                inboxVo.setContact(contact);
                                filterList.add(inboxVo);
                                filterThreads.add(threadId);
                            }
                        } while (mCursor.moveToNext());
                    }
                } catch (Exception e)
                {

                }
                finally
                {
                    // Closed on every path, including after a swallowed exception.
                    if (mCursor != null)
                    {
                        mCursor.close();
                    }
                }
            /*-------------------------------------------------------------------
           case 1 END
            -------------------------------------------------------------------*/
                results.count = filterList.size();
                results.values = filterList;
            } else
            {
                results.count = filterList.size();
                results.values = filterList;
            }

            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results)
        {


            // Runs on the UI thread; a zero count for a text of two or more characters shows the
            // empty-search message with the searched text.
            if (results.values != null)
            {
                if (results.count == 0 && constraint.length() > 1)
                {
                    ConversationFragment.setEmptySearchText(String.valueOf(searchedString));
                    ConversationFragment.setEmptyStringVisible(true);
                } else
                {
                    ConversationFragment.setEmptyStringVisible(false);
                }

                // Replaces the backing list with the filter's list; the previous list is not kept.
                messageListArray = (ArrayList<InboxVo>) results.values;

                notifyDataSetChanged();
            }
        }

    }

    //Swaps the image of the view to a new bitmap with a shrink and grow animation
    public static void ImageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image)
    {
        // Swaps the image in two stages: the shrink animation runs first, the bitmap is set when
        // it ends, then the grow animation plays.
        final Animation anim_out = AnimationUtils.loadAnimation(c, R.anim.shrink_to_middle);
        final Animation anim_in  = AnimationUtils.loadAnimation(c, R.anim.grow_from_middle);
        anim_out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override  public void onAnimationStart(Animation animation)  {}
            @Override  public void onAnimationRepeat(Animation animation) {}
            @Override  public void onAnimationEnd(Animation animation)
            {
                v.setImageBitmap(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {}
                });
                v.startAnimation(anim_in);
            }
        });
        // Only the shrink is started here; the grow is started from its end callback so the image
        // changes while the view is collapsed.
        v.startAnimation(anim_out);
    }



}
