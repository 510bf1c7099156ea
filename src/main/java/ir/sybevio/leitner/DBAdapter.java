/*
 * Wraps the app's SQLite database of cards and decks. The nested helper creates the two tables and
 * supplies the writable database, and the query methods turn cursors into Card and Deck lists
 * through two shared converters. open() must be called before any other method, because every
 * query uses the db field that it sets. Each Deck gets a card count from a second query per deck.
 * Deleting a deck or card also removes its sound folder or file through FileManagement. Several
 * filters paste a column name and value into the WHERE text, while the search methods bind their
 * values as arguments.
 */
package ir.sybevio.leitner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;
import android.util.Log;

import ir.sybevio.inside.sharedlibs.resources.FileUtils;
import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.obj_adapter.Deck;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBAdapter {

    // data base name
    public static final String DATABASE_NAME = "db_liber.db";
    // if we change data base structure we have to change database version
    static final int DATABASE_VERSION = 4;
    // TAG for log
    public static final String TAG = "LEEBA_ESFANDUNE";
    // Card table name
    public static final String DATABASE_CARD_TABLE = "tb_card";
    // Deck table name
    public static final String DATABASE_DECK_TABLE = "tb_deck";
    // in all tables (card , deck ) there is some fields :
    // ID
    public static final String KEY_ID = "ID";
    // title
    public static final String KEY_DK_TITLE = "title";
    // lastSee (for both tables)
    public static final String KEY_DK_LAST_SEEN = "last_seen";
    // lastClick ( used for editing deck )
    static final String KEY_DK_last_click = "last_click";
    // color ( deck color)
    static final String KEY_DK_COLOR = "color";
    // card table fields
    public static final String KEY_CARD_FRONT_TEXT = "frontText";
    static final String KEY_CARD_BACK_TEXT = "backTxt";
    public static final String KEY_CARD_LEVEL = "Level";
    /**
     * EF is a TEXT column with default 2.5, so it is read and written as a string.
     */
    static final String KEY_CARD_EF = "EF";
    static final String KEY_CARD_TIME = "time";
    static final String KEY_CARD_SOUND = "sound";
    public static final String KEY_CARD_DK_ID = "deck_id";
    /**
     * Same column name as KEY_DK_LAST_SEEN; on cards it holds what Card calls nextStudy.
     */
    public static final String KEY_CARD_LAST_SEEN = "last_seen";
    static final String KEY_CARD_FAV = "fav";
    // SQL COMMAND TO CREAT DATABASEs
    static final String CREATE_CARD_TABLE =
            "CREATE TABLE \"tb_card\" (\n" +
            "\"ID\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
            "\"frontText\"  TEXT,\n" +
            "\"backTxt\"  TEXT,\n" +
            "\"EF\"  TEXT NOT NULL DEFAULT 2.5,\n" +
            "\"Level\"  INTEGER NOT NULL DEFAULT 0,\n" +
            "\"time\"  INTEGER NOT NULL DEFAULT 0,\n" +
            "\"sound\"  TEXT,\n" +
            "\"deck_id\"  INTEGER NOT NULL,\n" +
            "\"last_seen\"  TEXT,\n" +
            "\"fav\"  INTEGER NOT NULL DEFAULT 0\n" +
            ");\n\n";
    /**
     * last_seen is NOT NULL here, so inserting a Deck whose lastSee is null fails.
     */
    static final String CREATE_DECK_TABLE =
            "CREATE TABLE \"tb_deck\" ( " +
                    "\"ID\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "\"title\"  TEXT,\n" +
                    "\"last_seen\"  TEXT NOT NULL, " +
                    "\"color\"  INTEGER, " +
                    "\"last_click\"  TEXT" +
                    " );";

    final Context context;

    //    SQLite Database
    SQLiteDatabase db;

    // constructor
    public DBAdapter(Context ctx) {
        this.context = ctx;
        // The helper opens the database only on demand, so db stays null until open() is called.
        dbHelper = new DatabaseHelper(context);
    }


    // for opening connection to data base
    public DBAdapter open() throws SQLException {
        // On first use this creates or upgrades the file through DatabaseHelper.onCreate or
        // onUpgrade, and it throws if the database cannot be opened.
        db = dbHelper.getWritableDatabase();
        return this;
    }

    // get status of data base (opened or not)
    public boolean isDbOpen() {
        // Throws NullPointerException if open() was never called.
        return db.isOpen();
    }

    // close data base
    public void close() {
        // Closing the helper closes the database it handed out; the db field keeps its reference,
        // so open() must be called again before further queries.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
     // DEFINE VARIABLE WE WILL USE THROW THE ENTIRE CODE :
    // database helper
    DatabaseHelper dbHelper;
    // all card fields we will use in searching or getting card list
    String[] cardColumns = new String[]{KEY_ID, KEY_CARD_FRONT_TEXT, KEY_CARD_BACK_TEXT, KEY_CARD_LEVEL, KEY_CARD_EF, KEY_CARD_TIME, KEY_CARD_SOUND, KEY_CARD_DK_ID,
            KEY_CARD_LAST_SEEN, KEY_CARD_FAV};
    // all deck field we will use in searching and getting deck list;
    String[] deckColumns = new String[]{KEY_ID, KEY_DK_TITLE, KEY_DK_LAST_SEEN, KEY_DK_COLOR, KEY_DK_last_click};

    //    SQL DB CALSS
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // When this version is higher than the one stored on disk, SQLiteOpenHelper calls
            // onUpgrade on the next open.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // we create both card and deck table
                db.execSQL(CREATE_CARD_TABLE);
                db.execSQL(CREATE_DECK_TABLE);
            } catch (SQLException e) {
                // The error is printed, not rethrown, so opening the database carries on.
                e.printStackTrace();
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Adds last_click to the existing deck table; fresh installs get that column from
            // CREATE_DECK_TABLE instead.
            db.execSQL("ALTER TABLE tb_deck ADD  last_click TEXT;");
            // On tables that already exist each CREATE throws, and onCreate catches that; no table
            // is dropped here, so existing rows stay.
            onCreate(db);
        }

        /**
         * Runs any raw query and returns two slots: slot 0 holds the result cursor moved to its
         * first row, or null when there is no row or the query failed; slot 1 holds a one-column
         * message cursor with Success or the exception text. The caller owns the cursor in slot 0
         * and must close it.
         */
        public ArrayList<Cursor> getData(String Query) {
            SQLiteDatabase sqlDB = this.getWritableDatabase();
            String[] columns = new String[]{"message"};
            ArrayList<Cursor> alc = new ArrayList<>(2);
            MatrixCursor Cursor2 = new MatrixCursor(columns);
            // Both slots are filled with null first, so the set(0, ...) and set(1, ...) calls
            // below hit valid indexes.
            alc.add(null);
            alc.add(null);


            String maxQuery = Query;

            //execute the query results will be save in Cursor c

            try {

                Cursor c = sqlDB.rawQuery(maxQuery, null);

                // Success is recorded as soon as rawQuery returns, before the row count is known.
                Cursor2.addRow(new Object[]{"Success"});
                alc.set(1, Cursor2);



                if (null != c && c.getCount() > 0) {

                    alc.set(0, c);
                    c.moveToFirst();
                } else if (null != c) {
                    // An empty result is closed here, and slot 0 stays null.
                    c.close();
                }
            } catch (SQLException sqlEx) {
                Log.d("printing exception", sqlEx.getMessage());
                // Prefixing with an empty string turns a null message into the text null, not a
                // null cell.
                Cursor2.addRow(new Object[]{"" + sqlEx.getMessage()});
                alc.set(1, Cursor2);
            } catch (Exception ex) {
                Log.d("printing exception", ex.getMessage());

                Cursor2.addRow(new Object[]{"" + ex.getMessage()});
                alc.set(1, Cursor2);

            }

            return alc;
        }
    }

    // ---insert a title into the database---
    public long insertCard(Card card) {

        // No ID is put, so SQLite assigns the next AUTOINCREMENT value; insert returns that row
        // ID, or -1 when the insert fails.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CARD_LEVEL, card.level);
        initialValues.put(KEY_CARD_BACK_TEXT, card.backText);
        initialValues.put(KEY_CARD_FRONT_TEXT, card.frontText);
        initialValues.put(KEY_CARD_EF, card.EF);
        initialValues.put(KEY_CARD_TIME, card.time);
        initialValues.put(KEY_CARD_SOUND, card.sound);
        initialValues.put(KEY_CARD_DK_ID, card.deckID);
        // nextStudy is stored in the last_seen column, and cursorToListCard reads it back into
        // nextStudy.
        initialValues.put(KEY_CARD_LAST_SEEN, card.nextStudy);
        //			0=yer Fav ,1=Fav
        initialValues.put(KEY_CARD_FAV, card.fav);
        return db.insert(DATABASE_CARD_TABLE, null, initialValues);
    }

    public long insertDeck(Deck this_Deck) {
        // As in insertCard, the ID comes from AUTOINCREMENT and the return value is the new row ID
        // or -1; lastSee must be non-null because of the NOT NULL column.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DK_TITLE, this_Deck.title);
        initialValues.put(KEY_DK_LAST_SEEN, this_Deck.lastSee);
        initialValues.put(KEY_DK_last_click, this_Deck.lastclick);
        initialValues.put(KEY_DK_COLOR, this_Deck.color);
        return db.insert(DATABASE_DECK_TABLE, null, initialValues);
    }

    // ---retrieves all the Decks---
    public List<Deck> getAllDecks() {
        // There is no selection and no order, so every deck comes back in SQLite's own row order.
        Cursor cursor = db.query(DATABASE_DECK_TABLE, deckColumns,
                null, null, null, null, null);
        // cursorToListDeck runs one extra card query per deck to fill its count.
        List<Deck> decks = cursorToListDeck(cursor);
        cursor.close();
        return decks;

    }

    private List<Card> cursorToListCard(Cursor cursor) {
        // Returns an empty list, not null, when the cursor has no rows.
        List<Card> cards = new ArrayList<>();
        if (cursor.getCount() > 0) {

            // moveToNext starts from before the first row, so every row is read only when the
            // cursor is fresh from a query.
            while (cursor.moveToNext()) {

                Card card = new Card();
                // Columns are looked up by name, so the cursor must include every column in
                // cardColumns.
                card.ID = cursor.getInt(cursor
                        .getColumnIndex(KEY_ID));
                card.frontText = cursor.getString(cursor
                        .getColumnIndex(KEY_CARD_FRONT_TEXT));
                card.backText = cursor.getString(cursor
                        .getColumnIndex(KEY_CARD_BACK_TEXT));
                card.level = cursor.getInt(cursor
                        .getColumnIndex(KEY_CARD_LEVEL));
                card.EF = cursor.getString(cursor
                        .getColumnIndex(KEY_CARD_EF));
                card.time = cursor.getInt(cursor
                        .getColumnIndex(KEY_CARD_TIME));
                card.nextStudy = cursor.getString(cursor
                        .getColumnIndex(KEY_CARD_LAST_SEEN));
                card.fav = cursor.getInt(cursor
                        .getColumnIndex(KEY_CARD_FAV));
                card.deckID = cursor.getInt(cursor
                        .getColumnIndex(KEY_CARD_DK_ID));
                card.sound = cursor.getString(cursor
                        .getColumnIndex(KEY_CARD_SOUND));
                cards.add(card);
            }
        }
        return cards;
    }

    // convert cursor object to list for Deck
    private List<Deck> cursorToListDeck(Cursor cursor) {
        // Returns an empty list when there are no decks; like the card converter, it expects a
        // fresh cursor with every column in deckColumns.
        List<Deck> lists = new ArrayList<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Deck this_deck = new Deck();
                this_deck.id = cursor.getInt(cursor
                        .getColumnIndex(KEY_ID));
                this_deck.title = cursor.getString(cursor
                        .getColumnIndex(KEY_DK_TITLE));
                this_deck.color = cursor.getInt(cursor
                        .getColumnIndex(KEY_DK_COLOR));
                this_deck.lastSee = cursor.getString(cursor
                        .getColumnIndex(KEY_DK_LAST_SEEN));
                this_deck.lastclick = cursor.getString(cursor
                        .getColumnIndex(KEY_DK_last_click));
                // The count loads the deck's whole card list just to take its size. The id becomes
                // text for the LIKE filter, so deck 7 gives deck_id LIKE '7', which matches 7 but
                // not 17.
                this_deck.CardCnd = getAllDecksCards(this_deck.id + "", DBAdapter.KEY_CARD_DK_ID, null).size();
                lists.add(this_deck);
            }
        }
        return lists;
    }

    // ---getting all card that arn't talighi (level above -2)---
    public List<Card> getAllCardsWithoutTalighs() {
        // Starts as an empty list, so any exception below, including one while converting rows,
        // yields an empty result.
        List<Card> cards = new ArrayList<>();
        try {
            // Level > -2 keeps every card except those at level -2 or lower.
            Cursor cursor = db.query(DATABASE_CARD_TABLE, cardColumns,
                    "Level > -2", null, null, null, null);
            cards = cursorToListCard(cursor);
            cursor.close();
        } catch (Exception ignored) {
        }
        return cards;
    }

    // get cards matching a column value with level 0 or above
    public List<Card> findOldCards(String name,
                                   String sotun, @Nullable String order) throws SQLException {
        // name is wrapped in single quotes and sotun is pasted as a column name. For example,
        // ("12", KEY_CARD_DK_ID, null) selects deck 12's cards at level 0 or higher, and a null
        // order leaves them unsorted.
        Cursor cursor = db.query(true, DATABASE_CARD_TABLE, cardColumns,
                sotun + " LIKE '" + name + "' AND Level >= 0 ",
                null, null, null, order, null);
        List<Card> cards = cursorToListCard(cursor);
        cursor.close();
        return cards;
    }

    // get cards of a column value at a specific level
    public List<Card> findCardsSpcfLvl(String name, String sotun, String order, int lvl) throws SQLException {
        // Same filter as findOldCards but with an exact level; order goes to ORDER BY as is, for
        // example ID DESC.
        Cursor cursor = db.query(true, DATABASE_CARD_TABLE, cardColumns,
                sotun + " LIKE '" + name + "' AND Level = " + lvl,
                null, null, null, order, null);
        List<Card> cards = cursorToListCard(cursor);
        cursor.close();
        return cards;
    }

    // get all cards matching a column value (e.g. all cards of a deck)
    public List<Card> getAllDecksCards(String name, String sotun, String order) throws SQLException {
        // There is no level filter, so cards at every level, negative ones included, are returned;
        // cursorToListDeck relies on this for its card count.
        Cursor cursor = db.query(true, DATABASE_CARD_TABLE, cardColumns,
                sotun + " LIKE '" + name + "' ",
                null, null, null, order, null);
        List<Card> cards = cursorToListCard(cursor);
        cursor.close();
        return cards;
    }

    // count talighi cards (level -2) of a deck, -1 on error
    public int getAllTalighDkCards(int dkID) {
        // Stays -1 when the query throws, so a caller can tell a failure from a count of zero.
        int tedadCard = -1;
        try {
            Cursor cursor = db.query(DATABASE_CARD_TABLE, cardColumns,
                    "Level == -2 " + " AND " + KEY_CARD_DK_ID + " == " + dkID,
                    null, null, null, null);
            // The count is the cursor's row count, and that query fetches all card columns for the
            // matching rows.
            tedadCard = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tedadCard;
    }

    // get specific card by id
    public Card findCards(long l) throws SQLException {
        // ID is unique, so the list has at most one card; null means no card has that ID.
        Cursor cursor = db.query(true, DATABASE_CARD_TABLE, cardColumns,
                KEY_ID + " = " + l, null, null, null, null, null);
        List<Card> cards = cursorToListCard(cursor);
        cursor.close();
        return cards.size() > 0 ? cards.get(0) : null;
    }

    // get all favorit cards for specific deck or all cards
    public List<Card> findFavs(String name,
                               String sotun) throws SQLException {
        // fav == 1 keeps favourites only. name and sotun work as in findOldCards, so % as name
        // matches the cards of every deck.
        Cursor c = db.query(true, DATABASE_CARD_TABLE, cardColumns,
                sotun + " LIKE '" + name + "' AND " + KEY_CARD_FAV + " ==1",
                null, null, null, null, null);

        List<Card> nams = cursorToListCard(c);
        c.close();
        return nams;
    }

    // search front and back text of a deck's cards
    public List<Card> searchCards(int dkID, String srchTxt) throws SQLException {
        // The search text is wrapped in %, so it matches anywhere in the text; cat becomes %cat%
        // and matches concatenate. Any % or _ in srchTxt also acts as a wildcard, since nothing
        // escapes it.
        String pattern = "%" + srchTxt + "%";
        // Values are bound through ? arguments, so quotes in the search text need no escaping
        // here.
        Cursor c = db.query(true, DATABASE_CARD_TABLE, cardColumns,
                KEY_CARD_DK_ID + " = ? AND (" + KEY_CARD_FRONT_TEXT + " LIKE ?"

                        + " OR "

                        + KEY_CARD_BACK_TEXT + " LIKE ?)",
                new String[]{dkID + "", pattern, pattern}, null, null, null, null);

        List<Card> nams = cursorToListCard(c);
        c.close();
        return nams;

    }

    // search just in a deck's fav cards
    public List<Card> searchFavCards(int dkID, String srchTxt) throws SQLException {
        // Same as searchCards with an extra fav == 1 filter; the two LIKE tests are in
        // parentheses, so the deck and fav conditions apply to both.
        String pattern = "%" + srchTxt + "%";
        Cursor c = db.query(true, DATABASE_CARD_TABLE, cardColumns,
                KEY_CARD_DK_ID + " = ? AND " + KEY_CARD_FAV
                        + " ==1 AND "
                        +

                        "(" +

                        KEY_CARD_FRONT_TEXT + " LIKE ?"

                        + " OR "

                        + KEY_CARD_BACK_TEXT + " LIKE ?"
                        + ")", new String[]{dkID + "", pattern, pattern}, null, null, null, null);

        List<Card> nams = cursorToListCard(c);
        c.close();
        return nams;
    }

    // method delete one Deck
    public void deleteDeck(int Dkid) {
        // delete Deck from deck table
        db.delete(DATABASE_DECK_TABLE, KEY_ID + " == " + "'" + Dkid + "'", null);
        // delete cards from card table
        db.delete(DATABASE_CARD_TABLE, KEY_CARD_DK_ID + " == " + "'" + Dkid + "'", null);

        // getRootFolderForSound creates the deck folder if it is missing, just before it is
        // deleted; FileManagement must be initialised first, or this throws NullPointerException.
        File file = FileManagement.getInstance().getRootFolderForSound(Dkid);
        FileUtils.deleteDir(file);
    }

    // delete one card
    public void deleteCard(int id, int dkID) {
        // Only the card row is removed; the deck folder stays.
        db.delete(DATABASE_CARD_TABLE, KEY_ID + " == " + "'" + id + "'", null);
        // getSoundFile returns null when the deck folder cannot be made a directory, hence the
        // null check before deleting.
        File file = FileManagement.getInstance().getSoundFile(dkID,id);
        if (file!=null  && file.exists()){
            file.delete();
        }
    }

    // update deck last see field
    public boolean updateDeckLastSee(String lastSee, int dkID) {
        // Returns true when at least one row changed, and false when no deck has that ID.
        ContentValues args = new ContentValues();
        args.put(KEY_DK_LAST_SEEN, lastSee);
        return db.update(DATABASE_DECK_TABLE, args, KEY_ID + "=" + dkID, null) > 0;
    }
    // update deck last click field
    public boolean updateDeckLastClick(String lastClick, int dkID) {
        ContentValues args = new ContentValues();
        args.put(KEY_DK_last_click, lastClick);
        return db.update(DATABASE_DECK_TABLE, args, KEY_ID + "=" + dkID, null) > 0;
    }
    // update all fields of deck Table
    public boolean updateFullDeck(Deck thisItm) {
        // Overwrites all four editable columns at once, so any field left unset on thisItm
        // replaces the stored value.
        ContentValues args = new ContentValues();
        args.put(KEY_DK_LAST_SEEN, thisItm.lastSee);
        args.put(KEY_DK_COLOR, thisItm.color);
        args.put(KEY_DK_last_click, thisItm.lastclick);
        args.put(KEY_DK_TITLE, thisItm.title);
        return db.update(DATABASE_DECK_TABLE, args, KEY_ID + "=" + thisItm.id, null) > 0;
    }

    // ---change the level of certain amount of card to another level---
    public int updateCardsLvl(int dkID,
                              int perLvl, int newLvl, int tedadCard, String mode)
            throws SQLException {
        // Counts first with the same WHERE, ORDER BY and LIMIT, because execSQL reports nothing
        // about changed rows; mode is pasted after ORDER BY, for example ID DESC.
        String slctQuery = "SELECT id FROM " + DATABASE_CARD_TABLE + " WHERE " + KEY_CARD_LEVEL + "=" + perLvl
                + " AND " + DATABASE_CARD_TABLE + "." + KEY_CARD_DK_ID + " = "
                + dkID + " ORDER BY " + mode + " LIMIT " + tedadCard;
        Cursor crsr = db.rawQuery(slctQuery, null);
        // Example: perLvl 0, tedadCard 5 and three level-0 cards in the deck give 3, and the
        // UPDATE below moves those same three.
        int updateCardsNumber = crsr.getCount();
        crsr.close();

        // ORDER BY and LIMIT sit inside the IN subquery, so only the chosen IDs get the new level.
        String UpdateQuery = "UPDATE " + DATABASE_CARD_TABLE + " SET "
                + KEY_CARD_LEVEL + "=" + newLvl + " WHERE id IN (SELECT id FROM "
                + DATABASE_CARD_TABLE + " WHERE " + KEY_CARD_LEVEL + "=" + perLvl
                + " AND " + DATABASE_CARD_TABLE + "." + KEY_CARD_DK_ID + " = "
                + dkID + " ORDER BY " + mode + " LIMIT " + tedadCard + ")";
        db.execSQL(UpdateQuery);
        return updateCardsNumber;
    }

    // update all fields of card Table
    public boolean updateCard(Card card) {
        // Writes every column except ID, deck_id included; returns true when a row with card.ID
        // was found and updated.
        ContentValues args = new ContentValues();
        args.put(KEY_CARD_SOUND, card.sound);
        args.put(KEY_CARD_DK_ID, card.deckID);
        args.put(KEY_CARD_BACK_TEXT, card.backText);
        args.put(KEY_CARD_FRONT_TEXT, card.frontText);
        args.put(KEY_CARD_FAV, card.fav);
        args.put(KEY_CARD_LEVEL, card.level);
        args.put(KEY_CARD_EF, card.EF);
        args.put(KEY_CARD_TIME, card.time);
        args.put(KEY_CARD_LAST_SEEN, card.nextStudy);
        return db.update(DATABASE_CARD_TABLE, args, KEY_ID + "=" + card.ID, null) > 0;
    }


}
