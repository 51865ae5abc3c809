/*
 * TextView that reports the word under a lifted finger. On ACTION_UP it maps the touch point to a
 * character offset. It then widens left and right over letters only, stopping at a non-letter or
 * at either end of the text, and passes that substring to the listener. Digits and punctuation
 * therefore end a word.
 */
package com.teldatra.supports;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class GetWordTextView extends TextView {

    OnWordClickListener wordClickListener;

    public interface OnWordClickListener {
        void onWordClick(String word);
    }

    public GetWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWordClickListener(OnWordClickListener listener) {
        wordClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handler runs first, so the TextView's own touch handling happens before the
        // word lookup.
        super.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP && wordClickListener != null) {

            int offset = getOffsetForPosition(event.getX(), event.getY());
            String text = getText().toString();

            // A negative offset is skipped. For "hi there" at offset 5, start moves back to 3 and
            // end moves forward to 8, which gives "there".
            if (offset >= 0) {
                int start = offset;
                int end = offset;
                while (start > 0 && Character.isLetter(text.charAt(start - 1))) {
                    start--;
                }
                while (end < text.length() && Character.isLetter(text.charAt(end))) {
                    end++;
                }
                if (start < end) {
                    wordClickListener.onWordClick(text.substring(start, end));
                }
            }
        }
        // Keep the gesture so that ACTION_UP arrives
        return true;
    }
}
