/*
 * Holds the title, message and two button labels for an alert dialog, with optional click
 * listeners for the positive and negative buttons. The constructor sets only the texts; both
 * listeners start null and are assigned directly on their public fields.
 */
package com.melderia.android.model;

import android.content.DialogInterface;

public class AlertDialogHelper {
    public CharSequence mTitle;
    public CharSequence mMessage;
    public CharSequence mPositiveTitle;
    public CharSequence mNegativeTitle;

    public DialogInterface.OnClickListener mNegativeClickListener = null;
    public DialogInterface.OnClickListener mPositiveClickListener = null;

    public AlertDialogHelper(CharSequence _Title,
                             CharSequence _Message,
                             CharSequence _PositiveTitle,
                             CharSequence _NegativeTitle) {

        mTitle = _Title;
        mMessage = _Message;
        mPositiveTitle = _PositiveTitle;
        mNegativeTitle = _NegativeTitle;
    }
}
