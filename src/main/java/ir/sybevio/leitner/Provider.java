/*
 * Exposes the card database to other apps through a content provider. A caller lists decks with a
 * query on decks/list and adds a card with an insert on new. It then opens card/<id> to write that
 * card's sound file into its deck's folder. The UriMatcher routes each call, and insert returns
 * the card/<id> Uri that openFile accepts, so the two are used in that order. Delete, update and
 * getType return 0 or null.
 */
package ir.sybevio.leitner;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.security.SecurityClasses;

import java.io.File;
import java.io.FileNotFoundException;

public class Provider extends ContentProvider {

    public static final String PROVIDER_NAME = "ir.sybevio.leitner";

    public static final String PATH_CARD = "card";
    /**
     * URL ends with a slash, so CARD_URI is URL plus card, the base that getUriForId extends with
     * a row id.
     */
    public static final String URL = "content://" + PROVIDER_NAME + "/";
    public static final Uri CONTENT_URI = Uri.parse(URL);
    public static final Uri CARD_URI = Uri.parse(URL + PATH_CARD);
    public static final String PATH_CARD_INSERT = "new";
    public static final String PATH_DECKS_QUERY = "decks/list";
    /**
     * These codes are only compared with match results, so each must be distinct for the routes
     * not to overlap.
     */
    public static final int DIC_NEW = 100;
    public static final int DIC_GET = 200;
    public static final int DIC_QUERY_DECK = 300;
    private static final String COLUMN_WORD = "word";
    private static final String INSERT_INPUT_KEYCODE = "keycode";
    private static final String INSERT_INPUT_DECK_ID = "deckid";
    private static final String INSERT_INPUT_FRONT = "front";
    private static final String INSERT_INPUT_BACK = "back";
    private static final UriMatcher uriMatcher;
    static {
        // With NO_MATCH as the root code, an unregistered Uri matches nothing, and each method
        // falls to its null, 0 or super branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, PATH_CARD_INSERT, DIC_NEW);
        // The * matches one path segment of any text, so openFile still has to parse that segment
        // as a number.
        uriMatcher.addURI(PROVIDER_NAME, PATH_CARD + "/*", DIC_GET);
        uriMatcher.addURI(PROVIDER_NAME, PATH_DECKS_QUERY, DIC_QUERY_DECK);
    }

    /**
     * Both are set in onCreate. query uses the shared helper, while insert and openFile open their
     * own DBAdapter on each call.
     */
    private Context mContext;
    private DBAdapter.DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        mContext = getContext();
        dbHelper = new DBAdapter.DatabaseHelper(mContext);
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only decks/list is answered. The projection, selection, arguments and sort order are
        // ignored, and the cursor holds ID and title for every row of tb_deck.
        if (uriMatcher.match(uri) == DIC_QUERY_DECK) {
            Log.v(getClass().getSimpleName(), "queried for list of decks");
            // One helper serves every query, so each query reuses its open connection.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            return db.query("tb_deck", new String[]{"ID", "title"}, null, null, null, null, null);
        }
        // Any other Uri yields null rather than an error.
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) == DIC_NEW) {
            Uri _uri = null;

            // keycode is read as raw bytes. The card is written only when
            // SecurityClasses.checkInput accepts them; otherwise _uri stays null and the caller
            // gets null.
            byte[] keycode = values.getAsByteArray(INSERT_INPUT_KEYCODE);
            if (SecurityClasses.checkInput(keycode)) {
                // Card.newCard supplies the starting state, and only the front, back and deck come
                // from the caller's values.
                Card ncard = Card.newCard();
                ncard.frontText = values.getAsString(INSERT_INPUT_FRONT);
                ncard.backText = values.getAsString(INSERT_INPUT_BACK);
                ncard.deckID = values.getAsInteger(INSERT_INPUT_DECK_ID);
                // A fresh adapter is opened and closed around the single insert, so no connection
                // stays open between calls.
                DBAdapter db = new DBAdapter(this.mContext);
                db.open();
                long id = db.insertCard(ncard);
                db.close();
                // Turns the new row id into card/<id> and notifies observers, or throws
                // SQLException when the id is not positive.
                _uri = getUriForId(id, CARD_URI);
            }
            return _uri;
        }
        return null;
    }



    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns the Uri referencing a newly added row.
     * @param rowID the row ID of the newly added row
     * @param uri the Uri to which the appropriate row ID is appended
     *
     * @return the Uri referencing the newly added row
     */
    private Uri getUriForId (long rowID, Uri uri) {
        // Only positive row ids count as success. For id 42 the result is CARD_URI with /42
        // appended, and observers of that exact Uri are told of the change; zero or below throws
        // instead.
        if (rowID > 0) {
            Uri _uri = ContentUris.withAppendedId(uri, rowID);
            mContext.getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        throw new SQLException("Problem while inserting into uri: " + uri);
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // Only card/<segment> is handled here. Any other Uri, or a parsed id of zero or below,
        // falls through to super.openFile.
        if (uriMatcher.match(uri) == DIC_GET) {
            int cardID;
            try {
                // A segment such as abc, or a number outside int range, throws
                // NumberFormatException, which is reported as a missing file.
                cardID = Integer.valueOf(uri.getLastPathSegment());
            } catch (NumberFormatException e) {
                throw new FileNotFoundException("ID is wrong at " + uri);
            }
            if (cardID > 0) {
                ir.sybevio.leitner.DBAdapter db = new ir.sybevio.leitner.DBAdapter(mContext);
                db.open();
                // A null result means no card has this id, and that becomes FileNotFoundException.
                Card card = db.findCards(cardID);
                db.close();
                if (card == null)
                    throw new FileNotFoundException("ID not found " + uri);
                // The sound lives in the deck's sound folder and is named by the bare card id:
                // card 42 in deck 3 is a file named 42 inside deck 3's folder.
                File file = FileManagement.getInstance().getRootFolderForSound(card.deckID);
                if (file.isDirectory()) {
                    Log.d(getClass().getSimpleName(), "write to " + file.getAbsolutePath());
                    // The requested mode is not consulted. The descriptor is opened write-only,
                    // creating the file if absent and truncating it, so each write replaces the
                    // card's previous sound.
                    return ParcelFileDescriptor.open(new File(file, String.valueOf(cardID)), ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
                } else
                    throw new FileNotFoundException("Can't create deck folder " + card.deckID);
            }
        }
        // The base ContentProvider implementation rejects the request with FileNotFoundException.
        return super.openFile(uri, mode);

    }

}
