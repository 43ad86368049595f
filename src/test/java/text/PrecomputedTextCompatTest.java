/*
 * Checks the text-parameter holder in PrecomputedTextCompat: the builder's defaults and setters,
 * and equality and hashing between holders built from the platform PrecomputedText.Params and from
 * the builder. It also checks the metrics comparison and the layout of toString.
 */
package text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.Layout;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import text.PrecomputedTextCompat.TextParams;
import text.PrecomputedTextCompat.TextParams.TextParamsBuilder;

@RunWith(RobolectricTestRunner.class)
public class PrecomputedTextCompatTest {
   @Test
   public void builderHasDefaultsAndSetters() {
      TextPaint paint = new TextPaint();
      // The defaults are high-quality breaking, normal hyphenation and first-strong LTR direction,
      // and the holder keeps the very paint instance it was given.
      TextParams defaults = new TextParamsBuilder(paint).build();
      assertSame(paint, defaults.getTextPaint());
      assertEquals(Layout.BREAK_STRATEGY_HIGH_QUALITY, defaults.getBreakStrategy());
      assertEquals(Layout.HYPHENATION_FREQUENCY_NORMAL, defaults.getHyphenationFrequency());
      assertSame(TextDirectionHeuristics.FIRSTSTRONG_LTR, defaults.getTextDirection());

      TextParams set = new TextParamsBuilder(paint).setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
            .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE).setTextDirection(TextDirectionHeuristics.RTL).build();
      assertEquals(Layout.BREAK_STRATEGY_SIMPLE, set.getBreakStrategy());
      assertEquals(Layout.HYPHENATION_FREQUENCY_NONE, set.getHyphenationFrequency());
      assertSame(TextDirectionHeuristics.RTL, set.getTextDirection());
      // Changing the three settable fields makes the holders unequal.
      assertNotEquals(defaults, set);
   }

   @Test
   public void paramsWithTheSameValuesAreEqualWhereverTheyCameFrom() {
      TextPaint paint = new TextPaint();
      paint.setTextSize(14f);
      // Wrapping platform params and using the compat builder with the same paint, break strategy
      // and direction must give holders that are equal and hash the same.
      TextParams fromPlatform = new TextParams(new PrecomputedText.Params.Builder(paint)
            .setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED).setTextDirection(TextDirectionHeuristics.LTR).build());
      TextParams fromBuilder = balancedLtr(paint);

      assertEquals(fromPlatform, fromBuilder);
      assertEquals(fromPlatform.hashCode(), fromBuilder.hashCode());

      // The copy differs only in text size, 20 against 14, and that alone makes both sameMetricsAs
      // and equals report a difference.
      TextPaint larger = new TextPaint(paint);
      larger.setTextSize(20f);
      assertFalse(balancedLtr(larger).sameMetricsAs(fromBuilder));
      assertNotEquals(balancedLtr(larger), fromBuilder);
   }

   private static TextParams balancedLtr(TextPaint paint) {
      return new TextParamsBuilder(paint).setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED)
            .setTextDirection(TextDirectionHeuristics.LTR).build();
   }

   @Test
   public void toStringNamesTheValues() {
      TextPaint paint = new TextPaint();
      paint.setTextSize(12f);
      // Only the break strategy is set, so the string shows BALANCED as 2 next to the default
      // NORMAL hyphenation as 1.
      String text = new TextParamsBuilder(paint).setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED).build().toString();

      assertTrue(text, text.startsWith("{textSize=12.0, textScaleX=1.0, textSkewX=0.0, letterSpacing=0.0, elegantTextHeight="));
      assertTrue(text, text.endsWith(", breakStrategy=2, hyphenationFrequency=1}"));
      // Only fixed pieces are matched; the elegant-text-height and text-direction values are left
      // open.
      assertTrue(text, text.contains(", textLocale=[en_US], typeface=null, variationSettings=null, textDir="));
   }
}
