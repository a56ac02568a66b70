package us.syvitro.marine.viewholders;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import us.syvitro.util.AppSettings;

/**
 * Colours the first word-start match of a query in a text view.
 */
public final class SearchHighlighter {

    private final int color;

    private ForegroundColorSpan highlightSpan;

    public SearchHighlighter(final Context context) {
        color = AppSettings.getInstance(context).getAccentColor();
    }

    /**
     * Highlights a text string
     *
     * @param textView The {TextView} to set the text to.
     * @param text     The text to set in the view.
     * @param query    The substring in {text} to highlight.
     */
    public final void highlight (TextView textView, String text, char[] query) {
        // With a null view, empty text or an empty query, the view is left unchanged and not even
        // set to the text.
        if (null != textView && !TextUtils.isEmpty(text) && null != query && query.length != 0 ) {

            // Get starting index of the pattern in the text, matching only at word starts
            int index = -1;
            int sourceCount = text.length(), targetCount = query.length;

            if (sourceCount >= targetCount) {
                int i = 0;
                while (i < sourceCount) {
                    // Skips characters that are not letters or digits to reach the next word
                    // start.
                    for (; i < sourceCount && !Character.isLetterOrDigit(text.charAt(i)); i++)
                        ;

                    if (i + targetCount > sourceCount) {
                        break;
                    }
                    int offset;
                    // Each text character is upper-cased but the query is not, so the query must
                    // already be upper case. "The Beatles" with "BEA" fails at 0, skips to 4 and
                    // matches, highlighting 4 to 7.
                    for (offset = 0;
                         offset < targetCount
                                 && Character.toUpperCase(text.charAt(i + offset)) == query[offset]; ++offset);

                    if (offset == targetCount) {
                        index = i;
                        break;
                    }

                    // On a miss the rest of the word is skipped, so a match inside a word, like
                    // "EAT" in "Beatles", is never found.
                    for (; i < sourceCount && Character.isLetterOrDigit(text.charAt(i)); i++)
                        ;
                }
            }

            if (index != -1) {
                // One span instance is created lazily and reused for every highlight.
                if (null == highlightSpan) {
                    highlightSpan = new ForegroundColorSpan(color);
                }

                SpannableString spannable = new SpannableString(text);

                spannable.setSpan(highlightSpan, index, index + query.length, 0);

                textView.setText(spannable);
            } else {
                textView.setText(text);
            }
        }
    }

}
