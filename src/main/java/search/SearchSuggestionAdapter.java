package search;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

/**
 * Gives the SearchView of a menu item cursor suggestions: the typed text is passed to
 * querySuggestions (off the main thread), each row is inflated from the row layout and filled by
 * bindSuggestion, and a tapped row's _id goes to onSuggestionSelected.
 */
public abstract class SearchSuggestionAdapter extends CursorAdapter implements SearchView.OnSuggestionListener {

    private final int rowLayoutRes;

    /**
     * @param menuItemId   the menu item whose action view is a SearchView
     * @param rowLayoutRes the layout of one suggestion row
     */
    public SearchSuggestionAdapter(Menu menu, int menuItemId, int rowLayoutRes) {
        this((SearchView) menu.findItem(menuItemId).getActionView(), rowLayoutRes);
    }

    private SearchSuggestionAdapter(SearchView searchView, int rowLayoutRes) {
        super(searchView.getContext(), null, 0);
        this.rowLayoutRes = rowLayoutRes;
        searchView.setSuggestionsAdapter(this);
        searchView.setOnSuggestionListener(this);
    }

    protected abstract void onSuggestionSelected(long id);

    /**
     * @return the suggestions for the typed text, with an _id column
     */
    protected abstract Cursor querySuggestions(String constraint);

    protected abstract void bindSuggestion(Cursor cursor, View view);

    /**
     * No text (the filter passes null when the field is restored or cleared) gives no suggestions.
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        return constraint != null ? querySuggestions(constraint.toString()) : null;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(rowLayoutRes, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindSuggestion(cursor, view);
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        onSuggestionSelected(getItemId(position));
        return true;
    }
}
