/*
 * Adds only a setState hook to the arcade thread, whose level is stored under "level-challenge".
 * On the first change into a win, the score is saved through Score and
 * ChallengeActivity.gameCompleted runs on the UI thread. On the first change into a loss,
 * centerBanner runs there. Both tests compare against mMode before super.setState updates it, so a
 * repeated state fires nothing.
 */
package com.calnebex.waterbubbles.challenges;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.calnebex.waterbubbles.ChallengeActivity;
import com.calnebex.waterbubbles.arcade.AutoScrollGameView;
import com.calnebex.waterbubbles.helpers.Score;

/**
 * The challenge plays as the arcade game. A cleared board completes the challenge: its score is
 * stored and the activity congratulates; a loss centres the banner.
 */
public class ChallengeScrollGameView extends AutoScrollGameView {

	public ChallengeScrollGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ChallengeActivity never calls setHandler, so the view takes its handler itself.
		setHandler(((ChallengeActivity) context).getHandler());
	}

	@Override
	protected GameThread createThread(SurfaceHolder holder, Context context) {
		return new ChallengeScrollGameThread(holder, context);
	}

	@Override
	public ChallengeScrollGameThread getThread() {
		return (ChallengeScrollGameThread) thread;
	}

	public static class ChallengeScrollGameThread extends AutoScrollGameThread {

		public ChallengeScrollGameThread(SurfaceHolder holder, Context context) {
			super(holder, context, "level-challenge");
		}

		@Override
		protected void setState(int mode) {
			if (mode != mMode && mode == STATE_WIN) {
				Score.setScore(mContext, mScore);
				final ChallengeActivity activity = (ChallengeActivity) mContext;
				// setState can be reached from the game loop's thread through checkEnd, so
				// activity work is posted to the UI thread. The context must be a
				// ChallengeActivity, or the cast throws ClassCastException.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.gameCompleted();
					}
				});
			} else if (mode != mMode && mode == STATE_LOSE) {
				((ChallengeActivity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						ChallengeActivity.centerBanner();
					}
				});
			}
			super.setState(mode);
		}
	}
}
