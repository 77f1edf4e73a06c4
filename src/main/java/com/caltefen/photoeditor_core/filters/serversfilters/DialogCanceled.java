/*
 * Callback for a dialog being canceled, implemented by the server filter executor.
 */
package com.caltefen.photoeditor_core.filters.serversfilters;

import android.content.DialogInterface;

interface DialogCanceled {
    public void onCancel(DialogInterface dialog);
}
