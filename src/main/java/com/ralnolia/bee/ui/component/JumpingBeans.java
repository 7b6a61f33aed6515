/*
 * Captures the TextView's text once. If dots were asked for, it starts a main-looper loop that
 * every 300 ms shows that text followed by zero to three dots. stopJumping removes the pending
 * step and restores the captured text. Text set on the view by others while it is jumping is
 * overwritten at the next step.
 */
package com.ralnolia.bee.ui.component;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Animated "..." after a TextView's text.
 */
public class JumpingBeans {

	/**
	 * The delay between steps, in milliseconds.
	 */
	private static final long STEP = 300;
	private static final String[] DOTS = {"", ".", "..", "..."};

	private final TextView textView;
	private final CharSequence text;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int step;

	private final Runnable jump = new Runnable() {
		@Override
		public void run() {
			textView.setText(text + DOTS[step]);
			// step cycles 0, 1, 2, 3, 0 and so on, so the first run shows the text with no dots.
			step = (step + 1) % DOTS.length;
			handler.postDelayed(this, STEP);
		}
	};

	private JumpingBeans(TextView textView) {
		this.textView = textView;
		this.text = textView.getText();
	}

	public static Builder with(TextView textView) {
		return new Builder(textView);
	}

	public void stopJumping() {
		handler.removeCallbacks(jump);
		// Restores the text captured at build time, not any text set since.
		textView.setText(text);
	}

	public static class Builder {
		private final TextView textView;
		private boolean dots;

		Builder(TextView textView) {
			this.textView = textView;
		}

		public Builder appendJumpingDots() {
			dots = true;
			return this;
		}

		public JumpingBeans build() {
			JumpingBeans beans = new JumpingBeans(textView);
			if (dots) {
				// The first step runs at once on the caller's thread and touches the view, so
				// build is meant for the main thread.
				beans.jump.run();
			}
			return beans;
		}
	}
}
