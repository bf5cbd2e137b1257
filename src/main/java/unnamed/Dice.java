/*
 * Wraps a java.util.Random with helpers for inclusive integer ranges, one-in-n chances and a roll
 * that favours the middle of a range; instance is one shared object seeded from the clock.
 */
package unnamed;

import java.util.Random;

public final class Dice
{
 public static Dice instance=new Dice();
 private Random random=new Random();
 public Dice()
 {
  this(System.currentTimeMillis());
 }
 private Dice(long seed)
 {
  setSeed(seed);
 }
 public final void setSeed(long seed)
 {
  random.setSeed(seed);
 }
 /**
  * True with chance 1 in n for positive n. For example, oneIn(4) is true only when
  * nextInRange(1,4) returns 1, and n of 0 always gives false.
  */
 public final boolean oneIn(int n)
 {
  if(n==0)
   return false;   
  return nextInRange(1,n)==1;
 }
 public final int nextInRange(int n1,int n2)
 {
  if(n1==n2)
   return n1;
  int min=Math.min(n1,n2);
  int max=Math.max(n1,n2);
  // The argument order doesn't matter and both bounds are included. For (3,7) the span is 5, so a
  // remainder of -3 becomes 3 after abs and the result is 6.
  return min+Math.abs(random.nextInt()%(max+1-min));
 }
 /**
  * Adds one byte taken from each of three 16-bit draws, recentres the sum and scales it around the
  * midpoint of the range, so middle values come up more often than the ends.
  */
 public final int nextTriangular(int min,int max)
 {
  if(min==max)
   return min;
  int range=Math.abs(max-min+1);
  int mid=(range<<8)>>1;
  int first;
  int sum=0;
  for(int i=0;i<3;i++)
  {
   first=nextInRange(0,65535);
   sum+=(first<<8>>16);
   if(range==1)
    sum+=mid;
  }
  sum-=384;
  return(min+((mid+((sum<<8)/443*mid>>8))>>8));
 }
 /**
  * 0 to n, inclusive like nextInRange: a 43 by 21 level asks for 42 and 20.
  */
 public final int nextUpTo(int n)
 {
  return nextInRange(0,n);
 }
 public final byte nextByteInRange(int min,int max)
 {
  return(byte)nextInRange(min,max);
 }
 public final byte nextByte(int n)
 {
  return(byte)nextInRange(0,n);
 }
}
