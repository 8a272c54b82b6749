/*
 * Recursive Euclid gcd; for example, gcd(12, 8) calls gcd(8, 4), then gcd(4, 0), which returns 4.
 */
package app.game;

public final class MathUtils {
  //gcd(m,n)=gcd(n,mmodn)
  public static int gcd(int m, int n) {
    return n != 0 ? gcd(n, m % n) : m;
  }
}
