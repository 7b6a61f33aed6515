/*
 * Builds a dialog with one image view per ad, each full width and 300 dp tall, loading the ad's
 * image URL when there is one. A tap on an image dismisses the dialog and then hands that ad to
 * the callback. The close view only dismisses. The list and callback are fixed at construction and
 * read when the dialog creates its content.
 */
package com.ralnolia.bee.ui.component;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.AdBean;

import java.util.List;

/**
 * The ads' images, one under another, with a close control. A tap on an image calls back with
 * its ad and closes the dialog.
 */
public class AdsDialog extends android.app.Dialog {

	public interface onAdClickCallback {
		void onAdClick(AdBean ad);
	}

	private final List<AdBean> ads;
	private final onAdClickCallback callback;

	public AdsDialog(Context context, List<AdBean> ads, onAdClickCallback callback) {
		super(context, R.style.BaseDialogStyle);
		this.ads = ads;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ads);
		// as wide as the screen allows, so that the images (MATCH_PARENT) show
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout list = (LinearLayout) findViewById(R.id.ads_list);
		float density = getContext().getResources().getDisplayMetrics().density;
		for (final AdBean ad : ads) {
			SimpleDraweeView image = new SimpleDraweeView(getContext());
			// 300 is in dp, so it is multiplied by density to get pixels; for example, 300 × 3.0 =
			// 900 px, and the cast truncates any fraction.
			image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (300 * density)));
			image.setContentDescription(ad.title);
			// An ad without an image URL still gets a blank, clickable view that carries its title
			// as the content description.
			if (ad.imgUrl != null) {
				image.setImageURI(Uri.parse(ad.imgUrl));
			}
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the callback runs, so it is closed whatever
					// the callback then does.
					dismiss();
					callback.onAdClick(ad);
				}
			});
			list.addView(image);
		}
		findViewById(R.id.ads_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
