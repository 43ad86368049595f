/*
 * Holds the settings that decide how text is measured and broken into lines, and compares them
 * across Android API levels. TextParams either copies the values out of a platform
 * PrecomputedText.Params or is made by TextParamsBuilder, which fills in version-dependent
 * defaults; on API 29 and up it also keeps a platform Params object. sameMetricsAs, equals,
 * hashCode and toString each read only the paint attributes the running API level provides, chosen
 * by Build.VERSION.SDK_INT checks.
 */
package text;

import android.os.Build;
import android.text.Layout;
import android.text.PrecomputedText;
import android.text.Spannable;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import util.HashUtils;

public abstract class PrecomputedTextCompat implements Spannable {
   /**
    * Immutable once constructed; the TextPaint reference itself is stored, not copied.
    */
   public static final class TextParams {
      private final TextPaint textPaint;
      private final TextDirectionHeuristic textDirection;
      private final int breakStrategy;
      private final int hyphenationFrequency;
      /**
       * Non-null only on API 29 and up; readable within the package.
       */
      final PrecomputedText.Params precomputedParams;

      public TextParams(PrecomputedText.Params params) {
         this.textPaint = params.getTextPaint();
         this.textDirection = params.getTextDirection();
         this.breakStrategy = params.getBreakStrategy();
         this.hyphenationFrequency = params.getHyphenationFrequency();
         // Below API 29 the values are still copied into the fields, but the platform object is
         // not kept.
         this.precomputedParams = Build.VERSION.SDK_INT < 29 ? null : params;
      }

      /**
       * Compares everything that affects measured glyph widths and line breaking except text
       * direction, which equals adds. Break strategy and hyphenation are compared only from API
       * 23.
       */
      public boolean sameMetricsAs(TextParams other) {
         if (Build.VERSION.SDK_INT >= 23) {
            if (this.breakStrategy != other.getBreakStrategy()) {
               return false;
            }

            if (this.hyphenationFrequency != other.getHyphenationFrequency()) {
               return false;
            }
         }

         // Floats are compared exactly, so a text size of 14.0f and one of 14.000001f count as
         // different.
         if (this.textPaint.getTextSize() != other.getTextPaint().getTextSize()) {
            return false;
         } else if (this.textPaint.getTextScaleX() != other.getTextPaint().getTextScaleX()) {
            return false;
         } else if (this.textPaint.getTextSkewX() != other.getTextPaint().getTextSkewX()) {
            return false;
         } else if (Build.VERSION.SDK_INT >= 21 && (this.textPaint.getLetterSpacing() != other.getTextPaint().getLetterSpacing() || !TextUtils.equals(this.textPaint.getFontFeatureSettings(), other.getTextPaint().getFontFeatureSettings()))) {
            return false;
         } else if (this.textPaint.getFlags() != other.getTextPaint().getFlags()) {
            return false;
         } else {
            // From API 24 the full locale list is compared; from 17 to 23 only the single text
            // locale; below 17 locales are not compared.
            if (Build.VERSION.SDK_INT >= 24) {
               if (!this.textPaint.getTextLocales().equals(other.getTextPaint().getTextLocales())) {
                  return false;
               }
            } else if (Build.VERSION.SDK_INT >= 17 && !this.textPaint.getTextLocale().equals(other.getTextPaint().getTextLocale())) {
               return false;
            }

            // A null typeface matches only another null typeface.
            if (this.textPaint.getTypeface() == null) {
               if (other.getTextPaint().getTypeface() != null) {
                  return false;
               }
            } else if (!this.textPaint.getTypeface().equals(other.getTextPaint().getTypeface())) {
               return false;
            }

            return true;
         }
      }

      public int getBreakStrategy() {
         return this.breakStrategy;
      }

      public int getHyphenationFrequency() {
         return this.hyphenationFrequency;
      }

      public TextDirectionHeuristic getTextDirection() {
         return this.textDirection;
      }

      public TextPaint getTextPaint() {
         return this.textPaint;
      }

      @Override
      public boolean equals(Object o) {
         if (o == this) {
            return true;
         } else if (!(o instanceof TextParams)) {
            return false;
         } else {
            TextParams other = (TextParams)o;
            if (!this.sameMetricsAs(other)) {
               return false;
            } else {
               // Below API 18 direction is not compared; the builder leaves it null on those
               // levels.
               return Build.VERSION.SDK_INT < 18 || this.textDirection == other.getTextDirection();
            }
         }
      }

