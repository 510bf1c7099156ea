/*
 * A search box that stays hidden until opened, then shows a single-line field with the soft
 * keyboard and reports typing and submission to an optional listener. init builds the field and
 * leaves the view hidden and closed. openSearch and closeSearch change mOpen and visibility
 * together, and each returns at once when the view is already in the target state. Both submitting
 * and closing hide the keyboard through hideKeyboard.
 */
package br.com.peldera.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A search box that stays hidden until openSearch(); every change of its text and its IME
 * action are reported to an OnQueryTextListener.
 */
public class MaterialSearchView extends FrameLayout {

    /**
     * Receives the query while it is typed and when it is submitted.
     */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private EditText mSearchText;
    private OnQueryTextListener mOnQueryTextListener;
    /**
     * Tracks whether the search is open, separately from visibility. openSearch and closeSearch
     * both check it, so a second call in a row does nothing.
     */
    private boolean mOpen;

    public MaterialSearchView(Context context) {
        super(context);
        init(context);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaterialSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.WHITE);
        mSearchText = new EditText(context);
        mSearchText.setSingleLine(true);
        mSearchText.setInputType(InputType.TYPE_CLASS_TEXT);
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchText.setHint("جستجو...");
        mSearchText.setTextColor(Color.BLACK);
        mSearchText.setHintTextColor(Color.GRAY);
        addView(mSearchText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mOnQueryTextListener != null) {
                    // Runs on every edit, including the clearing done by closeSearch, so the
                    // listener receives an empty string on close. The listener's boolean result is
                    // not used.
                    mOnQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mOnQueryTextListener != null) {
                    mOnQueryTextListener.onQueryTextSubmit(v.getText().toString());
                }
                // Runs for any actionId, not only the search action, and whether or not a listener
                // is set.
                hideKeyboard();
                // Returning true marks the editor action as handled here.
                return true;
            }
        });

        // Starting closed lets the first openSearch pass its guard.
        mOpen = false;
        setVisibility(GONE);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryTextListener = listener;
    }

    public boolean isOpen() {
        return mOpen;
    }

    /**
     * Shows the view and puts the keyboard on its input.
     */
    public void openSearch() {
        if (mOpen) return;
        mOpen = true;
        setVisibility(VISIBLE);
        // Focus is requested first so that the keyboard opens on this field; a null
        // InputMethodManager just skips showing it.
        mSearchText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mSearchText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Clears the query, which the listener hears as a change, and hides the view.
     */
    public void closeSearch() {
        if (!mOpen) return;
        // Cleared while mOpen is still true, so the change callback fires before the view is
        // hidden.
        mSearchText.setText("");
        hideKeyboard();
        mSearchText.clearFocus();
        setVisibility(GONE);
        mOpen = false;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
        }
    }
}
