package com.appbrain.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;

import cmn.l;
import cmn.s;

/**
 * A drawable that loads its bitmap asynchronously. It shows a transparent
 * placeholder until the bitmap is loaded and the bitmap from then on.
 */
public final class e extends LevelListDrawable {
    /**
     * keptLevel is the level this drawable keeps. It is 1 while the placeholder shows and 10 once
     * the bitmap is in.
     */
    private int d;
    private int keptLevel;
    private Context context;
    private Runnable afterLoad;

    /**
     * Creates a new drawable that starts by displaying a placeholder and loads
     * the bitmap at the same time.
     */
    public e(Context context, String iconUrl) {
        this.context = context;

        d = 0;
        // Create our "blank" transparent level for a placeholder at the
        // beginning.
        addLevel(0, 2, new ColorDrawable(0));
        keptLevel = 1;
        setLevel(1);

        // Request loading of the bitmap.
        s.a(null, iconUrl,
                new l()
                {
                    @Override
                    public final void a(Object res)
                    {
                        Bitmap bitmap = (Bitmap) res;
                        // Levels 9 to 11 hold the bitmap, apart from the placeholder's 0 to 2, so
                        // level 10 picks the bitmap.
                        addLevel(9, 11,
                                new BitmapDrawable(e.this.context.getResources(),
                                        bitmap));
                        e.this.keptLevel = 10;
                        setLevel(e.this.keptLevel);
                        // afterLoad, when set, runs only after the switch to the bitmap.
                        if (e.this.afterLoad != null) {
                            e.this.afterLoad.run();
                        }
                    }
                });
    }

    /**
     * Any other level is forced back to keptLevel. The nested setLevel(keptLevel) comes back
     * here with keptLevel and stops.
     */
    @Override
    protected final boolean onLevelChange(int level) {
        if (level != keptLevel) {
            setLevel(keptLevel);
        }
        return super.onLevelChange(keptLevel);
    }
}
