package com.torverex.shoppinglist;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The builder that the item dialogs create their AlertDialog with. The dialogs set their own
 * view, with its title and divider, so the builder adds nothing to the platform's.
 */
public class QustomDialogBuilder extends AlertDialog.Builder {

    public QustomDialogBuilder(Context context) {
        super(context);
    }
}
