/*
 * Binds a list of Card objects to rows that show front and back text, an optional sound button and
 * a delete control, and writes edits and deletions straight to the database through DBAdapter.
 * Tapping a side opens an edit dialog for that side, which may first ask to flatten formatted
 * text; saving escapes the text, updates the card and redraws the list. Deleting asks for
 * confirmation, then either deletes the card or clears its favorite flag, and removes the row from
 * mValues, which is the list passed in rather than a copy. Each database call is wrapped in open
 * and close.
 */
package ir.sybevio.leitner.obj_adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.sybevio.inside.sharedlibs.widgets.media.MediaButton;
import ir.sybevio.inside.sharedlibs.widgets.BBString;
import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;
import ir.sybevio.inside.sharedlibs.widgets.media.ReadyMediaPlayer;
import ir.sybevio.leitner.BBHelper;
import ir.sybevio.leitner.DBAdapter;
import ir.sybevio.leitner.FileManagement;
import ir.sybevio.leitner.R;
import ir.sybevio.leitner.extra.Setting;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CardsListRecyleAdapter extends RecyclerView.Adapter<CardsListRecyleAdapter.ViewHolder> {
    private List<Card> mValues;
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();
    Context context;
    DBAdapter db;
    /**
     * Set each time an edit dialog is built and read by that dialog's save callback, so it refers
     * to the most recently opened editor.
     */
    EditText textViewCard;

    private int primaryColor;
    private int primaryDarkColor;
    private int accentColor;

    public CardsListRecyleAdapter(Context context, List<Card> items) {

        // The selectable background resolved here is applied to each row inflated in
        // onCreateViewHolder.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        mValues = items;
        this.context = context;
        db = new DBAdapter(context);

        // The colors are read before any ViewHolder exists, because the inner ViewHolder class
        // reads primaryColor and accentColor in its constructor.
        primaryColor = fetchThemedColor(R.attr.colorPrimary,context);
        primaryDarkColor = fetchThemedColor(R.attr.colorPrimaryDark,context);
        accentColor = fetchThemedColor(R.attr.colorAccent,context);
    }

    /**
     * Returns 0 when the theme gives no color for the attribute, and recycles the TypedArray
     * before returning.
     */
    private int fetchThemedColor(int color, Context context) {
        TypedValue typedValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[] { color });
        int c = a.getColor(0, 0);
        a.recycle();
        return c;
    }

    /**
     * Returns the database ID of the card at the position, not the card itself.
     */
    public int getValueAt(int position) {
        return mValues.get(position).ID;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_list_item, parent, false);
        view.setBackgroundResource(mBackground);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mBoundID = mValues.get(position).ID;
        final Card card = mValues.get(position);

        holder.txt_ru.setContent(new BBString(card.frontText));
        holder.txt_posht.setContent(new BBString(card.backText));
        holder.txt_ru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(card,true);
            }
        });
        holder.txt_posht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(card,false);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of being captured at bind, so rows
                // removed above this one are accounted for.
                deleteItem(card,holder.getAdapterPosition());
            }
        });

        // The media button is shown only for an existing, non-empty sound file. Each bind creates
        // a new MediaPlayer. If setDataSource throws, it is released and none is attached.
        File audio = FileManagement.getInstance().getSoundFile(card.deckID, card.ID);
        boolean audioExist =  audio!=null && audio.exists()&& audio.length() > 0;
        holder.mediaButton.setVisibility(audioExist ? View.VISIBLE : View.GONE);
        if(audioExist){
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(audio.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                mp.release();
                mp = null;
            }

            if(mp != null){
                holder.mediaButton.with(new ReadyMediaPlayer(mp, false, null));
            }
        }

    }

    public void deleteItem(final Card card, final int position){
        String s;
        // Favorite cards get a different confirmation message.
        if(card.fav==1){
            s ="کارت انتخابی از لیست علاقه مندی ها حذف شود؟";
        } else
            s="کارت انتخابی حذف شود؟";
        new MaterialDialog.Builder(context)
                .title("هشدار حذف")
                .content(s)
                .positiveText("بله")
                .neutralText("خیر")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        db.open();
                        // A non-favorite card is deleted from the database. A favorite card only
                        // has fav flipped to 0 and is saved, yet both are removed from the shown
                        // list.
                        if(card.fav==0)
                        db.deleteCard(card.ID, card.deckID);
                    else{
                        card.fav=(card.fav==1?0:1);
                        db.updateCard(card);
                    }
                        db.close();

                        // position was fixed when the dialog opened. notifyItemRangeChanged
                        // rebinds the rows after it so their positions refresh.
                        mValues.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, mValues.size());

                    }
                })

                .show();

    }


    /**
     * Opens the editor without flattening, so formatted text first brings up the confirmation
     * dialog.
     */
    public void showMore(final Card card, final boolean isFront)
    {
        showMore(card, isFront, false);
    }
    public void showMore(final Card card, final boolean isFront, boolean flattenText)
    {
        String textToEdit;
        if(isFront){
            textToEdit = card.frontText;
        } else{
            textToEdit = card.backText;
        }

        // Formatted text is not edited directly. The first pass asks the user and, on yes, calls
        // itself with flattenText true, which replaces the text with its evaluated plain form
        // before the editor opens.
        if(BBHelper.checkIfContainBB(textToEdit)){
            if(!flattenText){
                new MaterialDialog.Builder(context)
                        .title("ویرایش متن")
                        .content("متنی که میخواهید ویرایش کنید دارای علائم ویژه ظاهری است (مانند رنگ یا استایل فونت). در صورتی که بخواهید آن را ویرایش کنید این ویژگی ها از بین می روند و تبدیل به متن ساده می شوند. آیا مایل به ادامه هستید؟")
                        .positiveText(R.string.dialog_yes)
                        .negativeText(R.string.dialog_no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                showMore(card,isFront,true);
                            }
                        })
                        .show();
                return;
            } else{
                textToEdit = new BBString(textToEdit).getEvaluatedText();
            }
        }

        MaterialDialog md = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_edit_card, false)
                .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                .positiveText("ذخیره")

                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The input is trimmed and passed through escapeBBCode before it replaces
                        // the chosen side; the editor was filled through unescapeBBCode.
                        String textToSave = BBHelper.escapeBBCode(textViewCard.getText().toString().trim());
                        if(isFront)
                            card.frontText=textToSave;
                        else
                            card.backText=textToSave;
                        db.open();
                        db.updateCard(card);
                        db.close();
                        // The whole list is redrawn because the edited card's position is not
                        // tracked here.
                        notifyDataSetChanged();
                    }
                })

                .build();

        // The EditText exists only after build, so the field is assigned here, before show, for
        // the save callback to read.
        textViewCard =(EditText) md.findViewById(R.id.textViewCard);
        textViewCard.setTextSize(Setting.getInstance().getFontSize());
        textViewCard.setText(BBHelper.unescapeBBCode(textToEdit));
        md.show();
    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextViewEx txt_ru;
        public final TextViewEx txt_posht;
        public final MediaButton mediaButton;
        public final View delete;
        public long mBoundID;

        /**
         * Runs after the outer constructor, so the theme colors are already set. The sound button
         * starts hidden until onBindViewHolder checks for a sound file.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            txt_ru = view.findViewById(R.id.txt_ru);
            txt_posht = view.findViewById(R.id.txt_posht);
            mediaButton = view.findViewById(R.id.mediaButton);
            mediaButton.setVisibility(View.GONE);
            delete = view.findViewById(R.id.delete);

            mediaButton.setProgressCircleOn(primaryColor);
            mediaButton.setButtonOnColor(accentColor);



        }

        @Override
        public String toString() {
            return super.toString() + " '" + txt_ru.getText();
        }
    }


}
