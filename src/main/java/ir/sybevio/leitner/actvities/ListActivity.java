/*
 * Lists the cards of one deck, taking the deck id from the SUBJECT_ID extra and showing only
 * favourites when ONLY_FAV is true. Data is read once in onCreate. When cards exist, an adapter is
 * attached and the search view is wired so each keystroke reruns a database search and swaps in a
 * new adapter. Otherwise a no-card view is shown and search is never set up. A null searchView
 * marks that empty case for onBackPressed and SrchClck.
 */
package ir.sybevio.leitner.actvities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import br.com.peldera.materialsearchview.MaterialSearchView;

import info.semsamot.actionbarrtlizer.ActionBarRtlizer;
import info.semsamot.actionbarrtlizer.RtlizeEverything;

import ir.sybevio.leitner.DBAdapter;
import ir.sybevio.leitner.R;
import ir.sybevio.leitner.extra.Setting;
import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.obj_adapter.CardsListRecyleAdapter;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ListActivity extends AppCompatActivity {
    DBAdapter db;
    /**
     * -1 when the intent carries no SUBJECT_ID.
     */
    int dkID;
    RecyclerView rc;
    MaterialSearchView searchView;
    /**
     * Stays false unless the intent carries ONLY_FAV set to true.
     */
    boolean onlyFav;
    private List<Card> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTheme(Setting.getInstance().getTheme());
        setContentView(R.layout.activity_list);
        getSupportActionBar().hide();
        db = new DBAdapter(ListActivity.this);
        dkID = getIntent().getIntExtra("SUBJECT_ID", -1);
        rc = findViewById(R.id.rc);
        rc.setLayoutManager(new LinearLayoutManager(this));
        db.open();
        if (getIntent().hasExtra("ONLY_FAV")) {
            onlyFav = getIntent().getBooleanExtra("ONLY_FAV", false);
        }
        // The deck id is passed as a string, with deck_id naming the column to filter on.
        if (onlyFav)
            mData = db.findFavs(dkID + "", "deck_id");
        else
            mData = db.getAllDecksCards(dkID + "", "deck_id", null);
        db.close();
        // Search is wired only when there are cards, so searchView stays null for an empty deck.
        if (mData.size() > 0) {
            CardsListRecyleAdapter cardsListRecyleAdapter = new CardsListRecyleAdapter(this, mData);
            rc.setAdapter(cardsListRecyleAdapter);
            initSrch();
        } else {
            findViewById(R.id.nocard).setVisibility(View.VISIBLE);
        }
    }

    private void initSrch() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        searchView = toolbar.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change opens the database, runs the favourite or full search for the
                // same deck, closes it again, and builds a new adapter instead of updating the old
                // one.
                db.open();
                if (onlyFav)
                    mData = db.searchFavCards(dkID, newText);
                else
                    mData = db.searchCards(dkID, newText);
                db.close();
                CardsListRecyleAdapter cardsListRecyleAdapter = new CardsListRecyleAdapter(ListActivity.this, mData);
                rc.setAdapter(cardsListRecyleAdapter);
                // Returning false leaves the search view's default handling in place.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A press while search is open only closes it, and a second press leaves the screen.
        if (searchView != null && searchView.isOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final ActionBarRtlizer actionBarRtlizer = new ActionBarRtlizer(this);
        final ViewGroup actionBarView = actionBarRtlizer.getActionBarView();
        final ViewGroup homeView = (ViewGroup) actionBarRtlizer.getHomeView();
        actionBarRtlizer.flipActionBarUpIconIfAvailable(homeView);
        RtlizeEverything.rtlize(actionBarView);
        RtlizeEverything.rtlize(homeView);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * View click handler that opens the search view. It does nothing for an empty deck, where
     * search was never set up.
     */
    public void SrchClck(View view) {
        if (searchView != null)
            searchView.openSearch();
    }
}
