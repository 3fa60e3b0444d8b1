// Stand-in for the PersistentSearchView library (org.cryse.widget.persistentsearch), written from the app's calls.
package org.cryse.widget.persistentsearch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;

/**
 * A search bar built in code: a home button, the text field (id android.R.id.edit, also
 * {@link #getSearchEditText()}) and a clear button, with the builder's suggestions listed under it
 * while editing (each row a TextView with id android.R.id.text1). A tap on a suggestion puts its
 * value in the field and searches it; the IME search
 * action searches the field's text when it is not empty.
 * <p>
 * Laid out hidden (android:visibility gone/invisible), the view appears on openSearch() and hides
 * again on closeSearch(); laid out visible, it stays in place and a tap on the field starts editing.
 */
public class PersistentSearchView extends LinearLayout {
    private static final int MAX_SUGGESTIONS = 10;

    public interface SearchListener {
        void onSearchEditOpened();

        void onSearchEditClosed();

        /** Back while editing; return true when handled, otherwise editing is cancelled. */
        boolean onSearchEditBackPressed();

        void onSearchExit();

        void onSearchTermChanged(String term);

        void onSearch(String searchTerm);

        void onSearchCleared();
    }

    private final int initialVisibility;
    private TextView homeButton;
    private SearchEditText editText;
    private TextView clearButton;
    private LinearLayout suggestionsView;

    private SearchListener searchListener;
    private SearchSuggestionsBuilder suggestionBuilder;
    private boolean searching;
    private boolean editing;
    private boolean quiet;
    private float startX = -1;

    public PersistentSearchView(Context context) {
        this(context, null);
    }

