package ir.sybevio.leitner.obj_adapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of tb_deck. CardCnd and stdCardCnd are not stored: they are counted when the decks are
 * loaded. The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
public class Deck implements Parcelable {
    public int id;
    public String title;
    /**
     * Iranian date of the last finished study, or "نداشتید" for a deck never studied.
     */
    public String lastSee;
    /**
     * Iranian date the deck was last opened for study, null for a new deck.
     */
    public String lastclick;
    public int color;
    // number of all cards of the deck
    public int CardCnd;
    // number of cards to study now
    public int stdCardCnd;

    public Deck() {
    }

    protected Deck(Parcel in) {
        id = in.readInt();
        title = in.readString();
        lastSee = in.readString();
        lastclick = in.readString();
        color = in.readInt();
        CardCnd = in.readInt();
        stdCardCnd = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(lastSee);
        dest.writeString(lastclick);
        dest.writeInt(color);
        dest.writeInt(CardCnd);
        dest.writeInt(stdCardCnd);
    }

    public static final Creator<Deck> CREATOR = new Creator<Deck>() {
        @Override
        public Deck createFromParcel(Parcel in) {
            return new Deck(in);
        }

        @Override
        public Deck[] newArray(int size) {
            return new Deck[size];
        }
    };

    /**
     * The deck lists (MaterialDialog.items) show decks by their title.
     */
    @Override
    public String toString() {
        return title;
    }
}
