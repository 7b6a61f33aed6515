/*
 * Dialog that cannot be cancelled and shows a progress bar whose maximum comes from size. The bar
 * is looked up in onCreate, so setProgress works only after the dialog has been created. setSize
 * changes the maximum only if it is called before onCreate.
 */
package com.ralnolia.bee.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.ralnolia.bee.R;

public class ProgressDialog extends Dialog {
    private ProgressBar progress;
    private int size;

    public ProgressDialog(Context context, int size) {
        super(context, R.style.BaseDialogStyle);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        this.size = size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);

        progress = findViewById(R.id.dialog_progress);
        // Sets the maximum from the stored size. For a size of 10, setProgress(5) shows half the
        // bar.
        progress.setMax(size);
    }

    public void setProgress(int progress) {
        this.progress.setProgress(progress);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