    public PersistentSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersistentSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialVisibility = getVisibility();
        build();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private GradientDrawable card() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(2));
        return background;
    }

    private void build() {
        setOrientation(VERTICAL);
        setPadding(dp(8), dp(6), dp(8), dp(6));

        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackground(card());
        ViewCompat.setElevation(bar, dp(3));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        homeButton = button("\u2190", "Back");
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editing) {
                    backWhileEditing();
                } else if (initialVisibility != VISIBLE) {
                    closeSearch();
                }
            }
        });
        bar.addView(homeButton, new LayoutParams(dp(48), LayoutParams.MATCH_PARENT));

        editText = new SearchEditText(getContext());
        editText.setId(android.R.id.edit);
        editText.setBackground(null);
        editText.setHint("Search");
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setPadding(dp(8), 0, dp(8), 0);
        bar.addView(editText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        clearButton = button("\u2715", "Clear");
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                if (searchListener != null) {
                    searchListener.onSearchCleared();
                }
                if (!editing) {
                    startEditing();
                }
            }
        });
        bar.addView(clearButton, new LayoutParams(dp(48), LayoutParams.MATCH_PARENT));

        suggestionsView = new LinearLayout(getContext());
        suggestionsView.setOrientation(VERTICAL);
        suggestionsView.setBackground(card());
        ViewCompat.setElevation(suggestionsView, dp(3));
        suggestionsView.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(1);
        addView(suggestionsView, lp);

        // A tap on the field starts editing (a touch's first tap only focuses, so both are heard).
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && !editing) {
                    startEditing();
                }
                return false;
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editing) {
                    startEditing();
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (quiet) {
                    return;
                }
                if (!editing) {
                    startEditing();
                } else {
                    showSuggestions();
                }
                if (searchListener != null) {
                    searchListener.onSearchTermChanged(s.toString());
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    String text = editText.getText().toString();
                    // Once searched, editing is over: the same key's second report searches nothing.
                    if (editing && !TextUtils.isEmpty(text)) {
                        search(text);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private TextView button(String symbol, String description) {
        TextView button = new TextView(getContext());
        button.setText(symbol);
        button.setContentDescription(description);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setTextColor(Color.rgb(0x75, 0x75, 0x75));
        button.setClickable(true);
        return button;
    }

    /** The text field, for hosts that type into it. */
    public EditText getSearchEditText() {
        return editText;
    }

    /** The list of suggestion rows (TextViews) shown while editing. */
    public LinearLayout getSuggestionsView() {
        return suggestionsView;
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public void setSuggestionBuilder(SearchSuggestionsBuilder builder) {
        suggestionBuilder = builder;
        if (editing) {
            showSuggestions();
        }
    }

    public void setHomeButtonVisibility(int visibility) {
        homeButton.setVisibility(visibility);
    }

    /** Remembers where the search was started from, so the bar opens out from that point. */
    public void setStartPositionFromMenuItem(View menuItemView) {
        if (menuItemView == null) {
            startX = -1;
            return;
        }
        int[] location = new int[2];
        menuItemView.getLocationOnScreen(location);
        startX = location[0] + menuItemView.getWidth() / 2f;
    }

    public boolean isSearching() {
        return searching;
    }

    public boolean isEditing() {
        return editing;
    }

    public void openSearch() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (startX >= 0 && getWidth() > 0) {
                int[] location = new int[2];
                getLocationOnScreen(location);
                setPivotX(startX - location[0]);
                setPivotY(getHeight() / 2f);
                setScaleX(0.1f);
                setAlpha(0f);
                animate().scaleX(1f).alpha(1f).setDuration(250).setListener(null).start();
            }
        }
        startEditing();
    }

    public void closeSearch() {
        cancelEditing();
        if (!searching) {
            return;
        }
        searching = false;
        setTextQuietly("");
        if (initialVisibility != VISIBLE) {
            animate().cancel();
            setScaleX(1f);
            setAlpha(1f);
            setVisibility(initialVisibility);
        }
        if (searchListener != null) {
            searchListener.onSearchExit();
        }
    }

    public void cancelEditing() {
        if (!editing) {
            return;
        }
        editing = false;
        suggestionsView.setVisibility(GONE);
        quiet = true;
        editText.clearFocus();
        quiet = false;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (searchListener != null) {
            searchListener.onSearchEditClosed();
        }
    }

    private void startEditing() {
        if (editing) {
            return;
        }
        searching = true;
        editing = true;
        quiet = true;
        editText.requestFocus();
        editText.setSelection(editText.length());
        quiet = false;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        showSuggestions();
        if (searchListener != null) {
            searchListener.onSearchEditOpened();
        }
    }

    private void backWhileEditing() {
        boolean handled = searchListener != null && searchListener.onSearchEditBackPressed();
        if (!handled) {
            cancelEditing();
        }
    }

    private void search(String term) {
        setTextQuietly(term);
        searching = true;
        if (searchListener != null) {
            searchListener.onSearch(term);
        }
        cancelEditing();
    }

    private void setTextQuietly(String text) {
        quiet = true;
        editText.setText(text);
        editText.setSelection(editText.length());
        quiet = false;
    }

    private void showSuggestions() {
        suggestionsView.removeAllViews();
        Collection<SearchItem> items = null;
        if (suggestionBuilder != null) {
            String query = editText.getText().toString();
            items = query.isEmpty()
                    ? suggestionBuilder.buildEmptySearchSuggestion(MAX_SUGGESTIONS)
                    : suggestionBuilder.buildSearchSuggestion(MAX_SUGGESTIONS, query);
        }
        if (items != null) {
            for (final SearchItem item : items) {
                if (suggestionsView.getChildCount() == MAX_SUGGESTIONS) {
                    break;
                }
                TextView row = new TextView(getContext());
                row.setId(android.R.id.text1);
                row.setText(item.getTitle());
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                row.setTextColor(Color.rgb(0x42, 0x42, 0x42));
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinHeight(dp(44));
                row.setPadding(dp(56), 0, dp(16), 0);
                row.setClickable(true);
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        search(item.getValue());
                    }
                });
                suggestionsView.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        suggestionsView.setVisibility(editing && suggestionsView.getChildCount() > 0 ? VISIBLE : GONE);
    }

    /** The field: back while editing goes to the listener before the IME closes. */
    private class SearchEditText extends EditText {
        SearchEditText(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && editing) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    backWhileEditing();
                }
                return true;
            }
            return super.onKeyPreIme(keyCode, event);
        }
    }
}
