/*
 * Static front end to one shared Dice, created on first use, so every caller draws from the same
 * sequence and setSeed affects all of them.
 */
package unnamed;

public final class RandomUtil {
   private static Dice instance = null;

   private RandomUtil() {
      long now = System.currentTimeMillis();
      getInstance().setSeed(now);
   }

   public static final void setSeed(long seed) {
      getInstance().setSeed(seed);
   }

   /**
    * Creates the shared Dice on the first call from any method and returns that same instance
    * afterwards.
    */
   private static Dice getInstance() {
      if(instance == null) {
         instance = new Dice();
      }

      return instance;
   }

   public static boolean nextBoolean(int chance) {
      return getInstance().oneIn(chance);
   }

   public static int nextInRange(int min, int max) {
      return getInstance().nextInRange(min, max);
   }

   public static int nextIntUpTo(int min, int max) {
      return getInstance().nextTriangular(min, max);
   }

   public static byte nextByteInRange(int min, int max) {
      return (byte)getInstance().nextTriangular(min, max);
   }

   /**
    * Folds the draw from -range to range onto 0 to range with Math.abs, so a negative draw and its
    * positive counterpart give the same result.
    */
   public static int nextSymmetric(int range) {
      return Math.abs(getInstance().nextTriangular(-range, range));
   }

   public static int nextInt(int bound) {
      return getInstance().nextUpTo(bound);
   }

   public static byte nextByteBelow(int min, int max) {
      return getInstance().nextByteInRange(min, max);
   }

   public static byte nextByte(int bound) {
      return getInstance().nextByte(bound);
   }
}
