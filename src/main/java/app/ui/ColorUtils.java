/*
 * Static color helpers for Swing painting: gradient fills, contrast correction against a
 * background, clamped brightening and darkening, fixed-ratio blending and light/dark tone pairs.
 * All channel math works on 0–255 RGB integers, and each result is either a new Color or one of
 * the inputs. No state is kept between calls. lighten and darken share one clamping routine, and
 * textColorFor builds on lighten.
 */
package app.ui;

import java.awt.Color;

public final class ColorUtils {
   private ColorUtils() {
   }

   /**
    * Fills every slot with a linear ramp from from to to and keeps both endpoints exact. A
    * one-slot array gets the truncated midpoint instead, and an empty array throws on colors[0].
    */
   public static void fillGradient(Color[] colors, Color from, Color to) {
      int length = colors.length;
      if (colors.length == 1) {
         // Example: blue 200 toward 100 gives 200 - 100 / 2 = 150.
         int blue = from.getBlue() - (from.getBlue() - to.getBlue()) / 2;
         int red = from.getRed() - (from.getRed() - to.getRed()) / 2;
         int green = from.getGreen() - (from.getGreen() - to.getGreen()) / 2;
         colors[0] = new Color(red, green, blue);
      } else {
         colors[0] = from;
         float blueStep = (float)(from.getBlue() - to.getBlue()) / (float)(length - 1);
         float redStep = (float)(from.getRed() - to.getRed()) / (float)(length - 1);
         float greenStep = (float)(from.getGreen() - to.getGreen()) / (float)(length - 1);

         for(int i = 1; i < length - 1; ++i) {
            // Offsets are truncated toward zero. For three slots from red 0 to 255 the step is
            // -127.5, so slot 1 gets 0 - (-127) = 127.
            int blue = from.getBlue() - (int)(blueStep * (float)i);
            int red = from.getRed() - (int)(redStep * (float)i);
            int green = from.getGreen() - (int)(greenStep * (float)i);
            colors[i] = new Color(red, green, blue);
         }

         colors[length - 1] = to;
      }

   }

   public static Color contrastColor(Color color, Color background, Color replacement) {
      // The allowed closeness shrinks as the background brightens. On dark backgrounds (channel
      // sum below 200) the largest channel difference must reach 40, for sums 200–379 it must
      // reach 30, and from 380 up it must reach 20. A color that is too close becomes the
      // replacement, or white or black by default. Example: (10,10,10) on black differs by 10, so
      // white is returned.
      if (Math.max(Math.max(Math.abs(color.getRed() - background.getRed()), Math.abs(color.getGreen() - background.getGreen())), Math.abs(color.getBlue() - background.getBlue())) < 40 && background.getRed() + background.getGreen() + background.getBlue() < 200) {
         color = replacement != null ? replacement : Color.WHITE;
      } else if (Math.max(Math.max(Math.abs(color.getRed() - background.getRed()), Math.abs(color.getGreen() - background.getGreen())), Math.abs(color.getBlue() - background.getBlue())) < 30 && background.getRed() + background.getGreen() + background.getBlue() < 380 && background.getRed() + background.getGreen() + background.getBlue() >= 200) {
         color = replacement != null ? replacement : Color.WHITE;
      } else if (Math.max(Math.max(Math.abs(color.getRed() - background.getRed()), Math.abs(color.getGreen() - background.getGreen())), Math.abs(color.getBlue() - background.getBlue())) < 20 && background.getRed() + background.getGreen() + background.getBlue() >= 380) {
         color = replacement != null ? replacement : Color.BLACK;
      }

      return color;
   }

   /**
    * A positive amount first lifts each channel to at least floor, and a negative one first caps
    * it at ceiling; then amount is added and the result clamped to 0–255. Example:
    * lighten((20,150,250), 30) gives (130,180,255).
    */
   private static Color adjustColor(Color color, int amount, int floor, int ceiling) {
      int red;
      int green;
      int blue;
      if (amount > 0) {
         red = Math.min(255, Math.max(0, Math.max(floor, color.getRed()) + amount));
         green = Math.min(255, Math.max(0, Math.max(floor, color.getGreen()) + amount));
         blue = Math.min(255, Math.max(0, Math.max(floor, color.getBlue()) + amount));
      } else {
         red = Math.min(255, Math.max(0, Math.min(ceiling, color.getRed()) + amount));
         green = Math.min(255, Math.max(0, Math.min(ceiling, color.getGreen()) + amount));
         blue = Math.min(255, Math.max(0, Math.min(ceiling, color.getBlue()) + amount));
      }

      return new Color(red, green, blue);
   }

   public static Color lighten(Color color, int amount) {
      return adjustColor(color, amount, 100, 230);
   }

   /**
    * The sign of amount picks the direction, so a positive amount here also brightens, with a
    * floor of 50.
    */
   public static Color darken(Color color, int amount) {
      return adjustColor(color, amount, 50, 255);
   }

   /**
    * Dark colors (channel sum below 255) have every channel raised to at least 190. Others are
    * capped at 230 and lowered by 50, so each channel ends at 180 or less.
    */
   public static Color textColorFor(Color color) {
      int sum = color.getRed() + color.getGreen() + color.getBlue();
      if (sum < 255) {
         color = lighten(color, 90);
      } else {
         color = lighten(color, -50);
      }

      return color;
   }

   public static Color blend(Color color, Color other, int weight) {
      // Mixes 160/255 of color with 95/255 of other per channel, rounded; white over black gives
      // 160 in each channel.
      return new Color(Math.max(0, Math.min(255, Math.round(((float)color.getRed() * 160.0F + 95.0F * (float)other.getRed()) / 255.0F))), Math.max(0, Math.min(255, Math.round(((float)color.getGreen() * 160.0F + 95.0F * (float)other.getGreen()) / 255.0F))), Math.max(0, Math.min(255, Math.round(((float)color.getBlue() * 160.0F + 95.0F * (float)other.getBlue()) / 255.0F))));
   }

   public static Color[] twoTones(Color color) {
      Color[] colors = new Color[2];
      int sum = color.getRed() + color.getGreen() + color.getBlue();
      if (sum < 300) {
         // For dark input (sum below 300), channels are first raised to at least 50; the lighter
         // tone (+120) goes to index 0 and the milder one (+60) to index 1. For example, black
         // gives (170,170,170) and (110,110,110).
         colors[1] = new Color(Math.min(255, Math.max(50, color.getRed()) + 60), Math.min(255, Math.max(50, color.getGreen()) + 60), Math.min(255, Math.max(50, color.getBlue()) + 60));
         colors[0] = new Color(Math.min(255, Math.max(50, color.getRed()) + 120), Math.min(255, Math.max(50, color.getGreen()) + 120), Math.min(255, Math.max(50, color.getBlue()) + 120));
      } else {
         // Otherwise index 0 is 90 lighter and index 1 is 90 darker, each clamped to the channel
         // range.
         colors[0] = new Color(Math.min(255, color.getRed() + 90), Math.min(255, color.getGreen() + 90), Math.min(255, color.getBlue() + 90));
         colors[1] = new Color(Math.max(0, color.getRed() - 90), Math.max(0, color.getGreen() - 90), Math.max(0, color.getBlue() - 90));
      }

      return colors;
   }
}
