/*
 * Holds one flash card's stored fields and carries them between Android components as a
 * Parcelable. newCard supplies the starting values for a card that is not yet stored.
 */
package ir.sybevio.leitner.obj_adapter;

import android.os.Parcel;
import android.os.Parcelable;

import ir.sybevio.leitner.CalendarUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Card implements Parcelable {
    public int ID;
    public int deckID;
    public int fav;
    public int level;
    public int time;
    public String frontText;
    public String backText;
    public String EF;
    public String sound;
    public String nextStudy;

    public static final int EXIEDFROMTALIGH = -1;
    public static final int TALIGH = -2;

    public Card() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field needs the same change in both places, or values land in the wrong fields.
     */
    protected Card(Parcel in) {
        ID = in.readInt();
        deckID = in.readInt();
        fav = in.readInt();
        level = in.readInt();
        time = in.readInt();
        frontText = in.readString();
        backText = in.readString();
        EF = in.readString();
        sound = in.readString();
        nextStudy = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeInt(deckID);
        dest.writeInt(fav);
        dest.writeInt(level);
        dest.writeInt(time);
        dest.writeString(frontText);
        dest.writeString(backText);
        dest.writeString(EF);
        dest.writeString(sound);
        dest.writeString(nextStudy);
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    /**
     * ID and deckID stay 0 for the caller to fill in. EF starts as the string 2.5, and level, time
     * and fav start at 0. nextStudy is the current day from CalendarUtility formatted as
     * yyyy/MM/dd, the same pattern TimeFormatter parses.
     */
    public static Card newCard(){
        Card card = new Card();
        card.EF = "2.5";
        card.time = 0;
        card.level = 0;
        card.fav = 0;
        Calendar c = CalendarUtility.getCurrentDay();
        card.nextStudy = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
        card.sound = "";
        card.frontText="";
        card.backText="";
        return card;
    }
}
