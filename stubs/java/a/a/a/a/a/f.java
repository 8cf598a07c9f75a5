package a.a.a.a.a;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A stand-in for the outside over-scroll decorator that SetupFragment calls under this shortened
 * name (the library is not served). Only the member called: a(ScrollView) gives the ScrollView a
 * bounce at both ends: a drag past the top or bottom moves its content by a third of the drag,
 * and the content springs back when the finger lifts.
 */
public class f {

    /**
     * Pixels of drag per pixel of bounce.
     */
    private static final float RESISTANCE = 3f;

    private static final int BACK_DURATION = 200;

    public static void a(final ScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            private float lastY;
            private boolean tracking;
            private float offset;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View content = scrollView.getChildAt(0);
                if (content == null) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = event.getY();
                        tracking = true;
                        return false;
                    case MotionEvent.ACTION_MOVE: {
                        // A row under the finger may have taken the down event.
                        if (!tracking) {
                            lastY = event.getY();
                            tracking = true;
                            return false;
                        }
                        float dy = event.getY() - lastY;
                        lastY = event.getY();
                        if (offset == 0 && !(dy > 0 && !scrollView.canScrollVertically(-1))
                                && !(dy < 0 && !scrollView.canScrollVertically(1))) {
                            return false;
                        }
                        float next = offset + dy / RESISTANCE;
                        // Dragging back past the resting place ends the bounce.
                        if ((offset > 0 && next < 0) || (offset < 0 && next > 0)) {
                            next = 0;
                        }
                        offset = next;
                        content.setTranslationY(offset);
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        tracking = false;
                        if (offset != 0) {
                            offset = 0;
                            content.animate().translationY(0).setDuration(BACK_DURATION).start();
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });
    }
}
