/*
 * Lets the user pick a drill in two steps: a category spinner, then a drill spinner limited to
 * that category. Loader 0 reads all categories into the first spinner. Choosing a category
 * rebuilds loader 1 with a URI scoped to that category and enables the drill spinner. The chosen
 * drill's id and name are updated both from the drill spinner's selection and from the first row
 * of each newly loaded drill cursor. The positive button passes them to the listener. The service
 * helper's loadDrills is started alongside the category loader.
 */
package com.zaldelin.pure_sweat_new.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.zaldelin.pure_sweat_new.R;
import com.zaldelin.pure_sweat_new.providers.DrillProviderContract;
import com.zaldelin.pure_sweat_new.services.PuresweatServiceHelper;

public class DrillSelectorDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private Spinner mCategorySpinner;
    private Spinner mDrillSpinner;
    private CursorAdapter mCategoryAdapter;
    private CursorAdapter mDrillAdapter;
    private PuresweatServiceHelper mPuresweatServiceHelper;
    private DrillAddedListener mDrillAddedListener;
    private String mSelectedCategory;
    private String mSelectedDrillId;
    private String mSelectedDrillName;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_drill, null);
        mPuresweatServiceHelper = PuresweatServiceHelper.getInstance(getActivity());

        //setup category spinner and adapter
        mCategorySpinner = (Spinner) v.findViewById(R.id.drill_category_spinner);
        // Categories are displayed by their "_id" column, and that same value becomes
        // mSelectedCategory and scopes the drill query.
        String[] from = {"_id"};
        int[] to = {android.R.id.text1};
        // Starts with no cursor; onLoadFinished swaps in the loader's result.
        mCategoryAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null, from, to, 0);
        mCategorySpinner.setAdapter(mCategoryAdapter);
        mCategorySpinner.setPrompt("Choose Category");
        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Moves the adapter's cursor to the chosen row to read its id, because the spinner
                // supplies only a position.
                Cursor cursor = mCategoryAdapter.getCursor();
                cursor.moveToPosition(position);
                mSelectedCategory = cursor.getString(cursor.getColumnIndex("_id"));
                mDrillSpinner.setEnabled(true);
                // initLoader alone would reuse an existing loader 1 built for the old category;
                // destroying it first makes onCreateLoader build a new URI from mSelectedCategory.
                getLoaderManager().destroyLoader(1);
                getLoaderManager().initLoader(1, null, DrillSelectorDialogFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //setup drill spinner and adapter
        mDrillSpinner = (Spinner) v.findViewById(R.id.drill_spinner);
        String[] dfrom = {"name"};
        int[] dto = {android.R.id.text1};
        mDrillAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null, dfrom, dto, 0);

        mDrillSpinner.setAdapter(mDrillAdapter);
        // Kept disabled until a category is chosen, since no drill query exists before then.
        mDrillSpinner.setEnabled(false);
        mDrillSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = mDrillAdapter.getCursor();
                cursor.moveToPosition(position);
                // Both columns are read here, which is why loader 1 asks for "_id" and "name" in
                // its projection.
                mSelectedDrillId = cursor.getString(cursor.getColumnIndex("_id"));
                mSelectedDrillName = cursor.getString(cursor.getColumnIndex("name"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        builder.setView(v)
                .setPositiveButton(R.string.add_to_workout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if(mDrillAddedListener != null) {
                            // Both values are null if no drill row has been loaded or selected
                            // yet.
                            mDrillAddedListener.onDrillAdded(mSelectedDrillId, mSelectedDrillName);
                        }
                    }
                });

        // Only the category loader starts here; the drill loader waits for a category selection.
        getLoaderManager().initLoader(0, null, this);
        mPuresweatServiceHelper.loadDrills();
        return builder.create();
    }

    public void setDrillAddedListener(DrillAddedListener drillAddedListener) {
        mDrillAddedListener = drillAddedListener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader;
        // Loader ids route the query: 0 reads every category with all columns, and any other id
        // reads drills for mSelectedCategory.
        if(id == 0) {
            cursorLoader = new CursorLoader(getActivity(), DrillProviderContract.CATEGORIES_CONTENT_URI, null, null, null, null);
        } else {
            String[] projection = {"_id", "name"};
            cursorLoader = new CursorLoader(getActivity(), DrillProviderContract.buildCategoryScopedUri(mSelectedCategory), projection, null, null, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(loader.getId() == 0) {
            mCategoryAdapter.swapCursor(data);
        } else {
            mDrillAdapter.swapCursor(data);
            // Takes the first row as the default choice so "add" has a drill before the user
            // touches the spinner; an empty cursor keeps the previous values.
            if (data.moveToFirst()) {
                mSelectedDrillId = data.getString(data.getColumnIndex("_id"));
                mSelectedDrillName = data.getString(data.getColumnIndex("name"));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the adapter's hold on a cursor that the loader is about to close.
        if(loader.getId() == 0) {
            mCategoryAdapter.swapCursor(null);
        } else {
            mDrillAdapter.swapCursor(null);
        }
    }

    public interface DrillAddedListener {
        public void onDrillAdded(String drillId, String drillName);
    }
}
