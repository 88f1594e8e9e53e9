/*
 * Shows a dialog for renaming one shopping item. The title, divider and OK text are tinted with
 * the target ShoppingListFragment's colour. The item id and current name come from the fragment
 * arguments. OK sends a non-blank name to the target's editName, and both buttons set the target's
 * editIsOpen flag to false before closing. OK closes through the fragment's dismiss, while Cancel
 * dismisses the AlertDialog itself.
 */
package com.torverex.shoppinglist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;

import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.edittext.EditText;
import com.neopixl.pixlui.components.textview.TextView;

public class EditItemDialogFragment extends DialogFragment {

    private static final String EDIT_TEXT_NAME_STRING = "name";
    private TextView dialogTitle;
    private View dividerView;
    private Button okButton;
    private EditText editTextName;
    long itemId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.edit_item,
                null);
        editTextName = (EditText) v.findViewById(R.id.edit_name);
        dialogTitle = (TextView) v.findViewById(R.id.dialog_title);
        dividerView =  v.findViewById(R.id.divider_view);
        okButton = (Button) v.findViewById(R.id.ok_button);
        itemId = getArguments().getLong(ShoppingItemListAdapter.ID_KEY);
        final String itemName = getArguments().getString(ShoppingItemListAdapter.NAME_KEY);
        // Casts the target fragment, so setTargetFragment with a ShoppingListFragment is needed
        // before showing, or this throws.
        int color = ShoppingListActivity.getColorFromName(getActivity(), ((ShoppingListFragment) getTargetFragment()).getColour());
        dialogTitle.setText("Edit " + itemName);
        dividerView.setBackgroundColor(color);
        okButton.setTextColor(color);
        // The field starts with the current name, so OK with no change sends the same name back.
        editTextName.setText(itemName);
        final AlertDialog dialog = new QustomDialogBuilder(getActivity()).create();
        dialog.setView(v);
        v.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String name = editTextName.getText().toString();
                // Blank names are ignored; a non-blank name is passed with its surrounding spaces,
                // e.g. " Milk " stays " Milk ".
                if (!name.trim().isEmpty()) {
                    ((ShoppingListFragment) getTargetFragment())
                            .editName(itemId, name);
                }
                ((ShoppingListFragment) getTargetFragment()).editIsOpen = false;
                // DialogFragment.dismiss removes the fragment together with its dialog, and it
                // runs after the flag has been cleared.
                dismiss();

            }
        });

        v.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((ShoppingListFragment) getTargetFragment()).editIsOpen = false;
                // Cancel never calls editName, so the item keeps its old name.
                dialog.dismiss();
            }
        });

        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the field's current text under the key "name".
        outState.putString(EDIT_TEXT_NAME_STRING, editTextName.getText()
                .toString());
        super.onSaveInstanceState(outState);
    }
}
