/*
 * A plain dialog whose content is set to the com_progress_dialog layout when it is built.
 */
package com.peldevik.dz.majiang;

import android.app.Dialog;
import android.content.Context;

import com.peldevik.dz.klmj.zy.R;

public class ThirdProgressDialog extends Dialog {
	public ThirdProgressDialog(Context context) {
		super(context);
		setContentView(R.layout.com_progress_dialog);
	}
}
