/*
 * Shows a dialog for editing one shopping item's cost. The title, divider and OK text are tinted
 * with the colour of the target ShoppingListFragment. The item id, name and current cost come from
 * the fragment arguments under the ShoppingItemListAdapter keys. OK parses the text as a
 * BigDecimal and hands it to the target's addValue. Both OK and Cancel close the dialog and set
 * the target's editIsOpen flag to false, so the target fragment must be a ShoppingListFragment or
 * the casts throw.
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

import java.math.BigDecimal;

public class CostDialogFragment extends DialogFragment {

    private static final String EDIT_TEXT_COST_STRING = "cost";
    private TextView dialogTitle;
    private View dividerView;
    private Button okButton;
    private EditText editTextCost;
    /**
     * Read from the arguments when the dialog is built and used later by the OK handler to tell
     * the target which item to update.
     */
    long itemId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.edit_cost_layout,
                null);
        editTextCost = (EditText) v.findViewById(R.id.edit_cost);
        // Limits typing to two digits after the decimal point, so a cost such as 3.456 is cut back
        // to 3.45 as it is typed.
        editTextCost.addTextChangedListener(new DecimalPlaceListener(2));
        dialogTitle = (TextView) v.findViewById(R.id.dialog_title);
        dividerView =  v.findViewById(R.id.divider_view);
        okButton = (Button) v.findViewById(R.id.ok_button);
        itemId = getArguments().getLong(ShoppingItemListAdapter.ID_KEY);
        final String itemName = getArguments().getString(ShoppingItemListAdapter.NAME_KEY);
        final String currentCost = getArguments().getString(ShoppingItemListAdapter.COST_KEY);
        // The colour name comes from the target fragment, so setTargetFragment must have been
        // called before the dialog is shown.
        int color = ShoppingListActivity.getColorFromName(getActivity(), ((ShoppingListFragment) getTargetFragment()).getColour());
        dialogTitle.setText("Edit " + itemName);
        dividerView.setBackgroundColor(color);
        okButton.setTextColor(color);
        editTextCost.setText(currentCost);
        final AlertDialog dialog = new QustomDialogBuilder(getActivity()).create();
        dialog.setView(v);
        v.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String cost = editTextCost.getText().toString();
                // A blank or all-space entry leaves the cost unchanged, but the dialog still
                // closes and the flag is still cleared below.
                if (!cost.trim().isEmpty()) {
                    try {
                        // The trimmed text keeps its written scale, e.g. " 12.50 " becomes
                        // BigDecimal 12.50; text that does not parse is dropped by the catch below
                        // without telling the user.
                        BigDecimal money = new BigDecimal(cost.trim());
                        ((ShoppingListFragment) getTargetFragment()).addValue(itemId, money);
                    } catch (NumberFormatException e) {
                        // So does a cost with no digits, such as ".".
                    }
                }
                // Reached on every OK press, whether the cost was applied, blank or unparsable.
                dialog.dismiss();
                ((ShoppingListFragment) getTargetFragment()).editIsOpen = false;

            }
        });

        v.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((ShoppingListFragment) getTargetFragment()).editIsOpen = false;
            }
        });

        // Opens the soft keyboard together with the dialog so the cost field can be typed into at
        // once.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores whatever is in the field at that moment under the key "cost".
        outState.putString(EDIT_TEXT_COST_STRING, editTextCost.getText().toString());
        super.onSaveInstanceState(outState);
    }
}
