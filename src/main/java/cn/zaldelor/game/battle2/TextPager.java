package cn.zaldelor.game.battle2;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;

/**
 * Splits text into pages for HelpScreen and TextDialog: each page, drawn wrapped at wrapWidth with
 * the font at its current scale, is no taller than pageHeight.
 */
final class TextPager {

    private TextPager() {
    }

    /**
     * Pages are consecutive and drop nothing; each is filled greedily, character by character, and
     * broken after the last newline that still fits when there is one (a newline right at the
     * break stays on the page it ends). Never returns an empty list.
     */
    static List paginate(BitmapFont font, String text, float wrapWidth, float pageHeight) {
        List pages = new ArrayList();
        GlyphLayout layout = new GlyphLayout();
        int start = 0;
        // Null text is treated as empty.
        int length = text == null ? 0 : text.length();
        while (start < length) {
            // A page holds at least one character, so the loop ends even when a single character
            // is taller than pageHeight.
            int end = start + 1;
            int lastNewline = -1;
            while (end < length) {
                // Measures the page with the character at end added; end stays just past the last
                // character that fits.
                layout.setText(font, text.substring(start, end + 1), Color.WHITE, wrapWidth, Align.left, true);
                if (layout.height > pageHeight) {
                    break;
                }
                if (text.charAt(end) == '\n') {
                    lastNewline = end;
                }
                end++;
            }
            // A newline right at the break stays on the page it ends.
            if (end < length && text.charAt(end) == '\n') {
                end++;
            } else if (end < length && lastNewline > start) {
                end = lastNewline + 1;
            }
            pages.add(text.substring(start, end));
            start = end;
        }
        // Only empty or null text reaches here, giving one empty page.
        if (pages.isEmpty()) {
            pages.add("");
        }
        return pages;
    }
}