      @Override
      public int hashCode() {
         // The hashed field list depends on API level: from 24 it uses the locale list, from 21
         // the single locale plus letter spacing and elegant height, and at 17 and 18 the same
         // list without those; below 17 no locale is hashed.
         if (Build.VERSION.SDK_INT >= 24) {
            return HashUtils.hash(new Object[]{this.textPaint.getTextSize(), this.textPaint.getTextScaleX(), this.textPaint.getTextSkewX(), this.textPaint.getLetterSpacing(), this.textPaint.getFlags(), this.textPaint.getTextLocales(), this.textPaint.getTypeface(), this.textPaint.isElegantTextHeight(), this.textDirection, this.breakStrategy, this.hyphenationFrequency});
         } else {
            return Build.VERSION.SDK_INT >= 21 ? HashUtils.hash(new Object[]{this.textPaint.getTextSize(), this.textPaint.getTextScaleX(), this.textPaint.getTextSkewX(), this.textPaint.getLetterSpacing(), this.textPaint.getFlags(), this.textPaint.getTextLocale(), this.textPaint.getTypeface(), this.textPaint.isElegantTextHeight(), this.textDirection, this.breakStrategy, this.hyphenationFrequency}) : (
                    Build.VERSION.SDK_INT >= 18 ? HashUtils.hash(new Object[]{this.textPaint.getTextSize(), this.textPaint.getTextScaleX(), this.textPaint.getTextSkewX(), this.textPaint.getFlags(), this.textPaint.getTextLocale(), this.textPaint.getTypeface(), this.textDirection, this.breakStrategy, this.hyphenationFrequency}) : (
                            Build.VERSION.SDK_INT >= 17 ? HashUtils.hash(new Object[]{this.textPaint.getTextSize(), this.textPaint.getTextScaleX(), this.textPaint.getTextSkewX(), this.textPaint.getFlags(), this.textPaint.getTextLocale(), this.textPaint.getTypeface(), this.textDirection, this.breakStrategy, this.hyphenationFrequency}) : HashUtils.hash(new Object[]{this.textPaint.getTextSize(), this.textPaint.getTextScaleX(), this.textPaint.getTextSkewX(), this.textPaint.getFlags(), this.textPaint.getTypeface(), this.textDirection, this.breakStrategy, this.hyphenationFrequency})
                    )
            );
         }
      }

      @Override
      public String toString() {
         StringBuilder builder = new StringBuilder("{");
         builder.append("textSize=" + this.textPaint.getTextSize());
         builder.append(", textScaleX=" + this.textPaint.getTextScaleX());
         builder.append(", textSkewX=" + this.textPaint.getTextSkewX());
         if (Build.VERSION.SDK_INT >= 21) {
            builder.append(", letterSpacing=" + this.textPaint.getLetterSpacing());
            builder.append(", elegantTextHeight=" + this.textPaint.isElegantTextHeight());
         }

         if (Build.VERSION.SDK_INT >= 24) {
            builder.append(", textLocale=" + this.textPaint.getTextLocales());
         } else if (Build.VERSION.SDK_INT >= 17) {
            builder.append(", textLocale=" + this.textPaint.getTextLocale());
         }

         builder.append(", typeface=" + this.textPaint.getTypeface());
         // Font variation settings are printed from API 26 but are not among the compared fields.
         if (Build.VERSION.SDK_INT >= 26) {
            builder.append(", variationSettings=" + this.textPaint.getFontVariationSettings());
         }

         builder.append(", textDir=" + this.textDirection);
         builder.append(", breakStrategy=" + this.breakStrategy);
         builder.append(", hyphenationFrequency=" + this.hyphenationFrequency);
         builder.append("}");
         return builder.toString();
      }

      /**
       * Used by the builder; on API 29 and up it also builds a platform Params from the same four
       * values.
       */
      TextParams(TextPaint textPaint, TextDirectionHeuristic textDir, int strategy, int frequency) {
         this.precomputedParams = Build.VERSION.SDK_INT >= 29 ? new android.text.PrecomputedText.Params.Builder(textPaint).setBreakStrategy(strategy).setHyphenationFrequency(frequency).setTextDirection(textDir).build() : null;
         this.textPaint = textPaint;
         this.textDirection = textDir;
         this.breakStrategy = strategy;
         this.hyphenationFrequency = frequency;
      }

      public static class TextParamsBuilder {
         private final TextPaint textPaint;
         private int breakStrategy;
         private int hyphenationFrequency;
         private TextDirectionHeuristic textDirection;

         /**
          * Defaults are high-quality breaking with normal hyphenation from API 23, else simple
          * breaking with no hyphenation. Direction defaults to FIRSTSTRONG_LTR from API 18, else
          * null.
          */
         public TextParamsBuilder(TextPaint paint) {
            this.textPaint = paint;
            if (Build.VERSION.SDK_INT >= 23) {
               this.breakStrategy = Layout.BREAK_STRATEGY_HIGH_QUALITY;
               this.hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NORMAL;
            } else {
               this.hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE;
               this.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE;
            }

            this.textDirection = Build.VERSION.SDK_INT >= 18 ? TextDirectionHeuristics.FIRSTSTRONG_LTR : null;
         }

         /**
          * Each call makes a new TextParams that shares this builder's TextPaint, so later paint
          * changes show through in every built instance.
          */
         public TextParams build() {
            return new TextParams(this.textPaint, this.textDirection, this.breakStrategy, this.hyphenationFrequency);
         }

         public TextParamsBuilder setBreakStrategy(int strategy) {
            this.breakStrategy = strategy;
            return this;
         }

         public TextParamsBuilder setHyphenationFrequency(int frequency) {
            this.hyphenationFrequency = frequency;
            return this;
         }

         public TextParamsBuilder setTextDirection(TextDirectionHeuristic textDir) {
            this.textDirection = textDir;
            return this;
         }
      }
   }
}
