/*
 * Binds each Deck of the caller's list to a row showing a colour swatch, the title, the card
 * counts and the last study date. A tap starts ShowCardsActivity on the deck. A long press opens a
 * four-item menu, and the index of the chosen item picks the action: editing through MainActivity,
 * a delete confirmation, or ListActivity with all the deck's cards or only its favourites. A
 * delete opens and closes the database around the call, then removes the row from the list and
 * refreshes the rows that follow it.
 */
package ir.sybevio.leitner.obj_adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.sybevio.leitner.DBAdapter;
import ir.sybevio.leitner.R;
import ir.sybevio.leitner.actvities.ListActivity;
import ir.sybevio.leitner.actvities.MainActivity;
import ir.sybevio.leitner.actvities.ShowCardsActivity;

import java.util.List;

/**
 * The deck list of MainActivity. A tap opens the deck for study; a long press opens the deck's
 * menu (edit, delete, its cards, its favourites). Holds the caller's list directly, so a deleted
 * deck also leaves that list.
 */
public class MainRcAdapter extends RecyclerView.Adapter<MainRcAdapter.ViewHolder> {
    /**
     * This is the caller's list, not a copy, so removals here also change the caller's list.
     * getItemCount reads its size directly.
     */
    private List<Deck> mValues;
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();
    /**
     * For the edit item this must be a MainActivity, because the menu casts it to one.
     */
    Context context;
    /**
     * Not kept open: each delete opens the adapter, makes its call and closes it again.
     */
    DBAdapter db;

    public MainRcAdapter(Context context, List<Deck> items) {
        // The selectable background is resolved once and reused for every row.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        // The theme attribute resolves to a drawable resource id, which each new row uses as its
        // background.
        mBackground = mTypedValue.resourceId;
        mValues = items;
        this.context = context;
        db = new DBAdapter(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_deck_item, parent, false);
        view.setBackgroundResource(mBackground);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Both listeners capture this deck. Rebinding a recycled row replaces the listeners, so a
        // row never acts on a deck it showed earlier.
        final Deck deck = mValues.get(position);

        holder.color.setBackgroundColor(deck.color);
        holder.title.setText(deck.title);
        // The counts are the values filled in when the deck list was loaded, not live values, so
        // they stay the same until the list is rebuilt.
        holder.cardCount.setText("تعداد کارت ها: " + deck.CardCnd);
        holder.dueCount.setText("آماده مطالعه: " + deck.stdCardCnd);
        holder.lastSee.setText("آخرین مطالعه: " + deck.lastSee);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowCardsActivity.class);
                // The whole deck goes to the activity as a Parcelable, and its id goes separately
                // under SUBJECT_ID, the same key showCards uses for ListActivity.
                intent.putExtra("Deck", deck);
                intent.putExtra("SUBJECT_ID", deck.id);
                context.startActivity(intent);
            }
        });

        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is read when the press happens, not at bind time. After an earlier
                // delete shifts the rows, this still names the row's current index.
                showMenu(deck, holder.getAdapterPosition());
                // Returning true consumes the long press, so the tap listener does not also fire
                // and open the deck.
                return true;
            }
        });
    }

    /**
     * The items' order is the order of the cases in the callback.
     */
    private void showMenu(final Deck deck, final int position) {
        new MaterialDialog.Builder(context)
                .title(deck.title)
                .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                .items("ویرایش جعبه", "حذف جعبه", "کارت های جعبه", "کارت های مورد علاقه")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The index counts from 0 in the order of the items list: edit, delete,
                        // all cards, favourites.
                        switch (which) {
                            case 0:
                                ((MainActivity) context).AddDeck(true, deck);
                                break;
                            case 1:
                                // The position taken at the long press is passed on and used when
                                // the deletion is confirmed.
                                deleteItem(deck, position);
                                break;
                            case 2:
                                showCards(deck, false);
                                break;
                            case 3:
                                showCards(deck, true);
                                break;
                        }
                    }
                })
                .show();
    }

    private void showCards(Deck deck, boolean onlyFav) {
        Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra("SUBJECT_ID", deck.id);
        // The extra is added only for favourites, so when it is missing the list shows all of the
        // deck's cards.
        if (onlyFav)
            intent.putExtra("ONLY_FAV", true);
        context.startActivity(intent);
    }

    /**
     * After confirmation the deck, its cards and its sound folder are deleted and the row leaves
     * this list.
     */
    public void deleteItem(final Deck deck, final int position) {
        // Only the positive button has a callback, so choosing the neutral button or dismissing
        // the dialog changes nothing.
        new MaterialDialog.Builder(context)
                .title("هشدار حذف")
                .content("جعبه «" + deck.title + "» و همه کارت های آن حذف شود؟")
                .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                .positiveText(R.string.dialog_yes)
                .neutralText(R.string.dialog_no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        db.open();
                        db.deleteDeck(deck.id);
                        db.close();

                        // Example: with five decks and row 2 deleted, rows 2 and 3 now hold the
                        // decks that were at 3 and 4.
                        mValues.remove(position);
                        notifyItemRemoved(position);
                        // Rebinds the rows after the removed one so they reflect their shifted
                        // positions.
                        notifyItemRangeChanged(position, mValues.size());
                    }
                })
                .show();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's child views once for each inflated row, so binding only sets values on
     * them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final View color;
        public final TextView title;
        public final TextView cardCount;
        public final TextView dueCount;
        public final TextView lastSee;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            color = view.findViewById(R.id.deck_color);
            title = view.findViewById(R.id.deck_title);
            cardCount = view.findViewById(R.id.deck_card_count);
            dueCount = view.findViewById(R.id.deck_due_count);
            lastSee = view.findViewById(R.id.deck_last_seen);
        }
    }
}
